/*
 * Stand-in for the signature library's BaseSigner: what a card hands out to sign bytes
 * with its private key.
 */
package tr.gov.norverix.uekae.esya.api.common.crypto;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public interface BaseSigner {

	/** Signs the data (the digest is made here, as the algorithm says) and returns the signature value. */
	byte[] sign(byte[] data) throws ESYAException;
}
