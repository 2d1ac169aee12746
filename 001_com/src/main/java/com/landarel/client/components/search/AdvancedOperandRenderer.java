/*
 * Renders each AdvancedOperand in a list as a panel. The panel holds one "Return:" line with the
 * tag name and tag path, then one numbered line per condition, built by
 * toString(OperandCondition). Panels are cached per value and only recoloured and re-bordered on
 * each call; remove drops a cached panel so the next render rebuilds it.
 */
package com.landarel.client.components.search;

import com.landarel.client.util.view.OperandPresenter;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.Operand;
import com.landarel.search.OperandCondition;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class AdvancedOperandRenderer implements ListCellRenderer
{
	protected static final Border EMPTY_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	protected static final Border FOCUS_BORDER = UIManager.getBorder("List.focusCellHighlightBorder");

	/**
	 * Builds its parts separated by ", ": the tag name with path and attribute details, then
	 * keywords, then dates in brackets. The tag path and attribute details only appear when a tag
	 * name is present. Example: tag "item", no path, any attributes, an empty attribute list and
	 * keywords "foo" give "Tag: item, Any attributes, Keywords: foo".
	 */
	private static String toString(OperandCondition condition)
	{
		StringBuffer text = new StringBuffer();
		boolean isNotFirst = false;

		if ((condition.getTagName() != null) && (condition.getTagName().length() != 0))
		{
			text.append("Tag: ");
			text.append(condition.getTagName());
			isNotFirst = true;

			if ((condition.getTagPath() != null) && (condition.getTagPath().size() != 0))
			{
				text.append(" ");
				text.append(condition.getTagPath());
			}

			if (condition.isAnyAttributes())
			{
				text.append(", Any attributes");
			}
			if (condition.getAttributes().size() != 0)
			{
				text.append(", Attributes: ");
				text.append(condition.getAttributes());
			}
		}

		if ((condition.getKeywords() != null) && (condition.getKeywords().length() != 0))
		{
			if (isNotFirst)
			{
				text.append(", ");
			}

			text.append("Keywords: ");
			text.append(condition.getKeywords());
			isNotFirst = true;
		}

		if ((condition.getDateList() != null) && (condition.getDateList().size() != 0))
		{
			if (isNotFirst)
			{
				text.append(", ");
			}

			text.append("Dates: [");

			// Each date is formatted by OperandPresenter and separated by ", " inside the
			// brackets.
			StringBuffer dateText = new StringBuffer();
			if (condition.getDateList().size() > 0)
			{
				for (int i = 0; i < condition.getDateList().size(); i++)
				{
					Object dateOperand = condition.getDateList().get(i);

					if (i != 0)
					{
						dateText.append(", ");
					}

					dateText.append(OperandPresenter.dateToString(dateOperand));
				}
			}

			text.append(dateText.toString() + "]");
			isNotFirst = true;
		}

		return text.toString();
	}

	/**
	 * Keyed by the list value in a HashMap, so values that are equal share one panel.
	 */
	private Map rendererMap = new HashMap();

	private JPanel createPanel(Object value)
	{
		JPanel panel = new JPanel()
		{
			// Capping the maximum at the preferred size stops the panel from being stretched by
			// layouts that honour maximum size.
			public Dimension getMaximumSize()
			{
				return this.getPreferredSize();
			}
		};

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Values that are not an AdvancedOperand get an empty panel.
		if (value instanceof AdvancedOperand)
		{
			AdvancedOperand operand = (AdvancedOperand) value;

			Box panelLine = Box.createHorizontalBox();
			panelLine.add(new JLabel("Return:"));
			panelLine.add(Box.createHorizontalStrut(5));
			panelLine.add(new JLabel(operand.getTagName() + " " + operand.getTagPath().toString()));
			panelLine.add(Box.createHorizontalGlue());
			panel.add(panelLine);

			List operandList = operand.getOperandList();
			for (int i = 0; i < operandList.size(); i++)
			{
				OperandCondition condition = (OperandCondition) operandList.get(i);

				panelLine = Box.createHorizontalBox();
				panelLine.add(Box.createHorizontalStrut(5));
				// Conditions are numbered from 1 in list order.
				panelLine.add(new JLabel("Condition " + (i + 1) + "."));
				panelLine.add(Box.createHorizontalStrut(5));
				panelLine.add(new JLabel(toString(condition)));
				panelLine.add(Box.createHorizontalGlue());

				panel.add(Box.createVerticalStrut(5));
				panel.add(panelLine);
			}
		}

		return panel;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// A cached panel is reused as is, so later changes to the operand do not show until remove
		// drops the entry.
		JPanel panel = (JPanel) rendererMap.get(value);

		if (panel == null)
		{
			panel = createPanel(value);
			rendererMap.put(value, panel);
		}

		if (isSelected)
		{
			panel.setBackground(list.getSelectionBackground());
			panel.setForeground(list.getSelectionForeground());
		}
		else
		{
			panel.setBackground(list.getBackground());
			panel.setForeground(list.getForeground());
		}

		panel.setBorder((cellHasFocus) ? FOCUS_BORDER : EMPTY_FOCUS_BORDER);

		return panel;
	}

	public void remove(Operand operand)
	{
		rendererMap.remove(operand);
	}
}
