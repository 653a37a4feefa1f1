package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

/**
 * A certificate extension as the viewer shows it: a name, a one-line and a full text.
 */
public interface ECertExtension {

	String getName();

	String getShortTitle();

	String getLongTitle();

	boolean isCritical();

	void encode(byte[] data);

	/**
	 * The implementations shown keep the object only when it has their expected type. Other
	 * objects are ignored.
	 */
	void setAsnObject(Object asnObject);
}
