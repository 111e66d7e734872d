/*
 * encrypt and decrypt build the cipher from the seed in the same way, so text round-trips only
 * when both use the same seed. encrypt writes two lowercase hex digits per byte, and decrypt reads
 * them back in pairs.
 */
package com.zalvato.spaceshooter.framework.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the SHA-256 of the seed; the cipher text is written as hex.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = cipher(seed, Cipher.ENCRYPT_MODE);
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// With odd-length input the last digit is ignored; a pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[encrypted.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The first 16 of the 32 digest bytes form the key, which gives AES-128.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		return cipher;
	}
}
