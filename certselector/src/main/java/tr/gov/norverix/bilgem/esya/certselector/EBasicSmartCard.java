/*
 * Holds one card found in a terminal: its slot, serial, terminal name and the BaseSmartCard used
 * to read it. It reads the signature and encryption certificates as ECertViewerCertificate objects
 * and caches them. Certificates are read from the card only on the first getter call. openSession
 * opens a session once and replaces the serial with the one the card reports.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class EBasicSmartCard {
	Long slotNo;
	String serialNumber;
	BaseSmartCard baseSmartCard;
    boolean isWorkWithQualified = false;
	ArrayList<ECertViewerCertificate> signatureCerts;
	ArrayList<ECertViewerCertificate> encryptionCerts;
	String terminal;

	/**
	 * Built once on the first call that reads the card and cached, so later filter changes do not
	 * affect an already loaded list. A failed read is not cached, so the next call reads again.
	 */
	public ArrayList<ECertViewerCertificate> getSignatureCerts() {
		if (signatureCerts == null) {
			signatureCerts = new ArrayList<ECertViewerCertificate>();
			try {
				List<byte[]> signCerts = baseSmartCard.getSignatureCertificates();
				for (int l = 0; l < signCerts.size(); l++) {
					byte[] certBytes = signCerts.get(l);
					ECertViewerCertificate cert = null;
					try {
						cert = new ECertViewerCertificate(certBytes);
						// When the qualified-only flag is set, certificates that are not qualified
						// are dropped. The flag is read only while the list is first built.
						if (isWorkWithQualified && !cert.isQualifiedCertificate()) {
							continue;
						}
					} catch (Exception e) {
						// an unparsable certificate is skipped
						e.printStackTrace();
						continue;
					}
					signatureCerts.add(cert);
				}
			} catch (SmartCardException e) {
				e.printStackTrace();
				// Resetting to null makes the next call read the card again, while this call
				// returns a fresh empty list.
				signatureCerts = null;
			} catch (ESYAException e) {
				e.printStackTrace();
				signatureCerts = null;
			}
		}
		return signatureCerts != null ? signatureCerts : new ArrayList<ECertViewerCertificate>();
	}

	public ArrayList<ECertViewerCertificate> getEncryptionCerts() {
		if (encryptionCerts == null) {
			encryptionCerts = new ArrayList<ECertViewerCertificate>();
			try {
				// Unlike the signature list, a failed read keeps the list as far as it got, and
				// that list stays cached, so later calls do not read the card again. One
				// certificate that fails to parse ends the loop and drops the rest.
				List<byte[]> encCerts = baseSmartCard.getEncryptionCertificates();
				for (int l = 0; l < encCerts.size(); l++) {
					ECertViewerCertificate cert = new ECertViewerCertificate(encCerts.get(l));
					encryptionCerts.add(cert);
				}
			} catch (SmartCardException e) {
				e.printStackTrace();
			} catch (ESYAException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encryptionCerts;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setSlotNo(Long slotNo) {
		this.slotNo = slotNo;
	}

	
	public EBasicSmartCard(Long iSlotNo, String iSerialNumber, BaseSmartCard iBaseSmartCard, String iTerminal) {
		slotNo = iSlotNo;
		serialNumber = iSerialNumber;
		baseSmartCard = iBaseSmartCard;
		terminal = iTerminal;
	}

	public Long getSlotNo() {
		return slotNo;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public BaseSmartCard getBaseSmartCard() {
		return baseSmartCard;
	}

	boolean sessionOpened = false;
	/**
	 * On failure sessionOpened stays false, so a later call tries again. The serial is replaced
	 * only after the session opens.
	 */
	void openSession() {
		if (!sessionOpened) {
			try {
				baseSmartCard.openSession(slotNo);
				serialNumber = StringUtil.toString(baseSmartCard.getSerial());
				sessionOpened = true;
			} catch (SmartCardException e) {
				e.printStackTrace();
			}
		}
	}
}
