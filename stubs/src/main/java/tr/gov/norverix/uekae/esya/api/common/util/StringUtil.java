/*
 * Stand-in for the signature library's StringUtil.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

import java.util.HexFormat;

public class StringUtil {

	private StringUtil() {
	}

	/** The bytes as upper case hex. */
	public static String toString(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}
}
