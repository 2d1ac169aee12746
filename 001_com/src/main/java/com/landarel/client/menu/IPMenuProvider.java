package com.landarel.client.menu;

import com.landarel.client.util.Resources;

/**
 * This provider allows to get the favorites menu tree, backed by the
 * favorites resource file.
 */
public class IPMenuProvider extends XmlOpenFileMenuProvider {

	private static IPMenuProvider Instance;

	public static IPMenuProvider getInstance() {
		if (Instance == null)
			Instance = new IPMenuProvider();
		return Instance;
	}

	private IPMenuProvider() {
		super(Resources.getFileName(Resources.FAVORITES));
	}
}
