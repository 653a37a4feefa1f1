/*
 * A tree of readers and certificates that opens the certificate viewer when a certificate node
 * gets a double press.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import tr.gov.norverix.bilgem.esya.certviewer.ECertViewerDialog;

public class ReaderCertListTree extends JTree {

	ReaderCertListTree() {
		super();
		initGUI();
	}
	
	void initGUI(){
		// The root starts hidden. EReaderCertTreeManager.loadTree makes it visible again when it
		// sets a new model.
		setRootVisible(false);		
		this.addMouseListener(new MouseListener() {
			private boolean selectedOnPress;

			@Override
			public void mouseClicked(MouseEvent e) {
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				// A single press is left to the tree's default selection handling. Only a second
				// press of a double click goes on to open the viewer.
				if(e.getClickCount() == 1){
					return;
				}
				if (!e.isConsumed()) {
					// The closest path picks the nearest row, even when the press lands beside the
					// node text.
					TreePath path = getClosestPathForLocation(e.getX(), e.getY());
					if (path != null){
						Object lastComponent = path.getLastPathComponent();
						if (lastComponent instanceof DefaultMutableTreeNode) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastComponent;
							Object userObject = node.getUserObject();
							// Only certificate nodes open the viewer. Reader and root nodes are
							// ignored.
							if (userObject instanceof CertInfo) {
								CertInfo certInfo = (CertInfo) userObject;
								showCertificate(certInfo.geteCertViewerCert().getX509Cert());
							}
						}
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}	
})	;	
	
}
	ReaderCertListTree(DefaultMutableTreeNode iRootNode) {
		super(iRootNode);
		initGUI();
	}
	
	private void showCertificate(X509Certificate x509Cert) {
		try {
			
			// The viewer gets the DER encoding of the certificate. If encoding fails, the error is
			// shown in a dialog with no parent window.
			ECertViewerDialog.showCertificate(x509Cert.getEncoded());
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Sertifika encode edilemedi." + e.getMessage());
		}
		
	}

}
