package com.bralalin.util.file;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * App files under one root path. Text caches and images live in its "data" folder.
 */
public class FileManager {

	static final String DATA_FOLDER = "data";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private FileHelper dataFileHelper;

	public FileManager(String rootPath) {
		dataFileHelper = new FileHelper(rootPath, DATA_FOLDER);
	}

	public FileHelper getDataFileHelper() {
		return dataFileHelper;
	}

	/**
	 * The UTF-8 text of a data file, or null when it is missing or cannot be read.
	 */
	public String readStringFromFile(String fileName) {
		if (!dataFileHelper.exsits(fileName)) {
			return null;
		}
		InputStream is = null;
		try {
			is = dataFileHelper.readAsInputStream(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), UTF_8);
		} catch (IOException e) {
			Log.d("file", "io" + e.getMessage());
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * Replaces the data file with the UTF-8 text.
	 */
	public void writeStringToFile(String fileName, String text) {
		dataFileHelper.writeTo(fileName, text.getBytes(UTF_8));
	}

	/**
	 * Writes the bitmap as a JPEG data file and returns its absolute path, or null for no bitmap
	 * or a failed write.
	 */
	public String saveImage(String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (!dataFileHelper.writeTo(fileName, out.toByteArray())) {
			return null;
		}
		return dataFileHelper.readAsFile(fileName).getAbsolutePath();
	}

	/**
	 * Copies a file, creating the target's folder when missing. Failures are logged only.
	 */
	public static void copyFile(String fromPath, String toPath) {
		File target = new File(toPath);
		FileHelper targetHelper = new FileHelper(target.getParent(), "");
		InputStream is = null;
		try {
			is = new FileInputStream(fromPath);
			targetHelper.writeTo(target.getName(), is);
		} catch (IOException e) {
			Log.d("file", "copy failed" + e.getMessage());
		} finally {
			closeQuietly(is);
		}
	}

	static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
