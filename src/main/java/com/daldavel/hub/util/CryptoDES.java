/*
 * Encrypts and decrypts strings with DES or Triple DES in ECB mode with PKCS5 padding, and carries
 * the ciphertext as Base64 text. Each public method picks the algorithm from the isTripleDES flag,
 * builds the key from the raw key string through getDESKey, and finishes in one doFinal call.
 * Decryption needs the same key string and flag that encryption used.
 */
package com.daldavel.hub.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class CryptoDES{

	private Key getDESKey(String key, boolean isTripleDES) throws Exception{
		
		if(isTripleDES)
			return getTripleDESKey(key);
		else
			return getSingleDESKey(key);
	}

	private Key getSingleDESKey(String temp_K) throws Exception {
		try {
			// The key string's bytes are taken in the platform default charset. DESKeySpec uses
			// only the first 8 bytes and throws if there are fewer.
			DESKeySpec keySpec = new DESKeySpec(temp_K.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key key = keyFactory.generateSecret(keySpec);

			return key;
		} catch (Exception e) {
			throw e;
		}
	}
	
	private Key getTripleDESKey(String temp_K) throws Exception {
		DESedeKeySpec keySpec;
		try {
			// DESedeKeySpec needs at least 24 bytes and uses the first 24.
			keySpec = new DESedeKeySpec(temp_K.getBytes());
		
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			Key key = keyFactory.generateSecret(keySpec);
			return key;

		} catch (Exception e) {
			throw e;
		}
	}

	public String encryptDES(String temp_K, String ID, boolean isTripleDES) throws Exception {
		// Null or empty input returns an empty string and never checks the key.
		if (ID == null || ID.length() == 0)
			return "";

		Cipher cipher;
		try {
			cipher = Cipher.getInstance(isTripleDES ? "DESede/ECB/PKCS5Padding" : "DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getDESKey(temp_K, isTripleDES));
			byte[] inputBytes1 = ID.getBytes("UTF8");

			byte[] outputBytes1 = cipher.doFinal(inputBytes1);

			String outputStr1 = new String(Util.encodeBase64(outputBytes1),"UTF8");

			return outputStr1;

		} catch (Exception e) {
			throw e;
		}
	}

	public String decryptDES(String temp_K, String codedID, boolean isTripleDES) throws Exception {

		if (codedID == null || codedID.length() == 0)
			return "";

		Cipher cipher;
		try {
			cipher = Cipher.getInstance(isTripleDES ? "DESede/ECB/PKCS5Padding" : "DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getDESKey(temp_K, isTripleDES));

			// This reverses encryptDES: the Base64 text becomes ciphertext, which is decrypted and
			// read as UTF-8. A wrong key or flag usually fails the padding check in doFinal.
			byte[] inputBytes1 = Util.decodeBase64(codedID.getBytes("UTF8"));

			byte[] outputBytes2 = cipher.doFinal(inputBytes1);

			String strResult = new String(outputBytes2, "UTF8");
			return strResult;
		} catch (Exception e) {
			throw e;
		}
	}

}
