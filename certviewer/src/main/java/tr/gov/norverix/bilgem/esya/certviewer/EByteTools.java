package tr.gov.norverix.bilgem.esya.certviewer;

public class EByteTools {

	private EByteTools() {
	}

	/**
	 * Writes each byte as two upper case hex digits, the given separator between them; null gives "".
	 */
	public static String toHexString(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			if (i > 0)
				sb.append(separator);
			// %X adds 2^8 to a negative byte, so -1 prints as FF. Example: {0x0A, -1} with ":"
			// gives "0A:FF".
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}
}
