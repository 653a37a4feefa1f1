/*
 * Stand-in for the signature library's AkisTemplate: keeps the answer-to-reset values
 * of the cards to recognise.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template;

import java.util.LinkedHashSet;
import java.util.Set;

public class AkisTemplate {

	private static final Set<String> ATRS = new LinkedHashSet<String>();

	private AkisTemplate() {
	}

	public static synchronized void addATR(String atr) {
		ATRS.add(atr);
	}
}
