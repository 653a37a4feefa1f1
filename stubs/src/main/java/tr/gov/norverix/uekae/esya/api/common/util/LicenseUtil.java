/*
 * Stand-in for the signature library's licence check. This stand-in can verify no licence,
 * so it refuses every one.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LicenseUtil {

	private LicenseUtil() {
	}

	public static void setLicenseXml(InputStream licenseXml) throws ESYAException {
		throw new ESYAException("Lisans doğrulanamadı: imza kitaplığının yerine geçen bu sürüm lisans doğrulayamaz.");
	}
}
