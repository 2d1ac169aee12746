package com.landarel.client.components;

import com.landarel.components.ClosableDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Common dialog with OK and Cancel buttons.
 */
public class OKCancelDialog extends ClosableDialog implements LayoutConstants {

	public static final int MODAL_RESULT_OK = 1;

	public static JPanel createButtonsPanel(final AbstractButton[] buttons) {
		final JPanel panel = new JPanel(getButtonLayout());  // Based on current OS

		if (SystemUtils.IS_OS_MAC) {
			panel.add(new JPanel());
			for (int i = buttons.length - 1; i >= 0; i--) {
				panel.add(buttons[i]);
			}
			return panel;
		} else {
			for (int i = 0; i < buttons.length; i++) {
				panel.add(buttons[i]);
			}
			return panel;
		}
	}

	/**
	 * Based on current OS returns buttons layout manager.
	 *
	 * @return right-aligned layout on Mac OS, default centered layout elsewhere.
	 */
	private static LayoutManager getButtonLayout() {

		if (SystemUtils.IS_OS_MAC) {
			return new FlowLayout(FlowLayout.RIGHT);
		} else {
			return new FlowLayout();
		}
	}

	protected JButton cancelButton;

	protected JPanel buttonPanel;

	protected JComponent mainPanel;

	public JButton okButton;

	public OKCancelDialog(final Dialog owner, final String title,
			final boolean modal) {
		super(owner, title, modal);
	}

	public OKCancelDialog(final Frame owner, final String title,
			final boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * 
	 * @return button for close window (Cancel)
	 */
	protected JButton createCancelButton() {
		return ComponentFactory.createJButton("button.cancel");
	}

	/**
	 * Create all components
	 */
	protected void createComponents() {
		this.okButton = createOKButton();
		cancelButton = createCancelButton();

		buttonPanel = createButtonsPanel(getButtons());

	}

	/**
	 * Can be override, when is necessary create something different then simple
	 * JComponent
	 * 
	 * @return empty panel
	 */
	protected JComponent createMainPanel() {
		return new JPanel();
	}

	/**
	 * 
	 * @return OK button
	 */
	protected JButton createOKButton() {
		return ComponentFactory.createJButton("button.ok");
	}

	/**
	 * @return buttons from left from right
	 */
	protected AbstractButton[] getButtons() {
		return new AbstractButton[] { this.okButton, cancelButton };
	}

	/**
	 * Click OK
	 */
	protected void okPressed() {
		modalResult = MODAL_RESULT_OK;
		close();
	}

	/**
	 * Prepares buttons and main panel. Call super.prepare() when overriding
	 * prepare.
	 */
	@Override
	protected void prepare() {
		super.prepare();

		createComponents();
		needResizeLimit = false;

		final JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));

		mainPanel = createMainPanel();
		setCloseListener(mainPanel);
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		this.setContentPane(contentPane);

		getRootPane().setDefaultButton(this.okButton);
	}

	/**
	 * Init listeners for buttons and closing window
	 */

	@Override
	protected void prepareListeners() {
		super.prepareListeners();
		this.okButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				okPressed();
			}
		});
		this.cancelButton.addActionListener(this.getCloseDialogAction());
	}

	/**
	 * Binds the Escape key to closing the dialog on every JTable found in the
	 * given component tree.
	 * 
	 * @param c
	 */
	private void setCloseListener(final Component c) {
		if (c instanceof JTable) {
			final JTable table = (JTable) c;
			table.getActionMap().put("escapeAction", getCloseDialogAction());
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					KeyStroke.getKeyStroke("ESCAPE"), "escapeAction");
		}
		if (c instanceof JComponent) {
			final JComponent jc = (JComponent) c;
			for (int i = 0; i<jc.getComponentCount(); i++) {
				setCloseListener(jc.getComponent(i));
			}
		} else {
			return;
		}
	}

	/**
	 * Set new main panel
	 * 
	 * @param panel
	 */
	protected void setMainPanel(final JComponent panel) {
		this.getContentPane().remove(mainPanel);
		mainPanel = panel;
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		setCloseListener(mainPanel);
		
		this.pack();
	}
}
