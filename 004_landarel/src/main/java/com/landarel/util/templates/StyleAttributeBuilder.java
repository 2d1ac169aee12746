/*
 * Looks up a style string in the styleAttribute.properties classpath resource, using the node's
 * attribute_style value as the key, and writes it as an opening font tag. The properties file is
 * loaded again on every lookup.
 */
package com.landarel.util.templates;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The class allows to get a value for style attribute of a word.
 * 
 */
public class StyleAttributeBuilder {

	private static String getStyleProperty(String key) throws IOException {
		if (key == null) {
			return null;
		} else {
			// The Class object is used to open the resource from the classpath root.
			InputStream in = StyleAttributeBuilder.class.getResourceAsStream("/styleAttribute.properties");
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			String result = (String) properties.get(key);
			// A missing key prints a stack trace as a diagnostic and still returns null.
			if (result == null)
				new Exception().printStackTrace();
			return result;
		}
	}

	/**
	 * Returns false and appends nothing when the key has no property or reading fails; otherwise
	 * writes <font style=X> with the property inserted as is and returns true.
	 */
	public static boolean print(StringBuffer str, FlowContext context) {
		try {
			String property = getStyleProperty(context.getAttributeValue("attribute_style"));
			if (property == null)
				return false;
			str.append("<font style=" + property + ">");
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
