package com.landarel.client.util.serverside;

import java.net.URL;
import java.net.URLConnection;

/**
 * Abstract base class for connection to the server.
 */
public abstract class IPServerConnection extends URLConnection {
	/**
	 * Creates URL for iPad according to common entity naming schema.
	 * @return string representation of URL
	 */
	public static String generateUrl(long id, String entityName) {
		return "ipad:///" + entityName + "?id=" + id;
	}
	
	/**
	 * Returns type of iPad entity. It is provided for instance of <code>Dir</code>
	 * class to recognize it was a directory or document (the can have the same
	 * identifier).
	 */
	public static String getType(String resourceQuery) {
		int index = resourceQuery.lastIndexOf('/');
		int queryStart = resourceQuery.indexOf('?');
		if (index >= 0 && queryStart > 0 && queryStart > index) {
			return resourceQuery.substring(index + 1, queryStart);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Returns <code>true</code> of URL is belongs to iPad entity.
	 * 
	 * @param url
	 *            URL
	 */
	public static boolean isIpadProtocol(String url) {
		return url.startsWith("ipad:/");
	}
	
	/**
	 * Tries to parse identifier from URL, the identifier is doesn't extract
	 * properly <code>null</code> is returned
	 * @return identifier
	 */
	public static Long parseIdentifier(String resourceParams) {
		Long result = null;
		
		int index = resourceParams.indexOf('=');
		if (index != -1) {
			String idString = resourceParams.substring(index + 1);
			try {
				result = new Long(Long.parseLong(idString));
			} catch (NumberFormatException ex) {
			}
		}
		return result;
	}
	
	/**
	 * Tries to parse identifier from URL, the identifier is doesn't extract
	 * properly <code>null</code> is returned
	 * @return identifier
	 */
	public static Long parseIdentifier(URL resourceUrl) {
		String query = resourceUrl.getQuery();
		return query != null ? IPServerConnection.parseIdentifier(query) : null;
	}
	
	protected Long identifier;

	public IPServerConnection(URL url) {
		super(url);
		this.identifier = parseIdentifier(url);
	}
	
	/**
	 * Template method. Returns name of entity for which this connection class is
	 * implemented.
	 */
	public abstract String getEntityName();
	
	/**
	 * Generates URL with given id and entity <code>entityName</code>
	 *
	 * @return string representation
	 */
	public String generateUrl(long id) {
		return "ipad:///" + getEntityName() + "?id=" + id;
	}
	
}
