/*
 * Loads icons from the certselector images folder on the classpath through a single shared
 * instance. Each icon is cached by its full resource path.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class EImageManager {
	private String imagedir = "/tr/gov/norverix/bilgem/esya/certselector/images/";
	private static EImageManager mpInstance;
	HashMap<String, ImageIcon> mImageIconMap = new HashMap<String, ImageIcon>();

	public static synchronized EImageManager getInstance() {
		if (mpInstance == null) {
			mpInstance = new EImageManager();
		}
		return mpInstance;
	}

	public ImageIcon getImageIcon(String iImageName, String description) {
		return getImageIconPath(imagedir + iImageName, description);
	}

	public ImageIcon getImageIconPath(String path, String description) {
		if (mImageIconMap.containsKey(path)) {
			return mImageIconMap.get(path);
		}
		ImageIcon retImageIcon = null;
		try {
			// If loading throws, null is cached for the path, so later calls for that path return
			// null without trying again.
			retImageIcon = new ImageIcon(getClass().getResource(path));
		} catch (Exception e) {
		}

		mImageIconMap.put(path, retImageIcon);
		return retImageIcon;

	}

	private EImageManager() {

	}
}
