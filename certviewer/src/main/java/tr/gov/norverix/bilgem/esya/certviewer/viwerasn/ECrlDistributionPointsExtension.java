package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;
import java.util.List;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;

import tr.gov.norverix.bilgem.esya.certviewer.Bundle;

/**
 * Lists each CRL distribution point on its own numbered line, starting from 1.
 */
public class ECrlDistributionPointsExtension implements ECertExtension {
		
	CRLDistributionPointsExtension crlDistributionPointsExtension;
   
	public String getName() {
		return Bundle.getString("ECrlDistributionPointsExtension.Name");
	}

	public String getShortTitle() {
		StringBuilder sb = new StringBuilder();
		try {
			List<DistributionPoint> dps = (List<DistributionPoint>)crlDistributionPointsExtension.get("points");
			for (int i=0 ; i<dps.size(); i++) {
				sb.append(""+(i+1));
				sb.append(")");
				
				// Only the first name in each point's full name list is shown; other names in the
				// same point are skipped.
				// A point without a full name is named relative to its CRL issuer, or only by the
				// CRL issuer.
				DistributionPoint dp = dps.get(i);
				String locationStr = (dp.getFullName() != null ? dp.getFullName().get(0).getName()
						: dp.getRelativeName() != null ? dp.getRelativeName() : dp.getCRLIssuer().get(0).getName()).toString();
				// drop the name type prefix before the first ':'
				sb.append(locationStr.substring(locationStr.indexOf(':')+1));
				
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}

	public String getLongTitle() {
		return getShortTitle();
	}

	public boolean isCritical() {
		return crlDistributionPointsExtension.isCritical();
	}

	public void encode(byte[] data) {
	}
	
	public void setAsnObject(Object asnObject) {
		if (asnObject instanceof CRLDistributionPointsExtension) {
			crlDistributionPointsExtension = (CRLDistributionPointsExtension)asnObject;
		}
		
	}

}
