/*
 * Stand-in for the signature library's AsnIO: a file's bytes.
 */
package tr.gov.norverix.uekae.esya.asn.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AsnIO {

	private AsnIO() {
	}

	public static void dosyayaz(byte[] bytes, String fileName) throws IOException {
		Files.write(Paths.get(fileName), bytes);
	}

	public static byte[] dosyadanOKU(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
