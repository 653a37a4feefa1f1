/*
 * Shows an extension that has no dedicated viewer, as its identifier and a spaced hex dump. The
 * data comes either from the oid/value constructor together with encode, or from an Extension
 * given to setAsnObject. When an Extension is set, it takes precedence for the name, the value and
 * the criticality.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import sun.security.x509.Extension;

import tr.gov.norverix.bilgem.esya.certviewer.EByteTools;

public class EUnknownExtension implements ECertExtension {

	String oid;
	byte value[];
	Extension extension=null;
	
	public EUnknownExtension() {
		
	}
	
	public EUnknownExtension(String oid, byte[] value) {
		this.oid = oid;
		this.value = value;
	}

	public String getName() {
		if (extension!=null) {
			// The name joins the extension's runtime class with its object identifier in
			// parentheses.
			return extension.getClass() +"(" +extension.getExtensionId().toString()+")";
		}
		
		return oid;
	}

	public String getShortTitle() {
		if (extension!=null) {
			return EByteTools.toHexString(extension.getExtensionValue(), " ");
		}
		return EByteTools.toHexString(value, " ");
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		if (extension!=null) {
			return extension.isCritical();
		}
		return false;
	}

	public void encode(byte[] data) {
		// These bytes are shown only while no Extension has been set.
		value = data;
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof Extension) {
			this.extension = (Extension)asnObject;
		}
		
	}

}
