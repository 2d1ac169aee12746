package com.landarel.client.util.serverside;

import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represent an attachment part of iPad application.
 */
public class AttachmentURLConnection extends IPServerConnection {
	public static final String ENTITY_NAME = "attach";
	
	/**
	 * Generates URL which points to an attachment with given id.
	 */
	public static String generateAttachmentUrl(long id) {
		return "ipad:///" + ENTITY_NAME + "?id=" + id;
	}
	
	/**
	 * Returns <code>true</code> if the given URL represents server link to
	 * some attachment.
	 */
	public static boolean isAttachment(String attachmentURL) {
		try {
			URL url = new URL(attachmentURL);
			return (url.getProtocol().equals("ipad") && url.getPath().endsWith(ENTITY_NAME)) ||
				/* this is dirty hack
				 * this string means that the given url is url for cache of a document
				 * this url may referer to document as to attachment
				 */
				url.getPath().indexOf("ipad/doc/cache") != -1;
		} catch (MalformedURLException ex) {
			LogUtils.log(ex);
			return false;
		}
	}
	
	/**
	 * Initializes new instance of URL connection
	 */
	public AttachmentURLConnection(URL url) {
		super(url);
	}


	/**
	 * @see java.net.URLConnection#connect()
	 */
    public void connect() throws IOException {
        connected = true;
	}


	/**
	 * @see com.landarel.client.util.serverside.IPServerConnection#getEntityName()
	 */
	public String getEntityName() {
		return ENTITY_NAME;
	}


	/**
	 * @see java.net.URLConnection#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		File attachmentFile = AttachmentLoader.getInstance().loadAndStoreResource(url.toString());
		return new FileInputStream(attachmentFile);
	}

}
