package com.landarel.client.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a non-negative whole number: typed or pasted text holding anything but digits is
 * refused, and so is text that would make the number longer than MAX_DIGITS. An empty field has
 * the value 0.
 */
public class VDigitalField extends JTextField {

    private static final int MAX_DIGITS = 9;

    private static class DigitalDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) {
                return;
            }
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return;
                }
            }
            if (getLength() + str.length() > MAX_DIGITS) {
                return;
            }
            super.insertString(offs, str, a);
        }
    }

    public VDigitalField() {
        super();
    }

    public VDigitalField(int columns) {
        super(columns);
    }

    protected Document createDefaultModel() {
        return new DigitalDocument();
    }

    public int getValue() {
        String text = getText();
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    public void setValue(int value) {
        setText(String.valueOf(value));
    }
}
