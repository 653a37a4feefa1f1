/*
 * Stand-in for the signature library's EName.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.IOException;

import sun.security.util.DerValue;
import sun.security.x509.X500Name;

public class EName {

	private final X500Name name;

	public EName(X500Name name) {
		this.name = name;
	}

	/** The serialNumber attribute (2.5.4.5), null when the name has none. */
	public String getSerialNumberAttribute() throws IOException {
		DerValue value = name.findMostSpecificAttribute(X500Name.SERIALNUMBER_OID);
		return value == null ? null : value.getAsString();
	}
}
