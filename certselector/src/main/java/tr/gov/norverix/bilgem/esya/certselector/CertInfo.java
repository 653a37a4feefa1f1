/*
 * Wraps a certificate as a tree node's user object. toString gives the label the tree shows: the
 * subject title, plus a suffix for qualified certificates.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;

public class CertInfo {

	ECertViewerCertificate eCertViewerCert;

	public CertInfo(ECertViewerCertificate iCert) {
		eCertViewerCert = iCert;
	}

	@Override
	public String toString() {
		String retStr = eCertViewerCert.getSubject().toTitle();
		if (eCertViewerCert.isQualifiedCertificate()) {
			retStr += " (Nitelikli)";
		}

		return retStr;
	}
	public ECertViewerCertificate geteCertViewerCert() {
		return eCertViewerCert;
	}
}
