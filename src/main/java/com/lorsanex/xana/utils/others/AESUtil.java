/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64. The key is a passed Key, a seed hashed by getKey, a hex string parsed by
 * getHexKey, or private_key for the one-argument overloads. Every cipher failure is caught and
 * returned as null, so callers must check for null.
 */
package com.lorsanex.xana.utils.others;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，密文用 Base64 表示
 */
public class AESUtil implements EncryptUtil {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	@Override
	public String encoder(String encryptString) {
		return encoder(encryptString, private_key);
	}

	@Override
	public String encoder(String encryptString, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(encryptString.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line with no newlines.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String encoder(String encryptString, String seed) {
		// If getKey returns null, cipher.init fails and this returns null too.
		return encoder(encryptString, getKey(seed));
	}

	/**
	 * 由种子得到 128 位密钥：取种子 SHA-256 摘要的前 16 字节
	 */
	@Override
	public Key getKey(String keySeed) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keySeed.getBytes("UTF-8"));
			byte[] key = new byte[16];
			// Truncating the 32-byte SHA-256 digest to 16 bytes gives an AES-128 key, and the same
			// seed always yields the same key.
			System.arraycopy(digest, 0, key, 0, key.length);
			return new SecretKeySpec(key, ALGORITHM);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 十六进制写出的密钥
	 */
	@Override
	public Key getHexKey(String keySeed) {
		// Two hex digits per byte, so a 32-digit string gives a 16-byte key. An odd trailing digit
		// is dropped and non-hex digits throw NumberFormatException. A key that is not 16, 24 or
		// 32 bytes fails later in Cipher.init.
		byte[] key = new byte[keySeed.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(keySeed.substring(i * 2, i * 2 + 2), 16);
		}
		return new SecretKeySpec(key, ALGORITHM);
	}

	@Override
	public String decoder(String bytesToDecryptString) {
		return decoder(bytesToDecryptString, private_key);
	}

	@Override
	public String decoder(String bytesToDecryptString, String keySeed) {
		return decoder(bytesToDecryptString, getKey(keySeed));
	}

	@Override
	public String decoder(String bytesToDecryptString, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// DEFAULT decoding accepts wrapped or unwrapped Base64; a wrong key usually fails the
			// padding check and so yields null.
			byte[] bytes = cipher.doFinal(Base64.decode(bytesToDecryptString, Base64.DEFAULT));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
