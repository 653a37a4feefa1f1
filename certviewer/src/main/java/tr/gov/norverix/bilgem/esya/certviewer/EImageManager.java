package tr.gov.norverix.bilgem.esya.certviewer;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Ortak kullanilan image dosyalarini bir HashMap icinde tutar.
 */
public class EImageManager
{
	/**
	 * Imaj dosyalerinin bulunacağı dizin.
	 */
    private String imagedir = "/tr/gov/norverix/bilgem/esya/certviewer/images/"; //$NON-NLS-1$

    /**
     * Instance.
     */
    private static EImageManager mpInstance;
   
    /**
     * HashMap.
     */
    HashMap<String, ImageIcon> mImageIconMap = new HashMap<String, ImageIcon>();
   
    /**
     * Gets EImageManager instance.
     * 
     * @return instance
     */
    public synchronized static EImageManager getInstance()
    {
        // The synchronized method ensures only one instance is created, even if two threads ask
        // first.
        if(mpInstance == null)
        {
            mpInstance = new EImageManager();
        }
       
        return mpInstance;
    }

    /**
     * Belirtilen isimdeki imaj dosyasını dondurur.
     * 
     * @param iImageName dosya adı
     * @param description imaj açıklaması
     * @return imaj ikonu
     */
    public ImageIcon getImageIcon(String iImageName, String description)
    {
        return getImageIconPath(imagedir + iImageName, description);
    }
   
    /**
     * Belirtilen isimdeki imaj dosyasını dondurur.
     * 
     * @param path dosya yolu
     * @param description imaj açıklaması
     * @return imaj ikonu
     */
    public ImageIcon getImageIconPath(String path, String description)
    {
        // This uses containsKey rather than a null check, so a cached null for a missing image is
        // returned without loading it again.
        if(mImageIconMap.containsKey(path))
        {
            return mImageIconMap.get(path);
        }
        else
        {
            ImageIcon retImageIcon = null;
            
            try {
            	// The path begins with '/', so it is resolved from the classpath root. A missing
            	// resource gives a null URL, the ImageIcon constructor throws, and null is stored.
            	retImageIcon = new ImageIcon(getClass().getResource(path));
			} catch (Exception e) {
				// kaynak bulunamazsa null ikon saklanir
			}
           
            mImageIconMap.put(path, retImageIcon);
           
            return retImageIcon;
        }
        
    }
    
    /**
     * Constructor.
     */
    private EImageManager()
    {   
    }
}
