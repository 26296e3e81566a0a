/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a key and IV built from fixed
 * strings in the constructor. encrypt returns raw bytes, and bytesToHex turns them into lowercase
 * hex text.
 */
package com.pelmeria.smartorder.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加密登录帐号
 */
public class MCrypt {
	private static final String KEY = "pelmeriamobilsoc";
	private static final String IV = "mobilsocpelmeria";
	private Cipher cipher;
	private SecretKeySpec keyspec;
	private IvParameterSpec ivspec;

	public MCrypt() {
		keyspec = new SecretKeySpec(KEY.getBytes(), "AES");
		ivspec = new IvParameterSpec(IV.getBytes());
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] encrypt(String text) throws Exception {
		// Because the cipher is re-initialised with the same key and IV on each call, equal input
		// gives equal output.
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff", and %02x keeps
			// the leading zero, so 10 prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
