/*
 * Stores files by name inside one folder, which the constructor creates if it is absent, and
 * implements IFile for existence checks, reads, writes, deletes and renames. Each name is resolved
 * as the folder path plus the separator plus the name, so names are relative to that folder.
 */
package com.bralalin.util.file;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper implements IFile {

	/** 文件夹，主file参数 */
	private File folder;

	public FileHelper(String dirPath, String folderPath) {
		File mediaStorageDir = new File(dirPath, folderPath);
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		this.folder = mediaStorageDir;
	}

	@Override
	public boolean exsits(String fileName) {
		File file = readAsFile(fileName);
		return file.exists() ? true : false;
	}

	// 读取文件
	@Override
	public File readAsFile(String fileName) {
		return new File(folder.toString() + File.separator + fileName);
	}

	@Override
	public InputStream readAsInputStream(String fileName) throws IOException {
		// A missing file throws FileNotFoundException, which is a subclass of IOException.
		return new FileInputStream(readAsFile(fileName));
	}

	@Override
	public boolean writeTo(String fileName, InputStream is) {
		BufferedOutputStream out = null;
		try {
			File file = readAsFile(fileName);
			// FileOutputStream opens without append, so an existing file is overwritten.
			out = new BufferedOutputStream(new FileOutputStream(file));
			BufferedInputStream in = new BufferedInputStream(is);
			byte[] buffer = new byte[2048];
			int len = 0;
			// Copies in chunks of up to 2048 bytes and flushes after each one.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			out.flush();
			out.close();
			// True only after the whole stream is copied; either exception path logs the error and
			// returns false.
			return true;
		} catch (FileNotFoundException e) {
			Log.d("file", "not found" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("file", "io" + e.getMessage());
			e.printStackTrace();
			// On a read or write error, the partly written output is closed quietly, and the file
			// keeps the bytes already written.
			FileManager.closeQuietly(out);
		}
		return false;
	}

	@Override
	public boolean writeTo(String fileName, byte[] data) {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		return writeTo(fileName, is);
	}

	@Override
	public void delete(String fileName) {
		File file = readAsFile(fileName);
		file.delete();
	}

	@Override
	public void deleteAll() {
		// Only direct children are removed, since File.delete leaves a non-empty subfolder in
		// place; list returns null if the folder can't be read.
		String[] children = folder.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File file = new File(folder, children[i]);
				file.delete();
			}
		}
	}

	@Override
	public String getDirPath() {
		return folder.getAbsolutePath();
	}

	@Override
	public void rename(String fileName, String newFileName) {
		File file = readAsFile(fileName);
		file.renameTo(new File(getDirPath() + File.separator + newFileName));
	}
}
