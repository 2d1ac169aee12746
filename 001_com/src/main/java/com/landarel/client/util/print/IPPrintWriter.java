/*
 * Writes a document range through the base writer and adapts font sizes for printing. CSS
 * font-size attributes are divided by the print scale, and text written while no font-size has
 * been seen is wrapped in the default-size font tag. considerAttribute sets the fontAttrExists
 * flag and text reads it. Nothing here resets the flag, so once one font-size appears, all later
 * text is written without the default wrapper.
 */
package com.landarel.client.util.print;

import com.landarel.editor.IPWriter;
import com.landarel.editor.model.IPDocument;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

public class IPPrintWriter extends IPWriter {

    public IPPrintWriter (
            Writer writer, IPDocument doc, int start, int len, int writerMode)
    {
        super(writer, doc, start, len, writerMode);
    }


    protected void text(Element elem) throws BadLocationException, IOException {
        if (!fontAttrExists) {
            write(IPrintConstants.DEFAULT_FONT_OPEN_TAG);
        }
        super.text(elem);
        if (!fontAttrExists) {
            write(IPrintConstants.FONT_CLOSE_TAG);
        }
    }

    /**
     * Starts false, so text written before any font-size attribute gets the default tag.
     */
    private boolean fontAttrExists = false;


    protected void considerAttribute(
            Object attrName,
            AttributeSet attr,
            MutableAttributeSet allAttrs) {
        // The value is read before the name is checked, so every attribute passed in must have a
        // non-null value.
        String fontSizeStr = attr.getAttribute(attrName).toString();
        if (CSS.Attribute.FONT_SIZE.equals(attrName)) {
            fontAttrExists = true;
            // strip the two-character unit suffix before scaling
            int fontSize = (int) (Integer.parseInt(
                    fontSizeStr.substring(0, fontSizeStr.length() - 2)) 
                    / IPrintConstants.PRINT_FONT_SCALE);
            // Example: a value "12" plus a two-character suffix gives 12 / 1.33 ≈ 9.02. The int
            // cast truncates that to 9, which is stored as "9pt".
            allAttrs.addAttribute(attrName, 
                    fontSize + "pt");
        } else {
            super.considerAttribute(attrName, attr, allAttrs);
        } 
    }

}
