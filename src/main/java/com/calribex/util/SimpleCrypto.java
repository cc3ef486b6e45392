/*
 * Decrypts data that the SDK stored with Triple DES in ECB mode.
 */
package com.calribex.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Reads what the older SDK saved 3DES-encrypted (its password in prefs yxq_xmw_info). */
public class SimpleCrypto {

	/** The SDK's fixed 3DES key: 24 bytes. */
	public static final String KEY = "CalribexSdkDesedeKey2024";

	/**
	 * Input must be whole 8-byte blocks. A wrong key or damaged data fails in doFinal, usually as
	 * BadPaddingException, which the broad throws passes on.
	 */
	public static byte[] des3DecodeECB(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
		return cipher.doFinal(data);
	}
}
