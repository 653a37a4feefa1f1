/*
 * Stand-in for the signature library's ECertificate, read through the JDK's X509Certificate.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import sun.security.x509.X500Name;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ECertificate {

	private final X509Certificate certificate;

	public ECertificate(byte[] encoded) throws ESYAException {
		try {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (CertificateException e) {
			throw new ESYAException("Sertifika çözülemedi", e);
		}
	}

	public EName getSubject() {
		return new EName(X500Name.asX500Name(certificate.getSubjectX500Principal()));
	}

	public byte[] getEncoded() throws ESYAException {
		try {
			return certificate.getEncoded();
		} catch (CertificateException e) {
			throw new ESYAException("Sertifika kodlanamadı", e);
		}
	}

	public Calendar getNotAfter() {
		Calendar notAfter = Calendar.getInstance();
		notAfter.setTime(certificate.getNotAfter());
		return notAfter;
	}
}
