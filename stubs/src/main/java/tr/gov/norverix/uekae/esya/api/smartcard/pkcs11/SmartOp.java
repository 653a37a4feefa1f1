/*
 * Stand-in for the signature library's SmartOp. The smart card is a device that is not
 * rebuilt: each PKCS#12 file in the card folder (system property "esya.cards.dir", by default
 * stubs/cards) is one card in a reader of its own, named after the file; its slot is its place in
 * the sorted list. A folder with such a name is a reader with no card in it.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.File;
import java.util.Arrays;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

public class SmartOp {

	public static final String CARDS_DIR_PROPERTY = "esya.cards.dir";

	private SmartOp() {
	}

	public static String[] getCardTerminals() throws SmartCardException {
		File dir = cardsDir();
		String[] terminals = dir.list((d, name) -> name.endsWith(".p12"));
		if (terminals == null)
			throw new SmartCardException("Kart okuyucu klasörü bulunamadı: " + dir.getAbsolutePath());
		Arrays.sort(terminals);
		return terminals;
	}

	public static Pair<Long, CardType> getSlotAndCardType(String terminal) throws SmartCardException {
		int slot = Arrays.asList(getCardTerminals()).indexOf(terminal);
		if (slot < 0)
			throw new SmartCardException("Kart okuyucu bulunamadı: " + terminal);
		return new Pair<Long, CardType>((long) slot, CardType.SOFTWARE_CARD);
	}

	static File getCardFile(long slot) throws SmartCardException {
		String[] terminals = getCardTerminals();
		if (slot < 0 || slot >= terminals.length)
			throw new SmartCardException("Slot bulunamadı: " + slot);
		return new File(cardsDir(), terminals[(int) slot]);
	}

	private static File cardsDir() {
		return new File(System.getProperty(CARDS_DIR_PROPERTY, "stubs/cards"));
	}
}
