package com.eltevan.data.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

/**
 * The encoding of the security token and of the settings' credentials: a flag character ('1' when
 * the buffer is zero-filled, see PortCrypto.ENC_BUFFER_FIX, else '0'), then the AES ciphertext in
 * base64. decrypt takes the text with or without the flag.
 */
public class DBFieldCrypto implements IFieldCrypto {

	/**
	 * AES accepts only 16, 24 or 32 key bytes. Any other length fails when a cipher is
	 * initialized, and that failure reaches callers as a CryptoException.
	 */
	private static final byte[] KEY = "LbsEltevanField1".getBytes(StandardCharsets.US_ASCII);

	private static DBFieldCrypto defaultFieldCrypto;

	private final PortCrypto portCrypto = new PortCrypto(KEY);

	/**
	 * Created lazily on first use. Synchronized so that two threads making the first call at once
	 * cannot create two instances.
	 */
	public static synchronized IFieldCrypto getDefaultFieldCrypto() {
		if (defaultFieldCrypto == null)
			defaultFieldCrypto = new DBFieldCrypto();
		return defaultFieldCrypto;
	}

	public Object encrypt(Class<?> type, Object value) throws CryptoException {
		// Locks on PortCrypto.class because ENC_BUFFER_FIX is a shared static. The flag written in
		// front of the output must match the mode the bytes were encrypted in. A null or
		// non-String value fails inside the try and comes out as a CryptoException.
		synchronized (PortCrypto.class) {
			try {
				byte[] encrypted = portCrypto.encrypt(((String) value).getBytes(StandardCharsets.UTF_8));
				return (PortCrypto.ENC_BUFFER_FIX ? "1" : "0") + Base64.getEncoder().encodeToString(encrypted);
			} catch (GeneralSecurityException | RuntimeException e) {
				throw new CryptoException("Şifrelenemedi", e);
			}
		}
	}

	public Object decrypt(Class<?> type, Object value) throws CryptoException {
		synchronized (PortCrypto.class) {
			String text = (String) value;
			// Kept so that the finally block can restore the global mode after a flagged text has
			// switched it for this call.
			boolean state = PortCrypto.ENC_BUFFER_FIX;
			try {
				// base64 text is a multiple of four long: one character more is the flag
				if (text.length() % 4 == 1) {
					PortCrypto.ENC_BUFFER_FIX = text.charAt(0) != '0';
					text = text.substring(1);
				}
				// Text without a flag is decrypted in whatever mode is currently set globally.
				return new String(portCrypto.decrypt(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
			} catch (GeneralSecurityException | RuntimeException e) {
				throw new CryptoException("Şifre çözülemedi", e);
			} finally {
				PortCrypto.ENC_BUFFER_FIX = state;
			}
		}
	}
}
