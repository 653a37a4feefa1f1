package tr.gov.norverix.bilgem.esya.certviewer;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Esya-Cert-Viewer uygulamasini calistiran main methodu iceren sinif.
 * Eger parametresiz olarak calistirilirsa, ACIK DOSYA DIYALOGUNU getirir.
 * Eger varolan bir dosyanin tam yolu parametre olarak verilirse, bu sertifikayi acar.
 */
public class EMainFrameController
{
    private EMainFrameController()
    {
        
    }
    
    /**
	 * Esya-Cert-Viewer uygulamasini calistirir. Herhangi bir parametre
	 * verilmezse, sertifika secmek icin bir dosya gosterici ekrana getirir.
	 * 
	 * @param args
	 *            program parametreleri
	 */
    public static void main(String[] args)
    {
		// The look and feel is set before any Swing component is created, so every component uses
		// it.
		setLookAndFeel();
    	
		// The default locale is changed before any text is looked up or components are built, so
		// it affects everything created afterwards.
		Locale.setDefault(new Locale("tr"));
    	
    	String filePath = null;
    	
		if(args.length > 0)
		{
			// Only the first argument is used; any others are ignored.
			filePath = args[0];
		}
		else
		{
			JFileChooser openCertChooser = new JFileChooser();
	        openCertChooser.setDialogTitle(Bundle.getString("EMainFrameController.SelectCertificate"));

	        int retCode = openCertChooser.showOpenDialog(null);
	        // If the chooser is cancelled or closed, filePath stays null and the program ends
	        // without showing a window.
	        if(retCode == JFileChooser.APPROVE_OPTION)
	        {
	            File f = openCertChooser.getSelectedFile();
	            filePath = f.getPath();
	        }
		}

		// dosya secilmediyse gosterilecek sertifika yok
		if(filePath == null)
			return;
		
		final String finalFilePath = filePath;
    	
        // The dialog is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run() 
            {
                createView(finalFilePath);
            }
        });
        
    }
    
    /**
	 * Sertifika goruntuleme penceresini acar.
	 * 
	 * @param certPath
	 *            goruntulenecek sertifikanin yolu
	 */
    private static void createView(String certPath)
    {
		try {
			ECertViewerDialog.showCertificate(certPath);
		}catch(CertificateParsingException e)
    	{
    		JOptionPane.showMessageDialog(null,e.getMessage());
    	}		
		catch (IOException e) {
			JOptionPane.showMessageDialog(null,e.getMessage());
			e.printStackTrace();
		}

    }
    
    /**
	 * Unix/Linux sistemlerde Metal, digerlerinde sistemin
	 * kendi gorunumu ayarlanir.
	 */
	private static void setLookAndFeel() {
		try {
			String osname = System.getProperty("os.name");
			// These substring checks match names such as "Linux". Any other name, including macOS,
			// gets the system look and feel.
			if(osname.contains("nix") || osname.contains("nux"))
			{
				UIManager.setLookAndFeel(new MetalLookAndFeel());
				return;
			}
			
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
