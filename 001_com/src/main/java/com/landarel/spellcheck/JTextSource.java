package com.landarel.spellcheck;

import obnotor.engine.CharChecker;
import obnotor.util.StringCharSeq;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Text source for obnotor which stops supplying text once the
 * selection end lies beyond the given text.
 */
public class JTextSource extends obnotor.ui.JTextSource {

    /** Text to be checked. */
    String text;

    public JTextSource(JTextComponent textComp, String text) {
        super(textComp);
        this.text = text;
    }


    /*
     * Finds the next spell-checkable element from the one specified, or null
     * if there isn't one before the end of the document.
     */
    Element checkableElement(int start, boolean forward) {
        AbstractDocument doc = (AbstractDocument) source_.getDocument();
        int n = doc.getLength();
        Element el = null;
        if (start >= n)
            return null;
        for (;;) {
            try {
                el = ((StyledDocument)doc).getCharacterElement(start);
            } catch (Exception e) {
                try {
                    el = doc.getParagraphElement(start);
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            if (el.getStartOffset() >= n) // Off the end
                return null;
            if (spellCheckable(el))
                return el; // Found one
            if (!forward) {
                start = el.getStartOffset() - 1;
                if (start <= 0)
                    return null;
            } else { // Move on past this element
                start = el.getEndOffset();
                if (start >= n)
                    return null; // Reached the end
            }
        }
    }

    /**
     * String in document suitable for checking, starting at the
     * current position. Note that the position isn't necessarily
     * the beginning of a word, but is ok anyway.
     *
     * @param cc The spell checker
     * @return A string for checking, or null if there is nothing to check
     */
    public obnotor.util.CharSequence getText(CharChecker cc) {
        if (cc == null)
            throw new IllegalArgumentException("no spell-checker");
        try {
            int pos = source_.getSelectionEnd();
            AbstractDocument doc =
                    (AbstractDocument) source_.getDocument();
            int start = 0;
            int end = doc.getLength(); // Default is to search whole document
            Element par = checkableElement(pos, true);
            if (par == null)
                return null;
            start = par.getStartOffset();
            end = par.getEndOffset();

            int sst = pos - 30;
            int s = pos;
            if (sst < start)
                sst = start;
            if (sst < pos) {
                String str = source_.getText(sst, pos + 1 - sst);
                // check current character is end of word
                if (cc.isWordEnd(str.charAt(s - sst))
                        || !cc.isWordEnd(str.charAt(s - 1 - sst))) {
                    // currently in a word: back up to its start
                    for (; s >= sst && cc.isWordChar(str.charAt(s - sst)); s--);
                    s++;
                }
            }

            if (s < start)
                s = start; // Backed up beyond the start of the paragraph

            int n = s + 5000;
            if (n > end)
                n = end; // Paragraph/checkable section not too big
            currentStart_ = s;
            String str = source_.getText(s, n - s);
            int we = str.length();
            if (n < end) {
                // don't cut off in the middle of a word
                while (cc.isWordChar(str.charAt(we - 1)))
                    we--;
            }
            if(pos > this.text.length())
                return null;
            return new StringCharSeq(str, we);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
