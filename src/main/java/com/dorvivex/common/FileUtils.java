/*
 * Reads and writes small text files in UTF-8. One method tests whether a path exists, one reads a
 * whole file into a string, and one writes a JSON object's text into a named file under
 * Constants.CACHE_DIR, creating that directory first. Both I/O methods catch IOException, print
 * its trace and close their stream in a finally block.
 */
package com.dorvivex.common;

import com.dorvivex.safehero.Constants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 缓存文件读写。缓存文件放在Constants.CACHE_DIR下，编码UTF-8。
 */
public class FileUtils {

	/**
	 * 文件是否存在
	 */
	public static boolean checkFilePathExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 按行读出整个文件，出错时返回""
	 */
	public static String readFileByLines(String path) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
					Constants.CHARSET_UTF8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a '\n', so a file holding "a\nb" with no
				// final newline comes back as "a\nb\n".
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an I/O error the lines read before it are still returned; a path that cannot be
		// opened gives an empty string.
		return sb.toString();
	}

	/**
	 * 把数据保存到缓存目录下的fileName文件
	 * 
	 * @return 是否保存成功
	 */
	public static boolean saveDataToFile(String fileName, JSONObject data) {
		File dir = new File(Constants.CACHE_DIR);
		// If the directory is missing and cannot be created, false is returned before any file is
		// opened.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		Writer writer = null;
		try {
			// FileOutputStream opens without append, so any earlier content of the file is
			// replaced.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)),
					Constants.CHARSET_UTF8);
			writer.write(data.toString());
			// The finally block still runs after this return and closes the writer; an IOException
			// from close is only printed and leaves the result true.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
