/*
 * Renders a certificate policies extension as indented, localized text: each policy's identifier,
 * then each of its qualifiers with a qualifier id label and decoded qualifier text. The extension
 * arrives through setAsnObject and must be set before any title or criticality call. The long
 * title is the same text as the short title.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;
import java.security.cert.PolicyQualifierInfo;
import java.util.List;

import sun.security.util.DerValue;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;

public class ECertificatePoliciesExtension implements ECertExtension {

	CertificatePoliciesExtension certPolicyExt;
	
	public String getName() {
		return Bundle.getString("ECertificatePoliciesExtension.Name");
	}

	public String getShortTitle() {
		StringBuilder sb = new StringBuilder();
		try {
			List<PolicyInformation> pis = (List<PolicyInformation>) certPolicyExt.get("policies");
			int i=1;
			for (PolicyInformation pi : pis) {
				// Numbering starts at 1 and nests, so the third qualifier of the second policy is
				// labelled [2,3].
				sb.append("["+i+"]"+Bundle.getString("ECertificatePoliciesExtension.Name")+":\n");
				sb.append(" "+Bundle.getString("ECertificatePoliciesExtension.PolicyIdentifier") + "=" +  pi.getPolicyIdentifier().getIdentifier().toString()+"\n");
				
				
				int j=1;
				for (PolicyQualifierInfo pqi: pi.getPolicyQualifiers()) {
					sb.append("  ["+i+","+j+"]"+Bundle.getString("ECertificatePoliciesExtension.PolicyQualifierInfo")+":\n");
				
					byte[] policyQualifier=pqi.getPolicyQualifier();
					// EPolicyQualifierInfo swaps a known qualifier id for a localized label and
					// shows any other id in dotted form.
					sb.append("     "+Bundle.getString("ECertificatePoliciesExtension.PolicyQualifierId")+"="+ EPolicyQualifierInfo.getPolicyIdStr(pqi.getPolicyQualifierId())+"\n");
					sb.append("     "+Bundle.getString("ECertificatePoliciesExtension.Qualifier")+":\n");
					
					DerValue dv = new DerValue(policyQualifier);
					// getAsString returns text for a string-typed qualifier and null for a
					// sequence, such as a user notice, which the loop below takes apart.
					String x = dv.getAsString();
					if (x==null) {
						// a user notice: its explicit text is the string after the optional notice
						// reference; a visible string (tag 0x1A) holds ASCII
						x = "";
						// Each element that is not a sequence overwrites x, so only the last
						// string in the notice is kept, and the nested notice reference sequence
						// is skipped.
						while (dv.data.available() > 0) {
							DerValue part = dv.data.getDerValue();
							if (part.tag != DerValue.tag_Sequence)
								x = "     " + (part.tag == 0x1A ? new String(part.getDataBytes(), "US-ASCII") : part.getAsString());
						}
					}
					sb.append("         "+x +"\n");
					j++;
				}
				i++;
			}
		} catch (IOException e) {
			// On a decoding error the text built so far is still returned.
			e.printStackTrace();
		}
		
		
		
		return sb.toString();
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		return certPolicyExt.isCritical();
	}

	public void encode(byte[] data) {
	}

	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof CertificatePoliciesExtension) {
			certPolicyExt = (CertificatePoliciesExtension)asnObject;
		}
	}

}
