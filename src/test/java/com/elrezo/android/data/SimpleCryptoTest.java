package com.elrezo.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SimpleCryptoTest {

	@Test
	public void encryptedTextIsHexAndDecryptsOnlyWithItsSeed() throws Exception {
		String clear = "<xml>Balance 1,234.56 \u20ac</xml>";
		String encrypted = SimpleCrypto.encrypt("seed", clear);

		assertFalse(encrypted.contains("Balance"));
		assertEquals(encrypted, encrypted.replaceAll("[^0-9a-f]", ""));
		assertEquals(clear, SimpleCrypto.decrypt("seed", encrypted));
		try {
			assertFalse(clear.equals(SimpleCrypto.decrypt("other seed", encrypted)));
		} catch (Exception e) {
			// a wrong key may also fail the padding check
		}
	}

	@Test
	public void emptyTextRoundTrips() throws Exception {
		assertEquals("", SimpleCrypto.decrypt("seed", SimpleCrypto.encrypt("seed", "")));
	}

	@Test
	public void damagedTextIsRefused() throws Exception {
		String encrypted = SimpleCrypto.encrypt("seed", "secret");
		try {
			SimpleCrypto.decrypt("seed", encrypted.substring(0, encrypted.length() - 2));
			fail();
		} catch (Exception expected) {
		}
	}
}
