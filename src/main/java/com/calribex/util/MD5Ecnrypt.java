/*
 * Turns text into a 32-character lowercase hexadecimal MD5 digest; Tools.signorder signs orders
 * with it.
 */
package com.calribex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Ecnrypt {

	/** The lowercase hex MD5 of the text's UTF-8 bytes. */
	public static String EncodeMD5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a byte unsigned and zero-padded, so a byte of 10 becomes 0a and 16
				// bytes give 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
