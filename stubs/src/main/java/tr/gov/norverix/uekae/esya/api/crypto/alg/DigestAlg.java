/*
 * Stand-in for the signature library's DigestAlg.
 */
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum DigestAlg {
	SHA256("SHA-256"), SHA512("SHA-512");

	private final String name;

	DigestAlg(String name) {
		this.name = name;
	}

	/** The JDK's name of the digest. */
	public String getName() {
		return name;
	}
}
