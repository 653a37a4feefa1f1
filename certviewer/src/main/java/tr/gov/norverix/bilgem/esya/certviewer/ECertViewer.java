package tr.gov.norverix.bilgem.esya.certviewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Sertifika goruntuleme paneli.
 */
public class ECertViewer extends JPanel
{
	/**
	 * Set only by the path constructor; later calls to loadCert(String) do not update it.
	 */
	String certPath;
	/**
	 * Constructor.
	 */
	public ECertViewer()
	{
		initComponents();
	}

	/**
	 * Constructor.
	 * 
	 * @param certPath sertifika dosya yolu
	 */
	public ECertViewer(String certPath) 
	{
		// Components must exist before loading, because loading adds tabs to eCertInfoTabPane.
		initComponents();
		this.certPath = certPath;
		loadCert(certPath);
	}
	
	/**
	 * Panele yeni bir tab sayfası ekler.
	 * 
	 * @param tabTitle tab sayfası başlığı
	 * @param tabPage tab sayfası
	 */
	public void addTab(String tabTitle, JPanel tabPage)
	{
		eCertInfoTabPane.add(tabTitle, tabPage);
	}
	
	/**
	 * Sertifikanın detaylarını bu panelde görüntüler.
	 * 
	 * @param x509Certificate sertifika.
	 */
	public void loadCert(X509Certificate x509Certificate) {
		try {
			// Any exception from building the panels skips the rest, so no tabs are added after a
			// failure.
			// The general tab is added before the detail tab, so it comes first in the tab order.
			ECertGeneralViewPanel eCertGeneralViewPanel = new ECertGeneralViewPanel(x509Certificate);
			eCertInfoTabPane.add(ECertGeneralViewPanel.getTitle(), eCertGeneralViewPanel );
			ECertDetailViewPanel eCertDetailViewPanel = new ECertDetailViewPanel(x509Certificate);			
			eCertInfoTabPane.add(ECertDetailViewPanel.getTitle(), eCertDetailViewPanel );
			
						
		}catch(Exception ex){
			// The message box has no parent and is centred on screen. Unlike the byte[] overload,
			// this panel stays visible.
			JOptionPane.showMessageDialog(null, ex.getMessage());		
		}
	}
	
	/**
	 * Sertifikanin detaylarini bu panelde goruntuler.
	 *
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 */
	public void loadCert(byte[] certData) 
	{
		try {
			// On a load or parse failure this overload also hides the panel.
			X509Certificate x509Certificate = ECertUtil.loadX509Certificate(certData);
			loadCert(x509Certificate);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
			this.setVisible(false);
		} 
	}
	

	/**
	 * Sertifikanin detaylarini bu panelde goruntuler.
	 *
	 * @param certPath Sertifikanin ASN.1 formatinda oldugu dosyayi veya sertifikanin hex format halinin oldugu dosyayi gosterir.  
	 */
	public void loadCert(String certPath)
	{        
	    // Clears every tab, including ones added through addTab, so a reload shows only the new
	    // certificate. The byte[] and X509 overloads do not clear and only append.
	    eCertInfoTabPane.removeAll();
	           
        byte[] certData = null;
		try {
			certData = ECertUtil.getDERCertDataFromFile(new File(certPath));
		} catch (IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.getMessage());
		} catch (CertificateParsingException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.getMessage());
		} 

		// certData is null only when reading failed and the message was already shown, so the tab
		// pane is left empty.
		if (certData != null)
			loadCert(certData);
	}

	private void eCertViewerButton1ActionPerformed(ActionEvent e) {
		// Hides the grandparent, so this panel must be nested at least two containers deep.
		getParent().getParent().setVisible(false);		
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		eCertInfoTabPane = new ECertInfoTabPane();
		panel1 = new JPanel();

		//======== this ========
		setLayout(new BorderLayout());
		add(eCertInfoTabPane, BorderLayout.CENTER);

		//======== panel1 ========
		{
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		}
		// panel1 is an empty horizontal strip at the bottom of the panel.
		add(panel1, BorderLayout.PAGE_END);
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private ECertInfoTabPane eCertInfoTabPane;
	private JPanel panel1;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
