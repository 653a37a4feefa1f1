/*
 * Joins an iterator's strings with the separator placed only between items: a, b, c with ", "
 * gives "a, b, c", and an empty iterator gives "".
 */
package tr.gov.norverix.bilgem.esya.certviewer;

import java.util.Iterator;

public class EStringUtils {

	private EStringUtils() {
	}

	public static String join(Iterator<String> iterator, String separator) {
		StringBuilder sb = new StringBuilder();
		while (iterator.hasNext()) {
			sb.append(iterator.next());
			if (iterator.hasNext())
				sb.append(separator);
		}
		return sb.toString();
	}
}
