/*
 * Joins the given strings in order, with no separator, and returns the SHA-256 digest as a hex
 * string.
 */
package mo.com.widebox.jchr.internal;

import org.apache.commons.codec.digest.DigestUtils;

public class HashHelpler {
	public static String sha256(String... texts){
		StringBuffer buffer = new StringBuffer();
		for(String text:texts){
			// With no separator, ("ab", "c") and ("a", "bc") hash the same. A null element is
			// appended as the text "null".
			buffer.append(text);
		}
		return DigestUtils.sha256Hex(buffer.toString());
	}
}
