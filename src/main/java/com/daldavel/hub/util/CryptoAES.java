package com.daldavel.hub.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text cipher. The 128-bit key is the MD5 of the key string; the output is Base64 text of a
 * random 12-byte IV followed by the AES/GCM ciphertext, so a wrong key or a text that was never
 * encrypted fails to decrypt.
 */
public class CryptoAES {

	private static final int IV_LENGTH = 12;

	private SecretKeySpec getKey(String key) throws Exception {
		// MD5 gives 16 bytes, so the key is always AES-128 whatever the string's length.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(keyBytes, "AES");
	}

	public String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV each call: GCM must never reuse an IV under one key, and equal texts encrypt
		// differently.
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// 128 is the tag length in bits; doFinal appends the 16-byte tag. Example: a 5-byte text
		// gives 12 + 5 + 16 = 33 bytes, 44 Base64 characters.
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		byte[] outputBytes = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, outputBytes, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, outputBytes, IV_LENGTH, encrypted.length);
		return new String(Util.encodeBase64(outputBytes), "UTF-8");
	}

	/**
	 * Throws when the text was not made by encrypt with this key.
	 */
	public String decrypt(String key, String text) throws Exception {
		byte[] inputBytes = Util.decodeBase64(text.getBytes("UTF-8"));

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 12 bytes are the IV; the rest is ciphertext and tag, which doFinal checks
		// before returning anything.
		cipher.init(Cipher.DECRYPT_MODE, getKey(key), new GCMParameterSpec(128, inputBytes, 0, IV_LENGTH));
		byte[] outputBytes = cipher.doFinal(inputBytes, IV_LENGTH, inputBytes.length - IV_LENGTH);
		return new String(outputBytes, "UTF-8");
	}
}
