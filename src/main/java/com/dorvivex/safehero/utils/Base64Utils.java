/*
 * Reads the whole file at the given path into memory in 4 KB chunks and returns it as one Base64
 * string with no line breaks; the stream is closed even when reading throws.
 */
package com.dorvivex.safehero.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件转Base64字符串（不换行），用于上传语音文件
 */
public class Base64Utils {

	public static String encodeBase64File(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
