/*
 * Loads the ordered and unordered list styles for the format toolbar from an XML configuration
 * file whose root element must be Lists. The single instance is created on the first getInstance
 * call, and its constructor parses the file once. The getters then return the arrays built by the
 * two read methods.
 */
package com.landarel.client.editor;

import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Resources;

import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ListManager {

	private static ListManager Instance;

	private Object[] orderedListDescriptions;

	private Object[] orderedListParameters;

	private Object[] unorderedListImagePaths;

	public static ListManager getInstance() {
		if (Instance == null) {
			Instance = new ListManager();
		}
		return Instance;
	}

	/** Builder for XML parsing */
	private SAXBuilder xmlBuilder = new SAXBuilder();

	/**
	 * Any failure opening or parsing the file, or a wrong root name, is logged and leaves all
	 * three arrays null. The reader is closed in either case.
	 */
	protected ListManager() {

		// do not resolve external entities
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		String orderedResourceName = Resources.getFileName(Resources.LIST_CONFIG);

		Element root;
		FileReader reader = null;
		try {
			reader = new FileReader(orderedResourceName);
			root = xmlBuilder.build(reader)
				.getRootElement();

			if (!root.getName().equals("Lists")) {
				throw new IllegalArgumentException(root.getName());
			}
		} catch (Exception ex) {
			// Missing or invalid list configuration.
			LogUtils.log(ex);
			return;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					LogUtils.log(ex);
				}
			}
		}

		// Each section is optional, and an absent section leaves its arrays null.
		Element orderedRoot = root.getChild("OrderedLists");
		if (orderedRoot != null) {
			readOrderedListsConfig(orderedRoot);
		}

		Element unorderedRoot = root.getChild("UnorderedLists");
		if (unorderedRoot != null) {
			readUnorderedListsConfig(unorderedRoot);
		}
	}

	public Object[] getOrderedListDescriptions() {
		return orderedListDescriptions;
	}

	public Object[] getOrderedListParameters() {
		return orderedListParameters;
	}

	public Object[] getUnorderedListImagePaths() {
		return unorderedListImagePaths;
	}


	/**
	 * Builds two parallel arrays from the List children, so the style and the description at the
	 * same index describe one entry. Children with other names are skipped, and a missing
	 * attribute is stored as null.
	 */
	private void readOrderedListsConfig(Element root) {

		List items = root.getChildren();
		List<String> paramList = new ArrayList<String>(items.size());
		List<String> descList = new ArrayList<String>(items.size());

		for (int i = 0; i < items.size(); i++) {
			Element el = (Element) items.get(i);

			if (el.getName().equals("List")) {

				paramList.add(el.getAttributeValue("style"));
				descList.add(el.getAttributeValue("desc"));

			}
		}

		this.orderedListParameters = paramList.toArray();
		this.orderedListDescriptions = descList.toArray();
	}

	/**
	 * Each List child's img attribute is parsed as a URL. Malformed values are logged and dropped,
	 * so the resulting array can be shorter than the number of List entries.
	 */
	private void readUnorderedListsConfig(Element root) {

		List items = root.getChildren();

		List<URL> paramList = new ArrayList<URL>(items.size());

		for (int i = 0; i < items.size(); i++) {

			Element el = (Element) items.get(i);

			if (el.getName().equals("List")) {

				try {

					URL imagePath = new URL(el.getAttributeValue("img"));

					paramList.add(imagePath);

				} catch (MalformedURLException ex) {
					LogUtils.log(ex);
				}
			}
		}

		this.unorderedListImagePaths = paramList.toArray();
	}
}
