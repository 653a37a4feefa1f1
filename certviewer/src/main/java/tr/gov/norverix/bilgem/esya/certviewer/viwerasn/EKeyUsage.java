/*
 * Turns a nine-flag key usage array, given at construction, into a list of usage names or
 * localized labels. The labels feed a comma-joined short title, a newline-joined long title and an
 * HTML bullet list. The wrapped KeyUsageExtension is set separately through setAsnObject and is
 * only used for the criticality flag.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.util.ArrayList;
import java.util.List;

import sun.security.x509.KeyUsageExtension;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;
import tr.gov.norverix.bilgem.esya.certviewer.EStringUtils;

public class EKeyUsage implements ECertExtension {

	KeyUsageExtension keyUsageExtension;
	
	final String KEY_USAGE_DIGITAL_SIGNATURE="digitalSignature";
	final String KEY_USAGE_NON_REPUDIATION="nonRepudiation";
	final String KEY_USAGE_KEY_ENCIPHERMENT="keyEncipherment";
	final String KEY_USAGE_DATA_ENCIPHERMENT="dataEncipherment";
	final String KEY_USAGE_KEY_AGREEMENT="keyAgreement";
	final String KEY_USAGE_KEY_CERT_SIGN="keyCertSign";
	final String KEY_USAGE_CRL_SIGN="cRLSign";
	final String KEY_USAGE_ENCIPHER_ONLY="encipherOnly";
	final String KEY_USAGE_DECIPHER_ONLY="decipherOnly";
	
	/**
	 * These labels are read from the bundle each time an instance is built.
	 */
	final String KEY_USAGE_DIGITAL_SIGNATURE_TITLE = Bundle.getString("EKeyUsage.DigitalSignature");
	final String KEY_USAGE_NON_REPUDIATION_TITLE = Bundle.getString("EKeyUsage.NonRepudiation");
	final String KEY_USAGE_KEY_ENCIPHERMENT_TITLE = Bundle.getString("EKeyUsage.KeyEncipherment");
	final String KEY_USAGE_DATA_ENCIPHERMENT_TITLE = Bundle.getString("EKeyUsage.DataEncipherment");
	final String KEY_USAGE_KEY_AGREEMENT_TITLE = Bundle.getString("EKeyUsage.KeyAggrement");
	final String KEY_USAGE_KEY_CERT_SIGN_TITLE = Bundle.getString("EKeyUsage.CertSign");
	final String KEY_USAGE_CRL_SIGN_TITLE = Bundle.getString("EKeyUsage.CrlSign");
	final String KEY_USAGE_ENCIPHER_ONLY_TITLE = Bundle.getString("EKeyUsage.EncipherOnly");
	final String KEY_USAGE_DECIPHER_ONLY_TITLE = Bundle.getString("EKeyUsage.DecipherOnly");
	
	
	
	/**
	 * Index i stands for the i-th usage in the order of the KEY_USAGE constants, from
	 * digitalSignature at 0 to decipherOnly at 8.
	 */
	boolean bitValue[]=null;

	public EKeyUsage(boolean[] bitValue) {
		this.bitValue = bitValue;
	}

	
	public List<String> getValueList() throws Exception {
		List<String> valueList = new ArrayList<String>();

		// Any array whose length is not exactly nine gives an empty list.
		if (bitValue.length != 9)
			return valueList;

		// The list follows bit order. For example, flags true,false,true and then six false give
		// digitalSignature followed by keyEncipherment.
		if (bitValue[0] == true) {
			valueList.add(KEY_USAGE_DIGITAL_SIGNATURE);
		}
		if (bitValue[1] == true) {
			valueList.add(KEY_USAGE_NON_REPUDIATION);
		}
		if (bitValue[2] == true) {
			valueList.add(KEY_USAGE_KEY_ENCIPHERMENT);
		}
		if (bitValue[3] == true) {
			valueList.add(KEY_USAGE_DATA_ENCIPHERMENT);
		}
		if (bitValue[4] == true) {
			valueList.add(KEY_USAGE_KEY_AGREEMENT);
		}
		if (bitValue[5] == true) {
			valueList.add(KEY_USAGE_KEY_CERT_SIGN);
		}
		if (bitValue[6] == true) {
			valueList.add(KEY_USAGE_CRL_SIGN);
		}
		if (bitValue[7] == true) {
			valueList.add(KEY_USAGE_ENCIPHER_ONLY);
		}
		if (bitValue[8] == true) {
			valueList.add(KEY_USAGE_DECIPHER_ONLY);
		}
		return valueList;
	}
	
	public String toItemListTitle() {
		
		// Each label becomes an li item inside a ul wrapped in html tags, and no set bits give an
		// empty list.
		String retStr = "<html><ul>";
		
		try {
			List<String> valueList = this.getValueListTitle();
			for ( String s : valueList) {
				retStr = retStr + "<li>"+s + "</li>";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		retStr = retStr + "</ul></html>";

		return retStr;
	}
	
	/**
	 * This mirrors getValueList index for index but adds the localized titles instead of the fixed
	 * names.
	 */
	public List<String> getValueListTitle() throws Exception {
		List<String> valueList = new ArrayList<String>();

		if (bitValue.length != 9)
			return valueList;

		if (bitValue[0] == true) {
			valueList.add(KEY_USAGE_DIGITAL_SIGNATURE_TITLE);
		}
		if (bitValue[1] == true) {
			valueList.add(KEY_USAGE_NON_REPUDIATION_TITLE);
		}
		if (bitValue[2] == true) {
			valueList.add(KEY_USAGE_KEY_ENCIPHERMENT_TITLE);
		}
		if (bitValue[3] == true) {
			valueList.add(KEY_USAGE_DATA_ENCIPHERMENT_TITLE);
		}
		if (bitValue[4] == true) {
			valueList.add(KEY_USAGE_KEY_AGREEMENT_TITLE);
		}
		if (bitValue[5] == true) {
			valueList.add(KEY_USAGE_KEY_CERT_SIGN_TITLE);
		}
		if (bitValue[6] == true) {
			valueList.add(KEY_USAGE_CRL_SIGN_TITLE);
		}
		if (bitValue[7] == true) {
			valueList.add(KEY_USAGE_ENCIPHER_ONLY_TITLE);
		}
		if (bitValue[8] == true) {
			valueList.add(KEY_USAGE_DECIPHER_ONLY_TITLE);
		}
		return valueList;
	}

	public String getName() {
		return Bundle.getString("ECertField.KeyUsage");
	}

	public String getShortTitle() {
		try {
			// For the example bits the result is the digital signature label, a comma and the key
			// encipherment label, with no space between them.
			return EStringUtils.join(this.getValueListTitle().iterator(), ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getLongTitle() {
		try {
			return EStringUtils.join(this.getValueListTitle().iterator(), "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean isCritical() {
		return keyUsageExtension.isCritical();
	}

	public void encode(byte[] data) {
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof KeyUsageExtension) {
			this.keyUsageExtension = (KeyUsageExtension)asnObject;
		}
	}

}
