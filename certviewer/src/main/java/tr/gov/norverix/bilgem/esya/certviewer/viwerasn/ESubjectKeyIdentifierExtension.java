/*
 * Shows the subject key identifier as spaced hex. It walks the wrapped extension's named elements
 * and reads each one through get. The extension must be set through setAsnObject before any title
 * or criticality call.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;
import java.util.Enumeration;

import sun.security.x509.KeyIdentifier;
import sun.security.x509.SubjectKeyIdentifierExtension;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;
import tr.gov.norverix.bilgem.esya.certviewer.EByteTools;

public class ESubjectKeyIdentifierExtension implements ECertExtension {

	SubjectKeyIdentifierExtension subjectKeyIdentifierExtension;
	
	public String getName() {
		return Bundle.getString("ECertField.SubjectKeyIdentifier");
	}

	public String getShortTitle() {
		
		String retShortTitle="";
		
		Enumeration elements = subjectKeyIdentifierExtension.getElements();
		while (elements.hasMoreElements()) {
			Object o = elements.nextElement();
			// Only string element names are looked up, and null values are skipped.
			if (o instanceof String) {
				String elementName = (String)o;
				try {
					Object elementObject = subjectKeyIdentifierExtension.get(elementName);
					if (elementObject==null)
						continue;
					else if (elementObject instanceof KeyIdentifier) {
						KeyIdentifier keyId = (KeyIdentifier)elementObject;
						// Each key identifier adds its bytes as hex followed by a newline.
						retShortTitle += EByteTools.toHexString(keyId.getIdentifier(), " ")+"\n";
					}
					else
						retShortTitle = EByteTools.toHexString(subjectKeyIdentifierExtension.getExtensionValue(), " ");
					
				} catch (IOException e) {
					// An error on one element is printed and the loop moves on to the next.
					e.printStackTrace();
				}
			}
			
		} 
		
		return retShortTitle;
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		return subjectKeyIdentifierExtension.isCritical();
	}

	public void encode(byte[] data) {
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof SubjectKeyIdentifierExtension) {
			this.subjectKeyIdentifierExtension = (SubjectKeyIdentifierExtension)asnObject;
		}
	}

}
