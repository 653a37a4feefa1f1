/*
 * Stand-in for the signature library's P11SmartCard, a software card (see SmartOp).
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.File;
import java.io.IOException;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.CK_VERSION;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;

public class P11SmartCard extends BaseSmartCard {

	private final CardType cardType;

	public P11SmartCard(CardType cardType) {
		this.cardType = cardType;
	}

	public P11SmartCard getSmartCard() {
		return this;
	}

	/** The token's label is the reader's name, its serial the card's serial. */
	public CK_TOKEN_INFO getTokenInfo(long slot) throws PKCS11Exception, IOException {
		try {
			File cardFile = SmartOp.getCardFile(slot);
			String label = cardFile.getName();
			String serial = StringUtil.toString(serialOf(cardFile));
			return new CK_TOKEN_INFO(label.toCharArray(), "stubs".toCharArray(), cardType.name().toCharArray(),
					serial.toCharArray(), 0, 1, 0, 1, 0, 64, 4, -1, -1, -1, -1, new CK_VERSION(1, 0), new CK_VERSION(1, 0),
					new char[0]);
		} catch (SmartCardException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
