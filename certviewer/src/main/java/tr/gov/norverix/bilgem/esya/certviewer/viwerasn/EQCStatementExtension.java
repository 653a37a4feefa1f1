/*
 * Shows a QC statements extension. It decodes the raw extension bytes through QCStatementExtension
 * and falls back to a spaced hex dump when decoding throws. The extension must be set through
 * setAsnObject, or the title is null and the extension is reported as not critical.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;

import sun.security.x509.Extension;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;
import tr.gov.norverix.bilgem.esya.certviewer.EByteTools;

public class EQCStatementExtension implements ECertExtension {

	Extension extension;
	boolean isParsed = false;
	String strValue;
	
	public String getName() {
		return Bundle.getString("EQCStatementExtension.Name");
	}

	public String getShortTitle() {

		if (extension != null) {
			if (!isParsed)
				parseExtension();
		}

		return strValue;
	}

	private void parseExtension() {
		byte[] extensionValue = extension.getExtensionValue();
		// The hex dump is set first so that it stays as the result if the parse below throws.
		strValue = EByteTools.toHexString(extensionValue, " ");
		try {
			// The criticality flag is taken from the wrapped extension and passed along with the
			// raw value.
			QCStatementExtension qcStatementExtension = new QCStatementExtension(
					isCritical(), extensionValue);
			strValue = qcStatementExtension.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		if (extension == null)
			return false;
		return extension.isCritical();
	}

	public void encode(byte[] data) {

	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof Extension) {
			extension = (Extension) asnObject;
		}
	}

}
