/*
 * Renders search operands in a list. Simple conditions appear as this default label with HTML
 * text, and advanced operands are handed to a separate AdvancedOperandRenderer.
 */
package com.landarel.client.components.search;

import com.landarel.client.util.view.OperandPresenter;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.Operand;
import com.landarel.search.OperandCondition;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class OperandCellRenderer
	extends DefaultListCellRenderer {

	private AdvancedOperandRenderer advancedOperandRenderer =
		new AdvancedOperandRenderer();

	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		if (value instanceof OperandCondition) {
			// Called first so the base renderer applies selection colours and focus state; its
			// text is then replaced by the HTML form of the condition.
			super.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);

			OperandCondition operand = (OperandCondition) value;
			setText(OperandPresenter.toHtmlString(operand));

			return this;
		}
		if (value instanceof AdvancedOperand) {
			return advancedOperandRenderer.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);
		}
			// Any other value type is rejected with its class name in the message.
			throw new IllegalArgumentException(
				"Unknown class of value: " + value.getClass().getName());
	}

	/**
	 * Only advanced operands are forwarded to the delegate; for other operands nothing is done
	 * here.
	 */
	public void remove(Operand operand) {
		if (operand instanceof AdvancedOperand) {
			advancedOperandRenderer.remove(operand);
		}
	}
}
