/*
 * Manual check of certificate selection: shows the PIN panel in a modal dialog and reads the PIN
 * and the chosen reader and certificate once the dialog closes.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

public class TestCertSelection {
	private TestCertSelection() {
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createView();
			}
		});
	}

	private static void createView() {

		ECertTreePinPanel certTreePinPanel = new ECertTreePinPanel(true);
		JDialog dlg = new JDialog((Dialog) null);
		dlg.setContentPane(certTreePinPanel);
		dlg.setSize(400, 500);
		dlg.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		// Being application-modal, setVisible blocks until the dialog closes, so the reads below
		// see the user's final choice.
		dlg.setVisible(true);
		String pin = certTreePinPanel.getPin();
		Pair<ReaderInfo, CertInfo> selectionInfo = certTreePinPanel
				.getSelectionInfo();
		// A null selection means nothing was chosen, so the reader fields are read only when a
		// pair exists.
		if (selectionInfo != null) {
			ReaderInfo first = selectionInfo.first();
			if (first != null) {
				EBasicSmartCard basicSmartCard = first.getBasicSmartCard();
				basicSmartCard.getBaseSmartCard();
				long slotNo = first.getmSlotNo();
				first.getmCardType();
			}
		}
	}
}
