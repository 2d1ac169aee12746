/*
 * Extends the OK/Cancel dialog with an Apply button that records result 2 without closing the
 * dialog. The parent's prepare builds the button panel from getButtons, so the Apply button must
 * exist before that runs.
 */
package com.landarel.client.components;

import com.landarel.client.util.Inter;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;

public class OKCancelApplyDialog extends OKCancelDialog {

	public static final int MODAL_RESULT_APPLY = 2;

	protected JButton applyButton;

	public OKCancelApplyDialog(final Dialog owner, final String title,
			final boolean modal) {
		super(owner, title, modal);
	}

	public OKCancelApplyDialog(final Frame owner, final String title,
			final boolean modal) {
		super(owner, title, modal);
	}

	protected void prepare() {
		// Created ahead of super.prepare because the parent's createComponents calls getButtons,
		// which appends this field to the button panel.
		applyButton = new JButton(Inter.get("button.apply"));
		super.prepare();   // Prepare creates buttons.
	}

	protected void prepareListeners() {
		super.prepareListeners();
		applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				applyPressed();
			}
		});
	}

	protected AbstractButton[] getButtons() {
		final AbstractButton[] buttons = super.getButtons();
		// Copies the parent's buttons and appends Apply last, so [OK, Cancel] becomes [OK, Cancel,
		// Apply].
		final AbstractButton[] result = new AbstractButton[buttons.length + 1];
		for (int i = 0; i<buttons.length; i++) {
			result[i] = buttons[i];
		}
		result[result.length-1] = applyButton;
		return result;
	}

	protected void applyPressed() {
		// Unlike okPressed, this leaves the dialog open.
		modalResult = MODAL_RESULT_APPLY;
	}
}
