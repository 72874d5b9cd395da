/*
 * Stores and checks a gesture pattern string by writing only the SHA-1 digest of its UTF-8 bytes
 * to a file in the app's files directory. saveLockPattern overwrites that file, or deletes it for
 * a null or empty pattern. checkPattern reads the whole file back and compares it byte by byte
 * with the digest of the given pattern. A missing or zero-length file counts as no pattern, and
 * then every check passes.
 */
package com.dorvivex.safehero.view;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 手势密码的保存与校验。手势用格子序号按划过的顺序组成的字符串表示，
 * 九宫格从左上角起按行编号 0-8，如 "0125" 表示 0→1→2→5。
 * 只保存手势的 SHA-1 摘要，存在应用私有目录的 gesture.key 文件里。
 */
public class LockPatternUtils {

	private static final String LOCK_PATTERN_FILE = "gesture.key";

	private File patternFile;

	public LockPatternUtils(Context context) {
		patternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	/**
	 * 是否已经设置了手势密码
	 */
	public boolean savedPatternExists() {
		return patternFile.exists() && patternFile.length() > 0;
	}

	/**
	 * 保存手势密码，pattern 为 null 或空时清除
	 */
	public void saveLockPattern(String pattern) {
		if (pattern == null || pattern.length() == 0) {
			clearLock();
			return;
		}
		FileOutputStream out = null;
		try {
			// Opening without append replaces the old digest, so after a successful write the file
			// holds one 20-byte digest.
			out = new FileOutputStream(patternFile);
			out.write(patternToHash(pattern));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 校验手势是否与保存的一致，没有保存手势时返回 true
	 */
	public boolean checkPattern(String pattern) {
		if (!savedPatternExists()) {
			return true;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(patternFile);
			byte[] stored = new byte[(int) patternFile.length()];
			int read = 0;
			// Loops because one read may return fewer bytes than asked; a negative count means end
			// of file.
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// A null pattern never matches a saved one; an I/O error also returns false.
			return pattern != null && Arrays.equals(stored, patternToHash(pattern));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清除手势密码
	 */
	public void clearLock() {
		if (patternFile.exists()) {
			patternFile.delete();
		}
	}

	private static byte[] patternToHash(String pattern) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return md.digest(pattern.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 and UTF-8 are required on every Java platform, so these failures are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
