/*
 * Makes member secrets and checks smart codes against them. verify splits a code into sequence and
 * time code by arithmetic, then recomputes the time code for each step in the window.
 */
package one.widebox.smartime.api.utils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

// A smart code is the member's sequence (staff or device id) followed by a 6-digit TOTP
// (RFC 6238: HMAC-SHA1 of the member's base32 secret, 30-second steps), valid one step either side.
public class SmartCodeHelper {
	private static final long CODE_MODULUS = 1000000L;
	private static final long STEP_MILLIS = 30000L;
	private static final int WINDOW = 1;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateRandomBase32Secret() {
		byte[] bytes = new byte[10];
		RANDOM.nextBytes(bytes);
		// 10 random bytes are 80 bits, which Base32 writes as 16 characters with no padding.
		return new Base32().encodeToString(bytes);
	}

	public static Long findMemberSequence(long numericCode) {
		// Integer division drops the last six digits: 42123456 gives 42.
		return numericCode / CODE_MODULUS;
	}

	public static boolean verify(Long memberSequence, String base32Secret, long currentTimeMillis, long numericCode) {
		// A negative code, or a sequence other than the expected member's, fails before any
		// hashing.
		if (memberSequence == null || numericCode < 0 || findMemberSequence(numericCode) != memberSequence.longValue())
			return false;
		byte[] key = new Base32().decode(base32Secret);
		// At 95000 ms the step is 3, so steps 2, 3 and 4 are tried.
		long step = currentTimeMillis / STEP_MILLIS;
		for (long i = step - WINDOW; i <= step + WINDOW; i++) {
			// The low six digits are compared as a number, so a time code of 000123 is matched by
			// 123.
			if (totp(key, i) == numericCode % CODE_MODULUS)
				return true;
		}
		return false;
	}

	private static long totp(byte[] key, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			// The step is hashed as an 8-byte big-endian long.
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			// The low four bits of the last hash byte pick an offset from 0 to 15. The four bytes
			// from there, with the sign bit cleared, give the number whose last six digits are the
			// code.
			int offset = hash[hash.length - 1] & 0xf;
			return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % CODE_MODULUS;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
