/*
 * Maps policy qualifier ids to localized labels for display. Two ids are filled in when the class
 * loads, and any other id passes through unchanged.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.util.HashMap;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;

public class EPolicyQualifierInfo {

	private static HashMap<String, String> policyQualifierInfoPolicyIds = null;
	static {
		policyQualifierInfoPolicyIds = new HashMap<String, String>(2);

		policyQualifierInfoPolicyIds.put(
				"1.3.6.1.5.5.7.2.1",
				Bundle.getString("EPolicyQualifierInfo.cps"));

		policyQualifierInfoPolicyIds
				.put("1.3.6.1.5.5.7.2.2",
						Bundle.getString("EPolicyQualifierInfo.UserNotice"));

	}

	public static String getPolicyIdStr(String policyId) {
		// An unknown id is returned as given, so callers always get a non-null label for a
		// non-null id.
		if (policyQualifierInfoPolicyIds.containsKey(policyId)) {
			return policyQualifierInfoPolicyIds.get(policyId);
		}
		return policyId;
	}

	public EPolicyQualifierInfo() {

	}

	@Override
	public String toString() {
		return "";
	}
}
