/*
 * Panel with a text field, non-editable by default, and a button on the east edge. Button presses
 * go to an optional listener, and every text change fires a "value" property change. The
 * constructor calls the overridable hooks prepare and then prepareListeners, so subclass overrides
 * run before the subclass's own constructor body and field initialisers.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.components.IActiveKeyHandler;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EllipsisField extends JPanel {

public static class EditButton extends JButton implements IActiveKeyHandler {
public EditButton() {
	super(Images.getIcon("ellipsis"));
}
public boolean handlesKey (KeyStroke ks) {
	return ENTER.equals (ks);
}
/**
 * Clicks on an unmodified Enter release and consumes the event; all other key events go to normal
 * button handling.
 */
protected void processComponentKeyEvent (KeyEvent e) {
	if (e.getID () == KeyEvent.KEY_RELEASED
		&& e.getModifiers () == 0
		&& e.getKeyCode () == KeyEvent.VK_ENTER
	) {
		doClick ();
		e.consume ();
	} else 
		super.processComponentKeyEvent (e);
}
}
/**
 * Null until prepare runs. Subclasses reach these fields directly.
 */
protected AbstractButton editButton;
protected ActionListener listener;
protected JTextField textField;

public EllipsisField() {
	this (null);
}

public EllipsisField(ActionListener listener) {
	super ();
	
	this.listener = listener;
	// Order matters: prepareListeners registers on the text field and button that prepare creates.
	prepare ();
	prepareListeners ();
}
/**
 * Create edit button.
 */

protected AbstractButton createEditButton() {
	AbstractButton button = new EditButton ();
	button.setMargin (new Insets (2, 2, 2, 2));
	return button;
}
	protected JTextField createTextField () {
		return new JTextField ();
	}
protected void prepare () {
	textField = createTextField ();
	textField.setEditable (false);	
	
	editButton = createEditButton ();
	
	setLayout (new BorderLayout ());
	add (textField);
	add (editButton, BorderLayout.EAST);
}
protected void prepareListeners () {
	editButton.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
			if (listener != null) {
				// The event's source is changed in place, so the listener sees this panel rather
				// than the inner button. With no listener, presses do nothing here.
				e.setSource (EllipsisField.this);
				listener.actionPerformed (e);
			}
		}
	});
	
	textField.getDocument ().addDocumentListener (new DocumentListener () {
		public void changedUpdate (DocumentEvent e) {
			fireChanged ();
		}
		private void fireChanged () {
			// A null old value makes the change fire every time, since equal non-null old and new
			// values would be suppressed.
			firePropertyChange ("value", null, textField.getText ());
		}
		public void insertUpdate (DocumentEvent e) {
			fireChanged ();
		}
		public void removeUpdate (DocumentEvent e) {
			fireChanged ();
		}
	});
}
/**
 * Disabling the panel alone leaves its children active, so both are updated.
 */
public void setEnabled(boolean enabled) {
	super.setEnabled (enabled);
	textField.setEnabled (enabled);
	editButton.setEnabled (enabled);
}
/**
 * Goes through the document, so it also fires a "value" change.
 */
public void setText (String text) {
	textField.setText (text);
}
}
