/*
 * AES in ECB mode under the key given to the constructor. The static ENC_BUFFER_FIX flag is shared
 * by every instance and picks the buffer form in both directions, so data must be decrypted under
 * the flag it was encrypted with. DBFieldCrypto switches the flag while holding the PortCrypto
 * class lock.
 */
package com.eltevan.data.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The field cipher, AES. ENC_BUFFER_FIX chooses the host's form of the plaintext buffer: zero-filled
 * to the block size; otherwise it is PKCS#5-padded.
 */
public class PortCrypto {

	public static boolean ENC_BUFFER_FIX = false;

	private final SecretKeySpec key;

	public PortCrypto(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
		if (!ENC_BUFFER_FIX)
			return cipher(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding").doFinal(plain);
		// Zero-fill rounds up to whole blocks: 5 bytes become 16, 16 stay 16, and 17 become 32.
		return cipher(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding").doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
	}

	public byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
		if (!ENC_BUFFER_FIX)
			return cipher(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding").doFinal(encrypted);
		byte[] buffer = cipher(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding").doFinal(encrypted);
		int length = buffer.length;
		// Strips the zero fill, and with it any zero bytes that ended the original plaintext.
		while (length > 0 && buffer[length - 1] == 0)
			length--;
		return Arrays.copyOf(buffer, length);
	}

	private Cipher cipher(int mode, String transformation) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key);
		return cipher;
	}
}
