/*
 * Single static helper that encrypts a string and returns Base64 text, or "" on any failure.
 */
package com.fenbera.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密：DES/CBC/PKCS5Padding，密钥与向量为 key 的 UTF-8 字节（不足 8 位补 0，多则截取），结果为 Base64
 */
public class DesTools {

	public static String doDes(String key, String text) {
		try {
			byte[] keyBytes = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(keyBytes));
			// PKCS5 padding always adds 1 to 8 bytes, so an 8-byte input encrypts to 16 bytes,
			// which is 24 Base64 characters.
			byte[] data = cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the result on one line with no trailing newline.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
