/*
 * Checked exception carrying a failed encryption or decryption's message and cause.
 */
package com.eltevan.data.crypto;

public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
