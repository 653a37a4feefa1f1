/*
 * Lists the issuer alternative names of the wrapped extension, one per line, using each general
 * name's own text form. The extension must be set through setAsnObject first. The long title
 * repeats the short title.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;

import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.IssuerAlternativeNameExtension;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;

public class EIssuerAlternativeNameExtension implements ECertExtension {

	IssuerAlternativeNameExtension issuerAlternativeNameExt;

	
	public String getName() {
		return Bundle.getString("IssuerAlternativeNameExtension.Name");
	}

	public String getShortTitle() {

		StringBuilder sb = new StringBuilder();
		try {

			GeneralNames names = (GeneralNames) issuerAlternativeNameExt.get("issuer_name");
			// Names appear in the order the extension holds them, and an empty name list gives an
			// empty string.
			for (GeneralName name : names.names()) {
				sb.append(name);
				sb.append("\n");
			}
		} catch (IOException e) {
			// If reading the names fails, the text gathered so far is returned.
			e.printStackTrace();
		}

		return sb.toString();
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		return issuerAlternativeNameExt.isCritical();
	}

	public void encode(byte[] data) {
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof IssuerAlternativeNameExtension) {
			issuerAlternativeNameExt = (IssuerAlternativeNameExtension) asnObject;
		}
	}


}
