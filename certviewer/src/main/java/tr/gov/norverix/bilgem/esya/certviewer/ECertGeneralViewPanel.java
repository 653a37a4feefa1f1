package tr.gov.norverix.bilgem.esya.certviewer;

import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.EKeyUsage;

/**
 * General page: to whom and by whom the certificate was issued, its validity, key usages and
 * whether it is qualified.
 */
public class ECertGeneralViewPanel extends JPanel {

	public static String getTitle() {
		return Bundle.getString("ECertGeneralViewPanel.title");
	}

	public ECertGeneralViewPanel(X509Certificate x509Certificate) {
		ECertViewerCertificate cert = new ECertViewerCertificate(x509Certificate);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		// getKeyUsage returns null when the certificate has no key usage extension. The null is
		// replaced with an empty array below, which EKeyUsage turns into an empty list.
		boolean[] keyUsage = x509Certificate.getKeyUsage();

		// Each label gets its own height, so the HTML key-usage list is not cut.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(new JLabel(Bundle.getString("ECertGeneralViewPanel.IssuedTo")));
		add(new JLabel(cert.getSubject().toTitle()));
		add(new JLabel(Bundle.getString("ECertGeneralViewPanel.IssuedBy")));
		add(new JLabel(cert.getIssuer().toTitle()));
		// Both bounds use the default locale's date and time format. The start date comes first.
		add(new JLabel(Bundle.getString("ECertGeneralViewPanel.Validity",
				dateFormat.format(x509Certificate.getNotBefore()), dateFormat.format(x509Certificate.getNotAfter()))));
		add(new JLabel(Bundle.getString("ECertGeneralViewPanel.KeyUsage")));
		add(new JLabel(new EKeyUsage(keyUsage == null ? new boolean[0] : keyUsage).toItemListTitle()));
		// The qualified flag comes only from the QC statements extension, not from the certificate
		// policies.
		add(new JLabel(Bundle.getString(cert.isQualifiedCertificate() ? "ECertGeneralViewPanel.Qualified"
				: "ECertGeneralViewPanel.NotQualified")));
	}
}
