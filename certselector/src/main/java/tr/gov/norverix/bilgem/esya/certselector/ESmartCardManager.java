/*
 * Finds the card terminals through SmartOp and keeps one EBasicSmartCard for each terminal whose
 * card could be read, as a single instance shared through getInstance. Every getInstance call
 * lists the terminals again. It builds a new instance when the listing fails or when the terminal
 * count differs from the number of cards held, so an inserted or removed card or reader shows up
 * on the next call. clear closes the session of each held card and drops the instance.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.apdu.APDUSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

public class ESmartCardManager {

	private static ESmartCardManager instance = null;
	private static Logger logger = Logger.getLogger(ESmartCardManager.class);
	ArrayList<EBasicSmartCard> basicSmartCards;

	public static void clear() {
		if (instance != null) {
			ArrayList<EBasicSmartCard> bsds = instance.getBasicSmartCards();
			for (EBasicSmartCard bsd : bsds) {
				try {
					// A failed close is ignored, so every card still gets its close attempt.
					bsd.getBaseSmartCard().closeSession();

				} catch (SmartCardException e) {
				}
			}
			instance = null;
		}
	}

	private ESmartCardManager() {
		// basicSmartCards is null until constructCardList runs. useApdu is already false here,
		// because field initialisers run before the constructor body.
		init();
	}

	private void init() {

		String[] cardTerminals = getCardTerminals();
		constructCardList(cardTerminals);
	}

	public String[] getCardTerminals() {
		try {
			logger.debug("SmartOp.getCardTerminals-cagirilacak");
			String[] cardTerminals = SmartOp.getCardTerminals();
			logger.debug("SmartOp.getCardTerminals-cagirildi. Gelenler = ");
			for (String cardTerminal : cardTerminals) {
				logger.debug("Card Terminal :" + cardTerminal);
			}
			return cardTerminals;
		} catch (SmartCardException e) {
			e.printStackTrace();
			logger.error("SmartOp.getCardTerminals Hata ", e);
			return null;
		}
	}

	private void constructCardList(String[] cardTerminals) {
		if (basicSmartCards == null) {
			basicSmartCards = new ArrayList<EBasicSmartCard>();
		}
		// A failed terminal listing leaves an empty card list rather than null.
		if (cardTerminals == null)
			return;

		for (int k = 0; k < cardTerminals.length; k++) {
			// Each terminal has its own try, so a reader with no card, or a failing card, is
			// logged and skipped while the others are still read. A skip leaves fewer cards than
			// terminals, so checkCards reports a mismatch on later getInstance calls until that
			// terminal gives a card.
			try {
				String cardTerminal = cardTerminals[k];
				logger.debug(cardTerminal + " icin BaseSmartCard oluşturulacak.");
				Pair<Long, CardType> slotAndCardType = SmartOp.getSlotAndCardType(cardTerminal);
				Long slotNo = slotAndCardType.getObject1();
				String serialNumber = null;
				BaseSmartCard baseCard;
				// While useApdu is false, every card takes the PKCS11 branch, which reads the
				// serial from the token info without opening a session. The APDU branch opens the
				// session here and reads the serial from the card.
				if (useApdu && (APDUSmartCard.isSupported(cardTerminal))) {
					logger.debug("APDU smart kart ile islem yapılacak");
					baseCard = new APDUSmartCard();
					baseCard.openSession(slotNo);
					serialNumber = StringUtil.toString(baseCard.getSerial());
				} else {
					logger.debug("PKCS11 smart kart ile islem yapılacak");
					P11SmartCard p11 = new P11SmartCard(slotAndCardType.getObject2());
					CK_TOKEN_INFO tokenInfo = p11.getSmartCard().getTokenInfo(slotNo);
					serialNumber = String.valueOf(tokenInfo.serialNumber);
					baseCard = p11;
				}
				EBasicSmartCard eBasicSmartCard = null;
				try {
					eBasicSmartCard = basicSmartCards.get(k);
				} catch (IndexOutOfBoundsException exc) {
				}
				// The != checks compare references, and a freshly built list has no entry at index
				// k, so a new card is inserted here; at the end of the list when an earlier terminal
				// gave no card.
				if (eBasicSmartCard == null || eBasicSmartCard.getSerialNumber() != serialNumber || eBasicSmartCard.getSlotNo() != k) {
					basicSmartCards.add(Math.min(k, basicSmartCards.size()), new EBasicSmartCard(slotNo, serialNumber, baseCard, cardTerminal));
					logger.debug("Basic Smart Card olusturuldu ve listeye eklendi");
				}
			} catch (SmartCardException e) {
				e.printStackTrace();
				logger.error("Smart Card islem hatası", e);
			} catch (PKCS11Exception e) {
				e.printStackTrace();
				logger.error("Smart Card islem hatası", e);
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("Smart Card islem hatası", e);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Smart Card islem hatası", e);
			}
		}

	}

	private boolean checkCards() {
		boolean retValue = true;
		String[] cardTerminals = getCardTerminals();
		if (cardTerminals == null) {
			return false;
		}

		// Example: two terminals and one card held gives 2 != 1, so getInstance drops this
		// instance and builds a new one.
		if (basicSmartCards.size() != cardTerminals.length)
			retValue = false;
		if (retValue && basicSmartCards == null) {
			constructCardList(cardTerminals);
		}
		return retValue;
	}

	public static synchronized ESmartCardManager getInstance() {
		// checkCards runs on every call, so each call lists the terminals again and may rebuild
		// the card list.
		if (instance != null && !instance.checkCards())
			instance = null;

		if (instance == null)
			instance = new ESmartCardManager();

		return instance;
	}

	public ArrayList<EBasicSmartCard> getBasicSmartCards() {
		return basicSmartCards;
	}

	boolean useApdu = false;
}
