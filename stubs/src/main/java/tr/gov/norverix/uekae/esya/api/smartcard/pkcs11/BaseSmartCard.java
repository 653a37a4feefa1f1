/*
 * Stand-in for the signature library's BaseSmartCard, over the software card of SmartOp:
 * the certificates are read before login, the PIN is the PKCS#12 file's password.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public abstract class BaseSmartCard {

	private File cardFile;
	private char[] pin;

	public void openSession(long slot) throws SmartCardException {
		cardFile = SmartOp.getCardFile(slot);
		pin = null;
	}

	public void closeSession() throws SmartCardException {
		cardFile = null;
		pin = null;
	}

	/**
	 * A wrong PIN only makes load fail with a SmartCardException, and the login can be tried again
	 * without limit, unlike a PKCS#11 token, which counts failed logins and can lock the PIN.
	 */
	public void login(String pin) throws SmartCardException {
		load(pin.toCharArray());
		this.pin = pin.toCharArray();
	}

	public byte[] getSerial() throws SmartCardException {
		return serialOf(session());
	}

	public List<byte[]> getSignatureCertificates() throws SmartCardException, ESYAException {
		return getCertificates(0, 1);
	}

	public List<byte[]> getEncryptionCertificates() throws SmartCardException, ESYAException {
		return getCertificates(2, 3);
	}

	public BaseSigner getSigner(X509Certificate certificate, String algorithm) throws SmartCardException {
		if (pin == null)
			throw new SmartCardException("Karta giriş yapılmadı");
		try {
			KeyStore keyStore = load(pin);
			String alias = keyStore.getCertificateAlias(certificate);
			if (alias == null || !keyStore.isKeyEntry(alias))
				throw new SmartCardException("Sertifikanın anahtarı kartta yok");
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, pin);
			// Here the private key has been read out of the file and the signing runs in software,
			// whereas a PKCS#11 card keeps its key on the token and signs there.
			return data -> {
				try {
					Signature signature = Signature.getInstance(algorithm);
					signature.initSign(key);
					signature.update(data);
					return signature.sign();
				} catch (GeneralSecurityException e) {
					throw new ESYAException("İmzalanamadı", e);
				}
			};
		} catch (GeneralSecurityException e) {
			throw new SmartCardException("Anahtar okunamadı", e);
		}
	}

	/** The certificates of the card's keys whose key usage has one of the two bits. */
	private List<byte[]> getCertificates(int usageBit1, int usageBit2) throws SmartCardException {
		try {
			KeyStore keyStore = load(null);
			List<byte[]> certificates = new ArrayList<byte[]>();
			for (String alias : Collections.list(keyStore.aliases())) {
				X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
				boolean[] keyUsage = certificate == null ? null : certificate.getKeyUsage();
				if (keyStore.isKeyEntry(alias) && keyUsage != null && (keyUsage[usageBit1] || keyUsage[usageBit2]))
					certificates.add(certificate.getEncoded());
			}
			return certificates;
		} catch (GeneralSecurityException e) {
			throw new SmartCardException("Sertifikalar okunamadı", e);
		}
	}

	private File session() throws SmartCardException {
		if (cardFile == null)
			throw new SmartCardException("Oturum açılmadı");
		return cardFile;
	}

	/** Loads the card; with no PIN only what is stored unencrypted, the certificates, is read. */
	private KeyStore load(char[] pin) throws SmartCardException {
		try (InputStream in = new FileInputStream(session())) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, pin);
			return keyStore;
		} catch (IOException | GeneralSecurityException e) {
			throw new SmartCardException(pin == null ? "Kart okunamadı" : "PIN hatalı", e);
		}
	}

	/** The card's serial: the first 8 bytes of the SHA-256 of its file. */
	static byte[] serialOf(File cardFile) throws SmartCardException {
		try {
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(cardFile.toPath())), 8);
		} catch (IOException | GeneralSecurityException e) {
			throw new SmartCardException("Kart okunamadı", e);
		}
	}
}
