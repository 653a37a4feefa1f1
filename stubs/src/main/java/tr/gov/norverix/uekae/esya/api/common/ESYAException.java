/*
 * Stand-in for the signature library's ESYAException.
 */
package tr.gov.norverix.uekae.esya.api.common;

public class ESYAException extends Exception {

	public ESYAException(String message) {
		super(message);
	}

	public ESYAException(String message, Throwable cause) {
		super(message, cause);
	}
}
