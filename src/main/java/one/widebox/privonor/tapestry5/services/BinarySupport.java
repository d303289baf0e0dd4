/*
 * Declares MD5 and SHA-1 digests of text or bytes, rendered as hex or Base32. Each has an overload
 * taking a toLowerCase flag. It also declares reading a whole InputStream into a byte array.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.InputStream;

public interface BinarySupport {

	String toMd5HexString(String text);

	String toMd5HexString(String text, boolean toLowerCase);

	String toMd5HexString(byte[] binary);

	String toMd5HexString(byte[] binary, boolean toLowerCase);

	String toSha1HexString(String text);

	String toSha1HexString(String text, boolean toLowerCase);

	String toSha1HexString(byte[] binary);

	String toSha1HexString(byte[] binary, boolean toLowerCase);

	String toSha1Base32String(String text);

	String toSha1Base32String(String text, boolean toLowerCase);

	String toSha1Base32String(byte[] binary);

	String toSha1Base32String(byte[] binary, boolean toLowerCase);

	byte[] readBinary(InputStream in);
}
