/*
 * Holds the template lookup shared by the concrete builders. A template type chooses between
 * editor and tree templates, both for a schema's own location in SchemaInfo and for the
 * configurable default list files.
 */
package com.landarel.editor.templates;

import com.landarel.client.util.Config;
import com.landarel.client.util.Resources;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.util.templates.TemplateTransformerBuilder;

public abstract class IPTemplateTransformerBuilder extends TemplateTransformerBuilder
{
	/**
	 * Resolved once when the class loads, from Config properties with the given paths as
	 * fallbacks, and passed through Resources.correctFileName.
	 */
	protected static final String DEFAULT_TEMPLATES_FILE_NAME = Resources.correctFileName(Config.getProperty("template-list-file.editor", "config//templateList.xml"));
	protected static final String DEFAULT_TREE_TEMPLATES_FILE_NAME = Resources.correctFileName(Config.getProperty("template-list-file.tree", "config//tree-templateList.xml"));

	/**
	 * Only these two values are accepted; both lookup methods throw IllegalArgumentException for
	 * any other.
	 */
	public static final int EDITOR_TEMPLATE = 0;
	public static final int TREE_TEMPLATE = 1;

	protected static String getDefaultTemplateLocation(int templateType)
	{
		String result;
		if (templateType == EDITOR_TEMPLATE)
		{
			result = DEFAULT_TEMPLATES_FILE_NAME;
		}
		else if (templateType == TREE_TEMPLATE)
		{
			result = DEFAULT_TREE_TEMPLATES_FILE_NAME;
		}
		else
		{
			throw new IllegalArgumentException("Unknown templateType type: " + templateType);
		}
		return result;
	}

	protected static String getTemplateLocation(SchemaInfo si, int templateType)
	{
		String result;
		if (templateType == EDITOR_TEMPLATE)
		{
			// A null location here makes the builders fall back to the default file for the same
			// type.
			result = si.getFormatTemplateLocation();
		}
		else if (templateType == TREE_TEMPLATE)
		{
			result = si.getTreeTemplateLocation();
		}
		else
		{
			throw new IllegalArgumentException("Unknown templateType type: " + templateType);
		}
		return result;
	}
}
