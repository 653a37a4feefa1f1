/*
 * Loads an X.509 certificate from bytes, and reads a certificate file that holds either DER or hex
 * text. The file reader first tries the raw bytes and, if they do not parse, retries them as hex;
 * it returns the DER encoding either way.
 */
package tr.gov.norverix.bilgem.esya.certviewer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

public class ECertUtil {

	private ECertUtil() {
	}

	public static X509Certificate loadX509Certificate(byte[] certData) throws CertificateException {
		// The X.509 CertificateFactory accepts DER as well as Base64 text between BEGIN and END
		// lines.
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certData));
	}

	/**
	 * Reads a certificate file holding the certificate in DER or as hex text and returns its DER
	 * value.
	 */
	public static byte[] getDERCertDataFromFile(File file) throws IOException, CertificateParsingException {
		byte[] data = Files.readAllBytes(file.toPath());
		try {
			return loadX509Certificate(data).getEncoded();
		} catch (CertificateException | RuntimeException notDer) {
			try {
				// ISO-8859-1 maps every byte to one char. Whitespace and colons are removed, so
				// "30 82:01" becomes "308201" and parses to the bytes 30 82 01.
				String hex = new String(data, "ISO-8859-1").replaceAll("[\\s:]", "");
				return loadX509Certificate(HexFormat.of().parseHex(hex)).getEncoded();
			} catch (CertificateException | RuntimeException e) {
				// An odd digit count or a non-hex character makes parseHex throw, and the file
				// name is added to the message.
				throw new CertificateParsingException(file.getName() + ": " + e.getMessage(), e);
			}
		}
	}
}
