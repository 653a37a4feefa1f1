package com.eltevan.data.crypto;

/**
 * Encrypts and decrypts field values; String values are supported.
 */
public interface IFieldCrypto {

	/**
	 * DBFieldCrypto ignores type and casts value to String.
	 */
	Object encrypt(Class<?> type, Object value) throws CryptoException;

	Object decrypt(Class<?> type, Object value) throws CryptoException;
}
