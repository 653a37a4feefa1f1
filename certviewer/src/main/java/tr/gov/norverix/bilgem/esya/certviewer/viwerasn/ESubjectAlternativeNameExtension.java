/*
 * Lists the subject alternative names of the wrapped extension, one per line, in the order the
 * extension holds them. The extension must be set through setAsnObject before any title or
 * criticality call, and the long title repeats the short title.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;

import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.SubjectAlternativeNameExtension;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;

public class ESubjectAlternativeNameExtension implements ECertExtension {

	SubjectAlternativeNameExtension subjectAlternativeNameExtension;
	
	public String getName() {
		return Bundle.getString("ESubjectAlternativeNameExtension.Name");
	}

	public String getShortTitle() {

		StringBuilder sb = new StringBuilder();
		try {

			GeneralNames names = (GeneralNames) subjectAlternativeNameExtension.get("subject_name");
			for (GeneralName name : names.names()) {
				sb.append(name);
				sb.append("\n");
			}
		} catch (IOException e) {
			// A failure while reading the names returns whatever text was gathered up to that
			// point.
			e.printStackTrace();
		}

		return sb.toString();
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		return subjectAlternativeNameExtension.isCritical();
	}

	public void encode(byte[] data) {
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof SubjectAlternativeNameExtension) {
			subjectAlternativeNameExtension = (SubjectAlternativeNameExtension) asnObject;
		}
	}

}
