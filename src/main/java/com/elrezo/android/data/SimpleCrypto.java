package com.elrezo.android.data;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of what the app stores on the device. The key is the SHA-256 of the seed; the text is
 * AES-CBC encrypted with an IV taken from an HMAC of the text, and the IV followed by the cipher
 * text is returned as hex. The same text thus always encrypts the same way, which the providers rely
 * on to tell an unchanged response from a new one.
 */
public class SimpleCrypto {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String seed, String cleartext) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(getKey(seed));
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(mac.doFinal(cleartext.getBytes("UTF-8")), 0, iv, 0, IV_LENGTH);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = fromHex(encrypted);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder result = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
