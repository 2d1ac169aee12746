/*
 * A FileReader that remembers the File, descriptor or name it was opened from, so resetM can open
 * a fresh reader from the start. Only the field matching the constructor used is set. resetM
 * checks them in that order and throws IOException if none is set.
 */
package com.landarel.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * M-reader.
 */
public class MFileReader extends FileReader implements MReader
{
	protected FileDescriptor fd = null;
	protected File file = null;
	protected String fileName = null;


	public MFileReader(File file) throws FileNotFoundException {
		super(file);
		this.file = file;
	}

	public MFileReader(FileDescriptor fd) {
		super(fd);
		this.fd = fd;
	}

	public MFileReader(String fileName) throws FileNotFoundException {
		super(fileName);
		this.fileName = fileName;
	}


	/**
	 * Creates new reader from the file.
	 * @return M-reader
	 * @throws IOException
	 */
	public MReader resetM() throws IOException
	{
		if (file != null )
			return new MFileReader(file);
		if (fd != null )
			return new MFileReader(fd);
		if (fileName != null)
			return new MFileReader(fileName);
		throw new IOException("Nothing to reset!");
	}


}
