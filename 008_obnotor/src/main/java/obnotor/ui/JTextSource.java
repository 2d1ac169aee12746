package obnotor.ui;

import obnotor.engine.CharChecker;
import obnotor.util.StringCharSeq;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Implementation of TextSource for <b>interactive</b>
 * use on a JTextComponent.
 */
public
class JTextSource
implements	TextSource
{
	/**
	 * Create from a JTextComponent.
	 */
	public
	JTextSource (
		JTextComponent	component
	)
	{
		source_ = component;
	}

	/**
	 * Get next available spell-checkable chunk of text.
	 */
	public
	obnotor.util.CharSequence
	getText (
		CharChecker		checker
	)
	{
		if (checker == null)
			throw new IllegalArgumentException("no spell-checker");
		try {
			int			dot = source_.getSelectionEnd();
			AbstractDocument	doc = (AbstractDocument)source_.
											getDocument();
			int			docSize = doc.getLength();
			Element		atElem = checkableElement(dot, true);
			if (atElem == null)
				return null;
			int			start = atElem.getStartOffset();
			int			end = atElem.getEndOffset();
			// Adjust starting position to word boundary.
			int			MAX = 30;
			int			chunkStart = dot - MAX;
			if (chunkStart < start)
				chunkStart = start;
			if (chunkStart < dot) {
				String		text = source_.
									getText(chunkStart, dot + 1 - chunkStart);
				if (checker.isWordEnd(text.charAt(dot - chunkStart))  ||
						! checker.isWordEnd(text.charAt(dot - 1 - chunkStart))) {
					while (dot >= chunkStart  &&
							checker.isWordChar(text.charAt(dot - chunkStart)))
						--dot;
					++dot;
				}
			}
			// Extract and adjust ending position.
			if (dot < start)
				dot = start;
			int			MAXT = 5000;
			chunkStart = dot;
			int			chunkEnd = chunkStart + MAXT;
			if (chunkEnd > end)
				chunkEnd = end;
			currentStart_ = chunkStart;
			String		text = source_.
									getText(chunkStart, chunkEnd - chunkStart);
			chunkStart = text.length();
			if (chunkEnd < end) {
				while (checker.isWordChar(text.charAt(chunkStart - 1)))
					--chunkStart;
			}
			obnotor.util.CharSequence	chseq = new StringCharSeq(text, chunkStart);
			return chseq;
		} catch (BadLocationException x) {
			x.printStackTrace();
		}
		return null;
	}

	/**
	 * Determine whether an element can be spell-checked.
	 */
	protected
	boolean
	spellCheckable (
		Element		e
	)
	{
		return ((AbstractDocument.AbstractElement)e).getAttribute(MARKUP) == null;
	}

	/**
	 * Select word at given position in widget.
	 */
	public
	void
	highlight (
		int				start,
		int				length
	)
	{
		source_.select(currentStart_ + start, currentStart_ + start + length);
	}

	/**
	 * Replace at given position.
	 */
	public
	void
	replace (
		int				start,
		int				length,
		String			word
	)
	{
		highlight(start, length);
		busy_ = true;
		source_.replaceSelection(word);
		busy_ = false;
	}

	/**
	 * Find next or previous (or same) element that spell checking
	 * can be applied to.
	 */
	Element
	checkableElement (
		int					pos,
		boolean				forward
	)
	{
		Element				e = null;
		AbstractDocument	doc = (AbstractDocument)source_.
											getDocument();
		int					docSize = doc.getLength();
		if (pos >= docSize)
			return null;
		for (;;) {
			try {
				e = ((StyledDocument)doc).getCharacterElement(pos);
			} catch (Exception x) {
				try {
					e = doc.getParagraphElement(pos);
				} catch (Exception dx) {
					dx.printStackTrace();
				}
			}
			if (e.getStartOffset() >= docSize)
				return null;
			if (spellCheckable(e))
				break;
			pos = forward ?
						e.getEndOffset() :
						e.getStartOffset() - 1;
			if (forward ? pos >= docSize : pos <= 0)
				return null;
		}
		return e;
	}

	///////////////////////////////////////////////////////////////////////
	// Internals.
	///////////////////////////////////////////////////////////////////////

	/**
	 * The text component being checked.
	 */
	protected JTextComponent		source_;

	/**
	 * Document offset of the current text chunk.
	 */
	protected int						currentStart_;

	/**
	 * Flag that states we're busy changing the component.
	 */
	protected boolean					busy_ = false;
}
