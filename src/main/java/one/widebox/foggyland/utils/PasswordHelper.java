package one.widebox.foggyland.utils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class PasswordHelper {

	// Base64 of the SHA-1 of the UTF-8 text, as stored in the digest columns
	public static String digestSHA1(String text) {
		// The same text always yields the same string, so stored values compare with equals.
		return Base64.encodeBase64String(DigestUtils.sha1(text));
	}
}
