package com.bralalin.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files addressed by name inside one folder.
 */
public interface IFile {

	boolean exsits(String fileName);

	/**
	 * The file of that name in the folder, whether it exists or not.
	 */
	File readAsFile(String fileName);

	InputStream readAsInputStream(String fileName) throws IOException;

	/**
	 * True once all of the data is in the file; false when it could not be written.
	 */
	boolean writeTo(String fileName, InputStream is);

	boolean writeTo(String fileName, byte[] data);

	void delete(String fileName);

	/**
	 * Deletes the files directly inside the folder.
	 */
	void deleteAll();

	String getDirPath();

	void rename(String fileName, String newFileName);
}
