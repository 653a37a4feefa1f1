/*
 * Stand-in for the signature library's CardType: the software card is the only kind here.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

public enum CardType {
	SOFTWARE_CARD
}
