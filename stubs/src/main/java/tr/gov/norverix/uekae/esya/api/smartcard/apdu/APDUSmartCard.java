/*
 * Stand-in for the signature library's APDUSmartCard. The software card has no APDU
 * channel, so no terminal supports it.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.apdu;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;

public class APDUSmartCard extends BaseSmartCard {

	public static boolean isSupported(String terminal) {
		return false;
	}
}
