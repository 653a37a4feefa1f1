package tr.gov.norverix.bilgem.esya.certviewer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Sertifika goruntuleme penceresi.
 */
public class ECertViewerDialog extends JDialog
{
	/**
	 * Constructor.
	 * 
	 * @param owner Penceri calistiran Frame
	 */
	public ECertViewerDialog(Frame owner)
	{
		// Builds an empty dialog; a certificate must be loaded separately.
		super(owner);
		initComponents();
		initGUI();
	}

	/**
	 * Shows certificate dialog and waits for "OK".
	 *
	 * @param certPath Sertifikanin ASN.1 formatinda oldugu dosyayi veya sertifikanin hex format halinin oldugu dosyayi gosterir.
	 * @throws IOException IO error
	 * @throws CertificateParsingException Sertifika parsing error
	 */
	public static void showCertificate(String certPath) throws IOException, CertificateParsingException
	{
		// IO and parse errors reach the caller here, unlike the instance loadCert(String), which
		// shows them in a message box.
		showCertificate(ECertUtil.getDERCertDataFromFile(new File(certPath)));
	}

	/**
	 * Dialoga yeni bir tab sayfasi ekler.
	 *
	 * @param tabTitle Yeni ekranin ekleneceği tab sayfasinin basligi
	 * @param tabPage Yeni ekranin eklenecegi tab sayfasi
	 */
	public void addTabPage(String tabTitle, JPanel tabPage)
	{
		eCertViewer1.addTab(tabTitle, tabPage);
	}
	
	/**
	 * Shows certificate dialog and waits for "OK".
	 * 
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 */
	public static void showCertificate(byte[] certData)
	{
		// A null owner means the dialog is not tied to any frame.
		ECertViewerDialog certShowDlg = new ECertViewerDialog(null, certData);
		certShowDlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// This size replaces the size set by pack() in initComponents.
		certShowDlg.setSize(450, 500);

		// Because the dialog is application-modal, setVisible blocks until it is hidden. dispose
		// therefore runs only after the user closes it.
		certShowDlg.setVisible(true);
		certShowDlg.dispose();
	}

	/**
	 * Shows certificate dialog and waits for "OK".
	 * 
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 * @param tabTitle Yeni ekranin ekleneceği tab sayfasinin basligi
	 * @param tabPage Yeni ekranin eklenecegi tab sayfasi
	 */
	public static void showCertificate(byte[] certData, String tabTitle, JPanel tabPage)
	{
		List<ECertViewerTablePageInfo> tabPages = new ArrayList<>();
		tabPages.add(new ECertViewerTablePageInfo(tabTitle, tabPage));
		showCertificate(certData, tabPages);
	}
	
	/**
	 * Shows certificate dialog and waits for "OK".
	 * 
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 * @param tabPages Eklenecek tab sayfalari
	 */
	public static void showCertificate(byte[] certData, List<ECertViewerTablePageInfo> tabPages)
	{
		ECertViewerDialog certShowDlg = new ECertViewerDialog(null, certData);
		// Extra pages are added after the general and detail tabs, so they appear last. A null
		// list throws before the dialog is shown.
		for (ECertViewerTablePageInfo tabPageInfo:tabPages)
			certShowDlg.addTabPage(tabPageInfo.getTitle(), tabPageInfo.getPagePanel());

		certShowDlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		certShowDlg.setSize(450, 500);

		certShowDlg.setVisible(true);
		certShowDlg.dispose();
	}
	
	/**
	 * Sertifika detaylarini gosteren dialogu olusturur. 
	 * 
	 * @param owner Penceri calistiran Frame
	 * @param certPath Sertifikanin ASN.1 formatinda oldugu dosyayi veya sertifikanin hex format halinin oldugu dosyayi gosterir.
	 */
	public ECertViewerDialog(Frame owner, String certPath) {
		super(owner);
		initComponents();
		initGUI();
		loadCert(certPath);
	}

	/**
	 * Sertifika detaylarini gosteren dialogu olusturur. 
	 *
	 * @param owner Penceri calistiran Frame
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 */
	public ECertViewerDialog(Frame owner, byte[] certData) 
	{
		super(owner);
		initComponents();
		initGUI();
		loadCert(certData);
	}

	void initGUI() 
	{
		// The icon is optional. If the resource is missing this returns null and the default
		// window icon is kept.
		ImageIcon certViewerIcon =  EImageManager.getInstance().getImageIcon("certificate_large.png", "CertViewer_Icon");

		if(certViewerIcon != null)
			this.setIconImage(certViewerIcon.getImage());
	}

	/**
	 * Sertifikanin detaylarini bu panelde goruntuler.
	 *
	 * @param certPath Sertifikanin ASN.1 formatinda oldugu dosyayi veya sertifikanin hex format halinin oldugu dosyayi gosterir.  
	 */
	public void loadCert(String certPath) {
		eCertViewer1.loadCert(certPath);
	}

	/**
	 * Sertifikanin detaylarini bu panelde goruntuler.
	 *
	 * @param certData Cagiran fonksiyondan alinan sertifikanin DER ASN.1 formatindaki degeridir.
	 */
	public void loadCert(byte[] certData) {
		eCertViewer1.loadCert(certData);
	}

	/**
	 * Constructor.
	 * 
	 * @param owner parent component
	 */
	public ECertViewerDialog(Dialog owner)
	{
		// This constructor skips initGUI, so no custom icon is set.
		super(owner);
		initComponents();
	}
	
	private void eCertViewerButton1ActionPerformed(ActionEvent e) {
		// Hiding the dialog releases the blocked setVisible call in showCertificate.
		this.setVisible(false);
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		ResourceBundle bundle = Bundle.getBundle();
		eCertViewer1 = new ECertViewer();
		panel1 = new JPanel();
		eCertViewerButton1 = new ECertViewerButton();

		//======== this ========
		setTitle(bundle.getString("ECertViewer.title"));
		// The window is not resizable, so the size given in showCertificate is final.
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(eCertViewer1, BorderLayout.CENTER);

		//======== panel1 ========
		{
			panel1.setLayout(new BorderLayout());

			//---- eCertViewerButton1 ----
			eCertViewerButton1.setText(bundle.getString("ECertViewerDialog.eCertViewerButton1.text"));
			eCertViewerButton1.addActionListener(new ActionListener() {
	          	       public void actionPerformed(ActionEvent e) {
	          	        eCertViewerButton1ActionPerformed(e);
	          	       }
	                 });
			panel1.add(eCertViewerButton1, BorderLayout.EAST);
		}
		contentPane.add(panel1, BorderLayout.PAGE_END);
		pack();
		// With a null owner the dialog is centred on the screen.
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private void initComponentsI18n()
	{
	}

	private ECertViewer eCertViewer1;
	private JPanel panel1;
	private ECertViewerButton eCertViewerButton1;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
