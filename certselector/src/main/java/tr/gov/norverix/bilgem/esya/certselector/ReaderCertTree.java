/*
 * A read-only tree of readers and certificates that opens a certificate viewer when the user
 * double-clicks a certificate node. A mouse listener forwards clicks, and any click count above
 * one looks up the nearest row, takes the node's CertInfo and shows its encoded X.509 certificate
 * in the viewer dialog.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import tr.gov.norverix.bilgem.esya.certviewer.ECertViewerDialog;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;

public class ReaderCertTree extends JTree {
	public ReaderCertTree() {
		super();
		initComponents();
	}

	public ReaderCertTree(DefaultMutableTreeNode iRootNode) {
		super(iRootNode);
		initComponents();
	}

	/**
	 * Single clicks return at once and are left to normal selection; counts of two or more open
	 * the viewer.
	 */
	private void thisMouseClicked(MouseEvent e) {

		int clickCount = e.getClickCount();
		if (clickCount == 1) {
			return;
		}

		if (e.isConsumed() == false) {

			int x = e.getX();
			int y = e.getY();
			// Returns the nearest row even when the click falls below the last row, so a
			// double-click in empty space can open the closest certificate.
			TreePath selPath = getClosestPathForLocation(x, y);
			if (selPath != null) {
				Object lastPathComponentObject = selPath
						.getLastPathComponent();
				if (lastPathComponentObject instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) lastPathComponentObject;
					Object userObject = lastPathComponent.getUserObject();
					// Reader nodes hold ReaderInfo objects and are ignored here; only certificate
					// nodes open the viewer.
					if (userObject instanceof CertInfo) {
						CertInfo certInfo = (CertInfo) userObject;
						ECertViewerCertificate eCertViewerCert = certInfo
								.geteCertViewerCert();
						X509Certificate x509Cert = eCertViewerCert
								.getX509Cert();
						showCertificate(x509Cert);
					}

				}
			}
		}
	}

	/**
	 * The viewer takes the DER bytes; if encoding fails, the error is printed and reported in a
	 * message box instead of opening the viewer.
	 */
	private void showCertificate(X509Certificate x509Cert) {
		try {
			ECertViewerDialog.showCertificate(x509Cert.getEncoded());
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Sertifika encode edilemedi."
					+ e.getMessage());
		}
	}

	private void initComponents() {
		this.setCellRenderer(new ReaderCertListTreeRenderer());
		this.setEditable(false);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ReaderCertTree.this.thisMouseClicked(e);
			}
		});
	}
}
