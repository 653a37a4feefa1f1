/*
 * Shows the card readers' certificate tree in the centre with a PIN label and field below it, and
 * starts loading the tree from the constructor. Callers read the entered PIN and the chosen
 * certificate together with the reader it sits under.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

/**
 * The card readers' certificate tree with a PIN field under it.
 */
public class ECertTreePinPanel extends JPanel {

	/**
	 * Package-visible so tests can reach the tree inside it.
	 */
	EReaderCertTreePanel readerCertTreePanel;
	JPasswordField pinField = new JPasswordField(12);

	public ECertTreePinPanel() {
		this(false);
	}

	/**
	 * When showOnlyQualified is true, only qualified certificates are listed under each reader.
	 */
	public ECertTreePinPanel(boolean showOnlyQualified) {
		readerCertTreePanel = new EReaderCertTreePanel(showOnlyQualified);
		readerCertTreePanel.setPreferredSize(new Dimension(350, 300));
		JPanel pinPanel = new JPanel();
		pinPanel.add(new JLabel(Bundle.getString("ECertTreePinPanel.Pin")));
		pinPanel.add(pinField);

		setLayout(new BorderLayout());
		add(readerCertTreePanel, BorderLayout.CENTER);
		add(pinPanel, BorderLayout.PAGE_END);
		// The tree is loaded only after the panel has been assembled.
		readerCertTreePanel.loadTree();
	}

	public String getPin() {
		// Copies the field's characters into a new String; an empty field gives "".
		return new String(pinField.getPassword());
	}

	/**
	 * The chosen certificate and its reader; both null when no certificate is chosen.
	 */
	public Pair<ReaderInfo, CertInfo> getSelectionInfo() {
		TreePath path = readerCertTreePanel.getReaderCertListTree().getSelectionPath();
		// A count above 1 rules out a selection of the root alone, whose parent path would be
		// null.
		if (path != null && path.getPathCount() > 1) {
			Object cert = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// The certificate node's parent is its reader node.
			Object reader = ((DefaultMutableTreeNode) path.getParentPath().getLastPathComponent()).getUserObject();
			// A selected reader node fails this check, because its user object is a ReaderInfo,
			// not a CertInfo.
			if (cert instanceof CertInfo && reader instanceof ReaderInfo)
				return new Pair<ReaderInfo, CertInfo>((ReaderInfo) reader, (CertInfo) cert);
		}
		return new Pair<ReaderInfo, CertInfo>(null, null);
	}

	public void clearFields() {
		pinField.setText("");
	}
}
