/*
 * Looks up localized text in the certselector resource bundle. A missing key or bundle is logged,
 * and the key is returned wrapped in question marks so the screen still shows something.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Bundle {
	
	private Bundle() {
	}
	
	private static final Logger logger = Logger.getLogger(Bundle.class);

    public static synchronized ResourceBundle getBundle() {
        return ResourceBundle.getBundle("tr.gov.norverix.bilgem.esya.certselector");
    }

    public static String getString(String key) {
        try {
            return getBundle().getString(key);
        } catch (Exception e) {
        	logger.error(e.getMessage());
        	return "?" + key + "?";
        }		        
    }

    public static String getString(String key, String ...params) {
        // A missing key's "?key?" text also passes through MessageFormat. The params fill {0}, {1}
        // and so on in order, so a pattern "{0} of {1}" with "1" and "3" gives "1 of 3".
        return MessageFormat.format(getString(key), params);
    }

}
