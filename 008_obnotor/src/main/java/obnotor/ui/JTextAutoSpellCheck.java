package obnotor.ui;

import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.util.StringCharSeq;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Class used to install and run auto-spell-check on a JTextComponent.
 */
public
class JTextAutoSpellCheck extends JTextSource
		implements DocumentListener
{
	/**
	 * Create and start an auto-spell-checker on the given JTextComponent.
	 */
	public
	JTextAutoSpellCheck(
		JTextComponent	element,
		SpellControl	checker,
		String			dictionary,
		boolean			initialCheck
	)
	throws	IOException, SpellException
	{
		super(element);
		this.checker = checker;
		this.dictionary = dictionary;
		element.getDocument().addDocumentListener(this);
		element.putClientProperty(PKEY, this);
		if (initialCheck) {
			checkAll();
		}
	}

	/**
	 * Stop auto-spell-checking on the given component and erase
	 * its highlights.
	 */
	public static
	void
	stopChecking(
		JTextComponent	element
	)
	{
		JTextAutoSpellCheck	asp = (JTextAutoSpellCheck)element.
									getClientProperty(PKEY);
		if (asp != null) {
			element.getDocument().removeDocumentListener(asp);
			asp.eraseHighlights();
		}
	}

	/**
	 * Spell-check all spell-checkable text in given component.
	 */
	public
	void
	checkAll ()
	throws	IOException, SpellException
	{
		try {
			for (int p = 0; ; ) {
				Element		e = checkableElement(p, true);
				if (e == null)
					break;
				checkElement(e);
				p = e.getEndOffset() + 1;
			}
		} catch (BadLocationException x) {
			x.printStackTrace();
		}
	}

	/**
	 * Clear all previous spell-check highlights.
	 */
	public
	void
	eraseHighlights ()
	{
		for (int i = hilights.size(); --i >= 0; ) {
			Highlighter.Highlight	h = (Highlighter.Highlight)hilights.get(i);
			source_.getHighlighter().removeHighlight(h);
			hilights.remove(h);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Document listening.
	///////////////////////////////////////////////////////////////////////

	/**
	 * Re-check around the cursor after text was inserted.
	 */
	public
	void
	insertUpdate (
		DocumentEvent	event
	)
	{
		if (busy_)
			return;
		checkAround();
	}

	/**
	 * Re-check around the cursor after text was removed.
	 */
	public
	void
	removeUpdate (
		DocumentEvent	event
	)
	{
		if (busy_)
			return;
		checkAround();
	}

	/**
	 * Attribute changes are ignored.
	 */
	public
	void
	changedUpdate (
		DocumentEvent	event
	)
	{
	}

	/**
	 * Attempt spell-check around a text cursor position.
	 */
	void
	checkAround ()
	{
		try {
			checker.getCharChecker();
			// Get element around the edit position.
			AbstractDocument	doc = (AbstractDocument)source_.getDocument();
			int					selPos = source_.getSelectionStart();
			int					selEnd = source_.getSelectionEnd();
			int					atPos = selPos;
			int					docSize = doc.getLength();
			Element				atElem = checkableElement(atPos, true);
			Element				prevElem = checkableElement(atPos, false);
			// Spell-check that element.
			if (atElem != null)
				checkElement(atElem);
			// Sometimes after a long word is deleted, what's left
			// on either side are two short words. In this case,
			// we must also check the element just before.
			if (prevElem != null  &&  prevElem != atElem)
				checkElement(prevElem);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Attempt spell-check on a given element.
	 */
	void
	checkElement (
		Element			e
	)
	throws	IOException, BadLocationException, SpellException
	{
		// Remove old highlights lying within this element.
		int			s = e.getStartOffset();
		int			l = e.getEndOffset();
		for (int i = hilights.size(); --i >= 0; ) {
			Highlighter.Highlight	h = (Highlighter.Highlight)hilights.get(i);
			if (h.getStartOffset() >= s  &&  h.getEndOffset() <= l) {
				source_.getHighlighter().removeHighlight(h);
				hilights.remove(h);
			}
		}
		// Get text from document.
		AbstractDocument	doc = (AbstractDocument)source_.getDocument();
		int					docSize = doc.getLength();
		if (l > docSize)
			l = docSize;
		if (s >= l)
			return;
		String				text = source_.getText(s, l-s);
		// Save the currently selected language.
		String				save = checker.getSelectedLanguage();
		try {
			// Spell-check that text.
			if (dictionary != null)
				checker.setSelectedLanguage(dictionary);
			checker.setInput(new StringCharSeq(text));
			while (checker.checkNext() != SpellChecker.ERR_NONE) {
				int		p = s + checker.getPosition();
				int		q = p + checker.getWord().length();
				hilights.add(source_.getHighlighter().
									addHighlight(p, q, hiPainter));
			}
		} finally {
			// Restore the previously selected language.
			checker.setSelectedLanguage(save);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Internals.
	///////////////////////////////////////////////////////////////////////

	/**
	 * Custom highlight painter.
	 */
	static
	class SpellHiliter
	extends DefaultHighlighter.DefaultHighlightPainter
	{
		///////////////////////////////////////////////////////////////////
		// Constructors & Initializers.
		///////////////////////////////////////////////////////////////////

		/**
		 * Create new instance.
		 */
		SpellHiliter ()
		{
			super(Color.red);
		}

		///////////////////////////////////////////////////////////////////
		// Attribute management.
		///////////////////////////////////////////////////////////////////

		/**
		 * Paint an underline below the highlighted range and return
		 * the painted area.
		 */
		public
		Shape
		paintLayer (
			Graphics		g,
			int				offs0,
			int				offs1,
			Shape			bounds,
			JTextComponent	c,
			View			view
		)
		{
			g.setColor(getColor());
			try {
				Shape		shape = view.modelToView(offs0, Position.Bias.Forward,
												offs1, Position.Bias.Backward,
												bounds);
				Rectangle	r = shape instanceof Rectangle ? (Rectangle)shape :
																shape.getBounds();
				g.fillRect(r.x, r.y + r.height - 2, r.width, 2);
				return r;
			} catch (BadLocationException x) {
				return null;
			}
		}
	}

	/**
	 * Paints highlights.
	 */
	DefaultHighlighter.DefaultHighlightPainter	hiPainter = new SpellHiliter();

	/**
	 * Currently active highlights for this widget.
	 */
	Vector				hilights = new Vector();

	/**
	 * Attached spell-checker instance.
	 */
	SpellControl		checker;

	/**
	 * Attached spell-check dictionary.
	 */
	String				dictionary;

	/**
	 * Highlight tag (unused).
	 */
	Object				hiliTag;

	/**
	 * Client property to store context.
	 */
	private static final String	PKEY = "=auto=spell=checker=";
}
