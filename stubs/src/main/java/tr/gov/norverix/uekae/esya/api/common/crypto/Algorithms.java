/*
 * Stand-in for the signature library's Algorithms.
 */
package tr.gov.norverix.uekae.esya.api.common.crypto;

public class Algorithms {

	private Algorithms() {
	}

	public static final String SIGNATURE_RSA_SHA256 = "SHA256withRSA";
}
