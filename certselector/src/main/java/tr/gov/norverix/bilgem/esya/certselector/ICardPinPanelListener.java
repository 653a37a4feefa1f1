/*
 * Notified with the certificate and reader of a new selection.
 */
package tr.gov.norverix.bilgem.esya.certselector;

public interface ICardPinPanelListener {

	void selectionChanged(CertInfo certInfo, ReaderInfo readerInfo);
}
