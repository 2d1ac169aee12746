/*
 * List cell renderer that shows attribute values in the schema's translated form, drawing null or
 * blank values as a single space.
 */
package com.landarel.client.components.search;

import com.landarel.editor.model.AttributeSchema;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class AttrValueListCellRenderer extends DefaultListCellRenderer
{
	private final AttributeSchema attrSchema;

	public AttrValueListCellRenderer(AttributeSchema attrSchema)
	{
		this.attrSchema = attrSchema;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		String strValue = (String) value;
		// A single space instead of empty text keeps the blank cell at normal text height.
		if (strValue != null && strValue.trim().length() > 0)
		{
			setText(attrSchema.getTranslatedValue(strValue, false));
		}
		else
		{
			setText(" ");
		}
		return this;
	}
}
