/*
 * Stand-in for the signature library's ConfigurationException.
 */
package tr.gov.norverix.uekae.esya.api.signature.config;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ConfigurationException extends ESYAException {

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
