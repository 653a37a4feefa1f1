/*
 * Builds the certificate's Details page. A read-only table lists the fixed fields and then one row
 * per extension, and choosing a row shows that row's full text in a text area below. The table and
 * the longTitles list are filled in step, so a row index always selects its own text. Each
 * extension is wrapped in an ECertExtension chosen from its JDK class, or from its OID for QC
 * statements.
 */
package tr.gov.norverix.bilgem.esya.certviewer;

import java.awt.BorderLayout;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.Extension;
import sun.security.x509.IssuerAlternativeNameExtension;
import sun.security.x509.KeyUsageExtension;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.SubjectKeyIdentifierExtension;
import sun.security.x509.X509CertImpl;

import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertificatePoliciesExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECrlDistributionPointsExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.EIssuerAlternativeNameExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.EKeyUsage;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.EQCStatementExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ESubjectAlternativeNameExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ESubjectKeyIdentifierExtension;
import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.EUnknownExtension;

/**
 * Details page: a field/value table; the selected row's full text shows below it.
 */
public class ECertDetailViewPanel extends JPanel {

	JTable table;
	JTextArea longTitleArea = new JTextArea();
	/**
	 * Holds one entry per table row, at the same index as the row.
	 */
	List<String> longTitles = new ArrayList<String>();

	public static String getTitle() {
		return Bundle.getString("ECertDetailViewPanel.title");
	}

	public ECertDetailViewPanel(X509Certificate x509Certificate) throws Exception {
		ECertViewerCertificate cert = new ECertViewerCertificate(x509Certificate);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		// Overriding isCellEditable makes every cell read-only.
		DefaultTableModel model = new DefaultTableModel(new Object[] {
				Bundle.getString("ECertDetailViewPanel.Field"), Bundle.getString("ECertDetailViewPanel.Value") }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// The eight fixed rows come first, so row 0 is the version and row 4 is the subject.
		addRow(model, "ECertField.Version", "V" + x509Certificate.getVersion());
		// BigInteger.toByteArray is two's complement, so a serial whose top bit is set gets a
		// leading zero byte; 0x80 is shown as "00 80".
		addRow(model, "ECertField.SerialNumber", EByteTools.toHexString(x509Certificate.getSerialNumber().toByteArray(), " "));
		addRow(model, "ECertField.SignatureAlgorithm", x509Certificate.getSigAlgName());
		addRow(model, "ECertField.Issuer", cert.getIssuer().getString());
		addRow(model, "ECertField.Subject", cert.getSubject().getString());
		addRow(model, "ECertField.ValidFrom", dateFormat.format(x509Certificate.getNotBefore()));
		addRow(model, "ECertField.ValidTo", dateFormat.format(x509Certificate.getNotAfter()));
		// The public key is shown as its algorithm name followed by the hex of its encoded form.
		addRow(model, "ECertField.PublicKey", x509Certificate.getPublicKey().getAlgorithm() + " "
				+ EByteTools.toHexString(x509Certificate.getPublicKey().getEncoded(), " "));

		X509CertImpl certImpl = X509CertImpl.toImpl(x509Certificate);
		// A TreeSet merges the critical and non-critical OIDs and sorts them as strings, so
		// "1.3.6.1.5.5.7.1.3" comes before every "2.5.29.x".
		TreeSet<String> oids = new TreeSet<String>();
		// Each getter can return null when the certificate has no extension of that kind.
		if (x509Certificate.getCriticalExtensionOIDs() != null)
			oids.addAll(x509Certificate.getCriticalExtensionOIDs());
		if (x509Certificate.getNonCriticalExtensionOIDs() != null)
			oids.addAll(x509Certificate.getNonCriticalExtensionOIDs());
		for (String oid : oids) {
			ECertExtension certExtension = toCertExtension(x509Certificate, certImpl.getExtension(ObjectIdentifier.of(oid)));
			// Extension rows use the extension's own name and short text instead of a bundle key,
			// but still add to longTitles to keep the indexes in step.
			model.addRow(new Object[] { certExtension.getName(), certExtension.getShortTitle() });
			longTitles.add(certExtension.getLongTitle());
		}

		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A cleared selection gives row -1 and empties the area; moving the caret to 0 scrolls
		// long text back to its start.
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			longTitleArea.setText(row < 0 ? "" : longTitles.get(row));
			longTitleArea.setCaretPosition(0);
		});
		longTitleArea.setEditable(false);
		longTitleArea.setLineWrap(true);

		setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(longTitleArea));
		// The table takes 70% of any extra height and the text area the rest.
		splitPane.setResizeWeight(0.7);
		add(splitPane, BorderLayout.CENTER);
	}

	private void addRow(DefaultTableModel model, String key, String value) {
		model.addRow(new Object[] { Bundle.getString(key), value });
		longTitles.add(value);
	}

	/**
	 * Chooses the wrapper class from the JDK extension class the certificate was parsed into.
	 */
	private static ECertExtension toCertExtension(X509Certificate x509Certificate, Extension extension) throws IOException {
		ECertExtension certExtension;
		if (extension instanceof KeyUsageExtension)
			certExtension = new EKeyUsage(x509Certificate.getKeyUsage());
		else if (extension instanceof CertificatePoliciesExtension)
			certExtension = new ECertificatePoliciesExtension();
		else if (extension instanceof CRLDistributionPointsExtension)
			certExtension = new ECrlDistributionPointsExtension();
		else if (extension instanceof IssuerAlternativeNameExtension)
			certExtension = new EIssuerAlternativeNameExtension();
		else if (extension instanceof SubjectAlternativeNameExtension)
			certExtension = new ESubjectAlternativeNameExtension();
		else if (extension instanceof SubjectKeyIdentifierExtension)
			certExtension = new ESubjectKeyIdentifierExtension();
		else if (ECertViewerCertificate.QC_STATEMENTS_OID.equals(extension.getExtensionId().toString()))
			certExtension = new EQCStatementExtension();
		else
			return new EUnknownExtension(extension.getExtensionId().toString(), extension.getExtensionValue());
		// Only the known kinds get the parsed extension; the unknown kind returns early with its
		// OID and raw value.
		certExtension.setAsnObject(extension);
		return certExtension;
	}
}
