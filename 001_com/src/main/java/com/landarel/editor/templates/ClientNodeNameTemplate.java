/*
 * Formats a node name for display: the first letter is upper-cased using the current tag locale,
 * and underscores become spaces.
 */
package com.landarel.editor.templates;

import com.landarel.client.util.Inter;
import com.landarel.util.templates.NodeNameTemplate;

import java.util.Locale;

public class ClientNodeNameTemplate extends NodeNameTemplate
{
	public static String formatNodeName(String name)
	{
		Locale locale = Inter.getInstance().getTagLocale();
		return firstLetterUpperCase(name, locale).replace('_', ' ');
	}
}
