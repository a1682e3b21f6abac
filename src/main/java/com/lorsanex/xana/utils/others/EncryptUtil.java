/*
 * Declares a string encryption contract whose encoder and decoder overloads take a default key, an
 * explicit Key, or a seed string; getKey and getHexKey turn a seed into a Key.
 */
package com.lorsanex.xana.utils.others;

import java.security.Key;

public interface EncryptUtil {
	public static String private_key = "YOUR_PRIVATE_KEY";
	public String encoder(String encryptString);
	public String encoder(String encryptString, Key key);
	public String encoder(String encryptString, String seed);
	public Key getKey(String keySeed);
	public Key getHexKey(String keySeed);
	public String decoder(String bytesToDecryptString);
	public String decoder(String bytesToDecryptString, String keySeed);
	public String decoder(String bytesToDecryptString, Key key);
}
