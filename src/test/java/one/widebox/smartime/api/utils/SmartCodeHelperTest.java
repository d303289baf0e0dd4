/*
 * Fixes the smart code format: the member sequence followed by the low six digits of the secret's
 * eight-digit TOTP code. verify recomputes the TOTP for the given time and secret. The cases show
 * it accepts the current 30-second step and the one before it, but not an older one.
 */
package one.widebox.smartime.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmartCodeHelperTest {
	// RFC 6238 SHA-1 secret "12345678901234567890": T=59s gives 94287082, T=1111111109s gives 07081804
	private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

	@Test
	public void codeIsMemberSequenceFollowedByTotpOfItsSecret() {
		// The low six digits 287082 come from the TOTP value 94287082. The digits before them are
		// the member sequence, so 42287082 gives 42.
		assertEquals(Long.valueOf(42), SmartCodeHelper.findMemberSequence(42287082L));
		assertTrue(SmartCodeHelper.verify(42L, SECRET, 59000L, 42287082L));
		// 89 s falls one 30-second step after 59 s and is still accepted. At 119 s, two steps
		// later, verification fails.
		assertTrue(SmartCodeHelper.verify(42L, SECRET, 59000L + 30000L, 42287082L));
		assertFalse(SmartCodeHelper.verify(42L, SECRET, 59000L + 60000L, 42287082L));
		assertFalse(SmartCodeHelper.verify(43L, SECRET, 59000L, 42287082L));
		assertFalse(SmartCodeHelper.verify(42L, SECRET, 59000L, 42287083L));
		assertFalse(SmartCodeHelper.verify(42L, "MFRGGZDFMZTWQ2LK", 59000L, 42287082L));

		// 7081804 splits into sequence 7 and code digits 081804, the low six digits of 07081804. A
		// leading zero inside the six digits is kept.
		assertEquals(Long.valueOf(7), SmartCodeHelper.findMemberSequence(7081804L));
		assertTrue(SmartCodeHelper.verify(7L, SECRET, 1111111109000L, 7081804L));

		// Generated secrets are 16 Base32 characters.
		assertTrue(SmartCodeHelper.generateRandomBase32Secret().matches("[A-Z2-7]{16}"));
	}
}
