package com.landarel.client.components;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * A CombButton class where the selection controls the buttons action.

 */
public class VActionComboButton extends VComboButton {

	/**
	 * A ComboAction class which wrap all action set into VActionCombButton
	 */
	private static class ComboAction extends AbstractAction {

		private Action srcAction;

		final VActionComboButton outer;

		public ComboAction(final VActionComboButton button, final Action src) {
			outer = button;
			srcAction = src;
			copyProperty(NAME);
			copyProperty(SMALL_ICON);
			copyProperty(SHORT_DESCRIPTION);
			copyProperty(LONG_DESCRIPTION);
			copyProperty(ACCELERATOR_KEY);
			srcAction.addPropertyChangeListener(new PropertyChangeListener() {

				public void propertyChange(final PropertyChangeEvent e) {
					if ("enabled".equals(e.getPropertyName())) {
						setEnabled((Boolean)e.getNewValue());
						outer.checkComboButtonEnabled();
					} else {
						putValue(e.getPropertyName(), e.getNewValue());
					}
				}
			});
		}

		public void actionPerformed(final ActionEvent e) {
			outer.setAction(this);
			srcAction.actionPerformed(e);
		}

		private void copyProperty(final String pname) {
			putValue(pname, srcAction.getValue(pname));
		}
	}

	private Action[] actions;

	public VActionComboButton(final Action[] srcActions) {
		setActions(srcActions);
	}

	/**
	 * Checks to see if the ComboButton should be disabled based on the if all
	 * actions are now disabled.
	 */
	final void checkComboButtonEnabled() {
		boolean anyEnabled = false;
		for (int i = 0; i<actions.length; i++) {
			anyEnabled |= actions[i].isEnabled();
			if (anyEnabled) {
				break;
			}
		}
		comboButton.setEnabled(anyEnabled);
	}

	protected JPopupMenu getPopup() {
		final JPopupMenu result = new JPopupMenu();

		for (int i = 0; i<actions.length; i++) {
			if (mainButton.getAction() != actions[i]) {
				result.add(actions[i]);
			}
		}

		return result;
	}

	/**
	 * Wraps the given actions and selects the first one.
	 * 
	 * @param srcActions
	 */
	public void setActions(final Action[] srcActions) {
		actions = wrapActions(srcActions);
		if (actions.length > 0) {
			setAction(actions[0]);
		}
		this.setEnabled(actions.length > 0);
	}

	/**
	 * Changes actions to ComboActions
	 * 
	 * @param srcActions Actions for ActionComboButton
	 * 
	 * @return Array of ComboAction instead of classic actions
	 */
	private Action[] wrapActions(final Action[] srcActions) {
		final Action[] result = new Action[srcActions.length];

		for (int i = 0; i<srcActions.length; i++) {
			result[i] = new ComboAction(this, srcActions[i]);
		}

		return result;
	}
}
