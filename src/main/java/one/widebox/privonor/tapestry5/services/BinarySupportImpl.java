/*
 * Hashes text or bytes with MD5 or SHA-1 and renders the digest as hex or Base32; it also reads a
 * whole stream into a byte array. String overloads encode with the platform default charset via
 * getBytes. Shorter overloads pass toLowerCase false to the two-argument forms, which do the work.
 * Checked failures are rethrown wrapped in RuntimeException.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class BinarySupportImpl implements BinarySupport{

    /**
     * A single Base32 codec, shared by every Base32 call on this object.
     */
    private final Base32 base32 = new Base32();

    @Override
    public String toMd5HexString(String text) {
        return toMd5HexString(text.getBytes());
    }

    @Override
    public String toMd5HexString(String text, boolean toLowerCase) {
        return toMd5HexString(text.getBytes(), toLowerCase);
    }

    @Override
    public String toMd5HexString(byte[] binary) {
        return toMd5HexString(binary, false);
    }

    @Override
    public String toMd5HexString(byte[] binary, boolean toLowerCase) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(binary);
            String hex = Hex.encodeHexString(md.digest());
            // Hex.encodeHexString yields lowercase, so a false flag means uppercase here; an MD5
            // digest of 16 bytes gives 32 hex characters.
            return toLowerCase ? hex : hex.toUpperCase();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toSha1HexString(String text) {
        return toSha1HexString(text.getBytes());
    }

    @Override
    public String toSha1HexString(String text, boolean toLowerCase) {
        return toSha1HexString(text.getBytes(), toLowerCase);
    }

    @Override
    public String toSha1HexString(byte[] binary) {
        return toSha1HexString(binary, false);
    }

    @Override
    public String toSha1HexString(byte[] binary, boolean toLowerCase) {
        // encodeHexString already gives lowercase hex, returned unchanged when the flag is false;
        // the 20 SHA-1 bytes give 40 characters.
        String result = Hex.encodeHexString(sha1(binary));
        return toLowerCase ? result.toLowerCase() : result;
    }

    @Override
    public String toSha1Base32String(String text) {
        return toSha1Base32String(text.getBytes());
    }

    @Override
    public String toSha1Base32String(String text, boolean toLowerCase) {
        return toSha1Base32String(text.getBytes(), toLowerCase);
    }

    @Override
    public String toSha1Base32String(byte[] binary) {
        return toSha1Base32String(binary, false);
    }

    @Override
    public String toSha1Base32String(byte[] binary, boolean toLowerCase) {
        // Base32 of the 20 digest bytes is 32 uppercase characters with no padding, since 160 bits
        // split evenly into 5-bit groups; the flag lowercases them.
        String result = base32.encodeToString(sha1(binary));
        return toLowerCase ? result.toLowerCase() : result;
    }

    private byte[] sha1(byte[] binary) {
        try {
            // A new MessageDigest for each call, looked up by the name "SHA1".
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(binary);
            return md.digest();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] readBinary(InputStream in) {
        try {
            byte[] binary = IOUtils.toByteArray(in);
            // The stream is closed only after a successful read; if toByteArray throws, it is left
            // open.
            IOUtils.closeQuietly(in);
            return binary;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
