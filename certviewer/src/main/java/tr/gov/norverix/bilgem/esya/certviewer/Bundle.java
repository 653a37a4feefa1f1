/*
 * Looks up the certificate viewer's texts in the resource bundle for the current default locale. A
 * missing key or bundle gives "?key?", and the parameter version fills {0}, {1}… through
 * MessageFormat.
 */
package tr.gov.norverix.bilgem.esya.certviewer;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Serves only static methods; the constructor is private so it cannot be instantiated.
 */
public class Bundle {

	private Bundle() {
	}

	public static synchronized ResourceBundle getBundle() {
		return ResourceBundle.getBundle("tr.gov.norverix.bilgem.esya.certviewer");
	}

	public static String getString(String key) {
		try {
			return getBundle().getString(key);
		} catch (Exception e) {
			return "?" + key + "?";
		}
	}

	public static String getString(String key, String... params) {
		return MessageFormat.format(getString(key), (Object[]) params);
	}
}
