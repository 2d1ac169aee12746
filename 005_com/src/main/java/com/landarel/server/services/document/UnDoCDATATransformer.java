/*
 * Removes CDATA open and close markers from an XML string, keeping the enclosed text, and
 * HTML-encodes the result.
 */
package com.landarel.server.services.document;

import com.landarel.util.HTMLNormalizer;

public class UnDoCDATATransformer {

	/**
	 * Removes CDATA markers and HTML-encodes the result.
	 *
	 * @param xmlWithCDATA
	 * @return String
	 */
	public String transform(String xmlWithCDATA) {
		String openCDATAStr = "<![CDATA[";
		String closeCDATAStr = "]]>";

		StringBuffer buf = new StringBuffer(xmlWithCDATA);
		// Scans backwards, pairing each opening marker with the first closing one after it. The
		// close is removed first so foundIndex stays valid. Example: a<![CDATA[x]]>b becomes axb.
		for (int index = buf.length() - 1; index >= 0;) {
			int foundIndex = buf.lastIndexOf(openCDATAStr, index);
			index = foundIndex - 1;
			if (foundIndex == -1) {
				break;
			}

			int indexCloseBrace = buf.indexOf(closeCDATAStr, foundIndex);
			if (indexCloseBrace == -1) {
				throw new RuntimeException("can not find close CDATA brace");
			}

			buf.replace(indexCloseBrace, indexCloseBrace + closeCDATAStr.length(), "");
			buf.replace(foundIndex, foundIndex + openCDATAStr.length(), "");
		}
		return HTMLNormalizer.encodeString(buf.toString());
	}
}
