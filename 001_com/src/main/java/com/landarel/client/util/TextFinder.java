/*
 * Searches the text of a Swing editor for a string and selects the match, or shows a not-found
 * message box over the owner's window. One finder is kept per owner component in a static map. It
 * remembers the last text, options and a search cursor (startIndex) between calls. findText, or
 * setEditor plus setFindParams, sets the editor and options; findNext then repeats the search from
 * the cursor, wrapping once around the document.
 */
package com.landarel.client.util;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextFinder 
{
	public static final int FORWARD_DIRECTION = 0, 
							BACKWARD_DIRECTION = 1;
	
	private static HashMap instanceMap = new HashMap();
	
	/**
	 * Returns the finder stored for owner, creating it on first request; the map keeps each owner
	 * and its finder for the life of the class.
	 */
	public static TextFinder instance(Component owner)
	{
		TextFinder instance = (TextFinder)instanceMap.get(owner);
		if(instance == null)
		{
			instance = new TextFinder(owner);
			instanceMap.put(owner, instance);
		}
		return instance;
	}
	
	private boolean caseSensitive = false;
	/**
	 * startIndex is the offset the next search begins from. indexOf moves it past each match when
	 * going forward, or to the match start when going backward.
	 */
	private int direction = FORWARD_DIRECTION,
				   startIndex = 0,
				   finishIndex;
	
	private JEditorPane editor;	
	private String text = "";
	private boolean wholeWords = false;
	
	private Component owner;
	
	private TextFinder(Component owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Searches the whole document text, so offsets are document offsets. A match leaves the caret
	 * at its end with the match selected.
	 */
	private void find() throws BadLocationException
	{
		Document doc = editor.getDocument();
		String allText = doc.getText(doc.getStartPosition().getOffset(), doc.getLength());
			
		
		int foundIndex = indexOf(allText, text, caseSensitive, wholeWords, direction);
		
		if(foundIndex != -1)
		{
			editor.setCaretPosition(foundIndex + text.length());			
			editor.setSelectionStart(foundIndex);
			editor.setSelectionEnd(foundIndex + text.length());
		}
		else
		{
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(owner), 
					MessageFormat.format(Inter.get("msg.textNotFound"), new String[]{text}), 
					Inter.get("dialog.title.info"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public void findNext()
	{
		// Does nothing until an editor and a non-empty search text have been set.
		if(editor == null || text.length() == 0)
			return;
		
		try
		{
			find();
		}
		catch(BadLocationException ex)
		{
			LogUtils.log(ex);
		}
	}

	public void findText(JEditorPane editor, String text, boolean caseSensitive,
            boolean wholeWords, int direction)
	{
		this.editor = editor;
		this.text = text;		
		this.caseSensitive = caseSensitive;
		this.wholeWords = wholeWords;
		this.direction = direction;
		// Forward searches keep the current cursor; backward ones start from the document end.
		startIndex = direction == TextFinder.FORWARD_DIRECTION ? startIndex : editor.getDocument().getLength();
		
		try
		{
			find();
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	public JEditorPane getEditor()
	{
		return editor;
	}
	
	public String getText()
	{
		return text;
	}
	
	
	
	
	
	
	
	
            /**
             * Runs at most two rounds: first from startIndex to the edge of the text, then, if
             * nothing was found, once more from the opposite edge, so the search wraps once and
             * returns -1 if both rounds fail. Example: whole word cat in concat cat from 0 first
             * hits 3, which is rejected because n precedes it. The search retries from 4 and
             * returns 7, leaving startIndex at 10.
             */
            private int indexOf (String allText, String text, boolean caseSensitive, boolean wholeWords, int direction)
            {
        int fRound = 0;
        int fIndex = - 1;

        // Case-insensitive matching compares lowercased copies of both strings.
        if (! caseSensitive)
        {
                allText = allText.toLowerCase ();
                text = text.toLowerCase ();
            }

        boolean isForward = direction == TextFinder.FORWARD_DIRECTION;

        do
        {
                // 1. Get index
                                if (isForward)
                {
                        fIndex = allText.indexOf (text, startIndex);

                        if (fIndex != - 1)
                        {
                                        startIndex = fIndex + text.length ();
                                    }
                        else
                        {
                                        startIndex ++ ;
                                    }
                    }
                else
                {
                        // Going backward, the match must end at or before the cursor, so the
                        // search starts text.length() before it. Keeping startIndex at the match
                        // start makes the next backward call find an earlier occurrence.
                        fIndex = allText.lastIndexOf (text, startIndex - text.length ());

                        if (fIndex != - 1)
                        {
                                        startIndex = fIndex;
                                    }
                        else
                        {
                                        startIndex -- ;
                                    }
                    }

                // 2. Check for whole words
                                if (fIndex != - 1 && wholeWords)
                {
                        // if symbol before index is a letter or a digit
                                                if (fIndex > 0 && Character.isLetterOrDigit (allText.charAt (fIndex - 1)))
                        {
                                        // A letter or digit just before the match rejects it. The
                                        // cursor moves one step past this occurrence so the retry
                                        // skips only it, and continue stays in the same round.
                                        startIndex = isForward ? fIndex + 1 : fIndex + text.length () - 1;

                                        fIndex = - 1;
                                        continue;
                                    }

                        // if symbol after index is a letter or a digit
                                                int toIndex = fIndex + text.length ();

                        // The same applies to a letter or digit right after the match; a match
                        // ending at the end of the text passes.
                        if (fIndex != - 1 && toIndex < allText.length ()
                            && Character.isLetterOrDigit (allText.charAt (toIndex)))
                        {
                                        startIndex = isForward ? fIndex + 1 : fIndex + text.length () - 1;

                                        fIndex = - 1;
                                        continue;
                                    }
                    }

                if (fIndex == - 1)
                {
                        // Nothing was found in this direction, so the search restarts from the
                        // opposite edge and counts a round.
                        startIndex = isForward ? 0 : allText.length ();
                        fRound ++ ;
                    }
            }
        while (fIndex == - 1 && fRound < 2);

        return fIndex;
    }

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}
	
	public boolean isWholeWords()
	{
		return wholeWords;
	}
	
	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	public void setEditor(JEditorPane editor)
	{
		this.editor = editor;		
	}
	
	/**
	 * @param direction - direction of search
	 */
	public void setFindParams(String text, boolean caseSensitive, boolean wholeWords, int direction)
	{
		// An editor must be set first, because the cursor is taken from its selection start or
		// caret.
		this.text = text;		
		this.caseSensitive = caseSensitive;
		this.wholeWords = wholeWords;
		this.direction = direction;
		
		// a backward search goes on before the selection, as a forward one goes on after it
		startIndex = direction == BACKWARD_DIRECTION ? editor.getSelectionStart() : editor.getCaretPosition();
		finishIndex = startIndex;
	}
	/**
	 * Overrides the offset the next search starts from.
	 */
	public void setStartIndex(int startInd)
	{
		this.startIndex = startInd;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public void setWholeWords(boolean wholeWords)
	{
		this.wholeWords = wholeWords;
	}


}
