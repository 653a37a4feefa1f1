/*
 * Holds one card reader's slot, card type, card handle and the certificates read from it, plus a
 * flag for whether loading has finished. The reader list worker fills the first fields, and the
 * certificate worker adds certificates and sets the flag.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

public class ReaderInfo {
	String mReaderName;
	long mSlotNo;
	CardType mCardType;
	/**
	 * Starts empty in the constructor; the certificate worker appends to it from its background
	 * thread.
	 */
	List<CertInfo> mCertInfoList;
	EBasicSmartCard basicSmartCard;

	public List<CertInfo> getmCertInfoList() {
		return mCertInfoList;
	}

	ReaderInfo(String iReaderName, long iSlotNo, CardType iCardType) {
		mReaderName = iReaderName;
		mSlotNo = iSlotNo;
		mCardType = iCardType;
		mCertInfoList = new ArrayList<CertInfo>();
	}

	public String getmReaderName() {
		return mReaderName;
	}

	public long getmSlotNo() {
		return mSlotNo;
	}

	public EBasicSmartCard getBasicSmartCard() {
		return basicSmartCard;
	}

	public void setBasicSmartCard(EBasicSmartCard basicSmartCard) {
		this.basicSmartCard = basicSmartCard;
	}

	public boolean ismIsLoaded() {
		return mIsLoaded;
	}

	/**
	 * Stays false until process has added this reader's certificate nodes.
	 */
	boolean mIsLoaded = false;

	public CardType getmCardType() {
		return mCardType;
	}

	@Override
	public String toString() {
		return mReaderName;
	}

	public void setLoaded(boolean iLoaded) {
		mIsLoaded = iLoaded;
	}

	void addCertInfo(CertInfo iCertInfo) {
		mCertInfoList.add(iCertInfo);
	}

}
