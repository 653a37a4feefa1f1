/*
 * Formats an X.500 name for display, either as one attribute per line or as a short title.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;

import sun.security.x509.X500Name;

public class EName {

	X500Name name;

	public EName(X500Name name) {
		this.name = name;
	}

	public String getString() {
		if (name == null)
			return "";
		String retStr = name.toString();
		// Every comma-and-space separator becomes a line break, so "CN=A, O=B" turns into two
		// lines.
		retStr = retStr.replaceAll(", ", "\n");
		return retStr;
	}

	public String toTitle() {
		if (name == null)
			return "";

		String retStr = "";

		// The title picks the first present of common name (plus surname when present),
		// organizational unit and organization, and gives an empty string when none is present.
		String cn = null;
		try {
			cn = name.getCommonName();
			if (cn != null) {
				retStr = cn;
				String sn = name.getSurname();
				if (sn != null) {
					retStr += " " + sn;
				}
			} else {

				String ou = name.getOrganizationalUnit();
				if (ou != null) {
					retStr = ou;
				} else {
					String o = name.getOrganization();
					if (o != null) {
						retStr = o;
					}
				}

			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		return retStr;
	}

}
