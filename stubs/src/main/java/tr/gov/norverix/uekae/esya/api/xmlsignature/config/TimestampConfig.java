/*
 * Stand-in for the signature library's TimestampConfig: where and how timestamps are asked for.
 */
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import java.net.MalformedURLException;
import java.net.URL;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;

public class TimestampConfig {

	private final URL url;
	private final String user;
	private final String password;
	private final DigestAlg digestAlg;

	public TimestampConfig(String url, String user, String password, DigestAlg digestAlg) throws ConfigurationException {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new ConfigurationException("Zaman damgası adresi geçersiz: " + url, e);
		}
		this.user = user;
		this.password = password;
		this.digestAlg = digestAlg;
	}

	public URL getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public DigestAlg getDigestAlg() {
		return digestAlg;
	}
}
