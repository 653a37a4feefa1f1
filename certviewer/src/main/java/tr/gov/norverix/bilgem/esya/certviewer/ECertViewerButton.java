package tr.gov.norverix.bilgem.esya.certviewer;

import javax.swing.JButton;

/**
 * Başlıca uygulamalar için ortak tanımlanmış basit bir JButton sınıfıdır.
 */
public class ECertViewerButton extends JButton
{   
	/**
	 * Constructor.
	 */
	public ECertViewerButton()
	{
		initComponents();
	}
	
    /**
     * Empty, so the button behaves as a plain JButton.
     */
    private void initComponents ()
    { 
    }
}
