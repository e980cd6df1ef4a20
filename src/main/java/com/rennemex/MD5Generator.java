/*
 * Produces lowercase hex digests of text: MD5 and SHA1 both encode the text as UTF-8, hash it with
 * the named MessageDigest algorithm, and write each hash byte as two hex digits.
 */
package com.rennemex;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for passwords and request checksums, as lowercase hex.
 * Checksum = MD5(SHA1(fields joined by "|")).
 */
public class MD5Generator {

	public String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return digest("MD5", text);
	}

	public String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return digest("SHA-1", text);
	}

	private String digest(String algorithm, String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			// The %02x pads small bytes, so 0x0a gives "0a", and a negative byte such as -1 gives
			// "ff", so the hex string is always twice the hash length.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
