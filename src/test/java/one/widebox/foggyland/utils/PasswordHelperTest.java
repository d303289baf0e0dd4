package one.widebox.foggyland.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The output must stay the same, since stored digests are compared against it.
 */
public class PasswordHelperTest {

	@Test
	public void digestIsBase64OfSha1() {
		// the stored digest of the initial password 123456 that TrimData looks for
		assertEquals("fEcNFui5Fp7d9YNwnD2YKGS8sUe=", PasswordHelper.digestSHA1("123456"));
	}
}
