/*
 * Wraps an X509Certificate for the viewer and the selector. It gives the subject and issuer as
 * EName values, and reports the certificate as qualified when its QC statements extension contains
 * the compliance statement.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import sun.security.util.DerValue;
import sun.security.x509.X500Name;

import tr.gov.norverix.bilgem.esya.certviewer.ECertUtil;

/**
 * A certificate as the viewer and the certificate selector show it.
 */
public class ECertViewerCertificate {

	/**
	 * OID of the QC statements extension, and below it the statement OID that marks a qualified
	 * certificate.
	 */
	public static final String QC_STATEMENTS_OID = "1.3.6.1.5.5.7.1.3";
	public static final String QC_COMPLIANCE_OID = "0.4.0.1862.1.1";

	X509Certificate x509Cert;

	public ECertViewerCertificate(byte[] certData) throws CertificateException {
		this(ECertUtil.loadX509Certificate(certData));
	}

	public ECertViewerCertificate(X509Certificate x509Cert) {
		this.x509Cert = x509Cert;
	}

	public X509Certificate getX509Cert() {
		return x509Cert;
	}

	public EName getSubject() {
		// The principal is converted to the JDK-internal X500Name that EName wraps.
		return new EName(X500Name.asX500Name(x509Cert.getSubjectX500Principal()));
	}

	public EName getIssuer() {
		return new EName(X500Name.asX500Name(x509Cert.getIssuerX500Principal()));
	}

	/**
	 * True when the QC statements extension holds the statement of a qualified certificate.
	 */
	public boolean isQualifiedCertificate() {
		// getExtensionValue returns the extension value wrapped in a DER OCTET STRING, or null
		// when the extension is absent.
		byte[] extensionValue = x509Cert.getExtensionValue(QC_STATEMENTS_OID);
		if (extensionValue == null)
			return false;
		try {
			// Unwraps the OCTET STRING to reach the statements' SEQUENCE that QCStatementExtension
			// parses.
			byte[] statements = new DerValue(extensionValue).getOctetString();
			return new QCStatementExtension(false, statements).getStatementIds().contains(QC_COMPLIANCE_OID);
		} catch (IOException e) {
			return false;
		}
	}
}
