/*
 * Builds a random UUID's 32 hex digits, with its four hyphens removed.
 */
package one.widebox.foggyland.utils;

import java.util.UUID;

public class UUIDHelper {

	public static String randomUUIDHexString() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
