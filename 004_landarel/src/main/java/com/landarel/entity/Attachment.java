package com.landarel.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.builder.ToStringBuilder;

//////////////////////
/** <p>Attachment records from the attachment table.</p>
 */
public class Attachment extends AbstractFileEntity
{
	private static final int CONTENT_BUFFER_SIZE = 50*1024;
	
	public static final int MAX_NAME_SIZE = 255;
	private static final long serialVersionUID = 7086053664494600101L;
	private transient byte[] contentBlock = new byte[CONTENT_BUFFER_SIZE];

	private transient InputStream dataSource;
	private Long documentId;
	private transient boolean endOfContent;
	private String type;
	
	protected transient String fileName;

	//////////////////////
	/** <p>Constructor.</p>
	 */
	public Attachment()
	{
		this((File)null);
	}

	//////////////////////
	/** <p>Constructor.</p>
		@param src
	 */
	public Attachment(Attachment src)
	{
		this(src.getFilePath());
		setDocumentId(src.getDocumentId());
		setId(src.getId());
		setName(src.getName());
		setUserId(src.getUserId());
		setType(src.getType());
	}

	//////////////////////
	/** <p>Constructor.</p>
		@param file
	 */
	public Attachment(File file)
	{
		if (null != file)
		{
			fileName = file.getAbsolutePath();
			name = file.getName();
		}
	}

	//////////////////////
	/** <p>Constructor.</p>
		@param path
	 */
	public Attachment(String path)
	{
		this.fileName = path;
	}
	
	/**
	 * Open a stream on the file of the attachment.
	 * @return InputStream
	 * @throws IOException
	 */
	protected InputStream createInputStream() throws IOException {

		return new FileInputStream(this.getFilePath());
	}
	
	//////////////////////
	/** <p>Get the identifier of the document from which the attachment is taken.</p>
		@return Long
	 */
	public Long getDocumentId()
	{
		return documentId;
	}

	public String getFilePath() {
		return this.fileName;
	}

	//////////////////////
	/** <p>Get the maximum length of the name of the attachment.</p>
		@return int
	 */
	protected int getMaxNameLen()
	{
		return MAX_NAME_SIZE;
	}

	//////////////////////
	/** <p>Not supported for attachments.</p>
		@return Dir
	 */
	public Dir getParentDir()
	{
		throw new UnsupportedOperationException();
	}

	//////////////////////
	/** <p>Not supported for attachments.</p>
		@return Long
	 */
	public Long getParentDirId()
	{
		throw new UnsupportedOperationException();
	}

	//////////////////////
	/** <p>Get the MIME type of the attachment.</p>
		@return String	
	 */
	public String getType()
	{
		return type;
	}

	//////////////////////
	/** <p>Is this at the end of the content?</p>
		@return boolean
	 */
	public boolean isEndOfContent()
	{
		return endOfContent;
	}

	//////////////////////
	/** <p>Read the first part of the content.</p>
		<p>Reading the first part connects to the source of the content.
		This means that if you call this method while you are still reading from the previous source,
		then you will not get the continuation of content from the new source connection.</p>
		@return byte[]
	 */
	public byte[] readFirstContentBlock() throws IOException
	{
		if (null != dataSource)
			dataSource.close();

		dataSource = createInputStream();
		endOfContent = false;
		return readNextContentBlock();
	}

	//////////////////////
	/** <p>Read the next part of the content.</p>
		@return byte[]	
	 */
	public byte[] readNextContentBlock() throws IOException
	{
		if (null == dataSource && endOfContent)
			return null;
		if (null == dataSource)
			throw new IllegalStateException("readNextContentBlock called without readFirstContentBlock. Thread name is " + Thread.currentThread().getName());

		int bytesRead = dataSource.read(contentBlock);
		while (bytesRead > 0 && bytesRead < CONTENT_BUFFER_SIZE)
		{
			int more = dataSource.read(contentBlock, bytesRead, CONTENT_BUFFER_SIZE - bytesRead);
			if (-1 == more)
				break;
			bytesRead += more;
		}
		endOfContent = (bytesRead<CONTENT_BUFFER_SIZE);
		if (endOfContent)
		{
			dataSource.close();
			dataSource = null;
		}
		if (-1 == bytesRead)
			return null;
		if (bytesRead < CONTENT_BUFFER_SIZE)
		{
			byte [] ret = new byte[bytesRead];
			System.arraycopy(contentBlock,0,ret,0,bytesRead);
			return ret;
		}
		return contentBlock;
	}

	//////////////////////
	/** <p>Set the identifier of the document from which the attachment is taken.</p>
		@param val
	 */
	public void setDocumentId(Long val)
	{
		this.documentId = val;
	}

	//////////////////////
	/** <p>Not supported for attachments.</p>
		@param val
	 */
	public void setParentDir(Dir val)
	{
		throw new UnsupportedOperationException();
	}

	//////////////////////
	/** <p>Not supported for attachments.</p>
		@param val
	 */
	public void setParentDirId(Long val)
	{
		throw new UnsupportedOperationException();
	}

	//////////////////////
	/** <p>Set the MIME type for the attachment.</p>
		@param val
	 */
	public void setType(String val)
	{
		this.type = val;
	}

	//////////////////////
	/** <p>Return a string representation of the attachment.</p>
		@return String
	 */
	public String toString()
	{
		return new ToStringBuilder(this).append("id",getId())
				.append("documentId",getDocumentId()).append("type",getType())
				.append("name",getName()).toString();
	}
}
