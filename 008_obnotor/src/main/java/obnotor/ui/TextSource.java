package obnotor.ui;

import obnotor.engine.CharChecker;

/**
 * Object that presents text to a SpellChecker via a character sequence
 * and provides highlighting capabilities to show position of found
 * misspelled words.
 */
public
interface TextSource
{
	/**
	 * Element attribute marking text exempt from spell-checking.
	 */
	public static final String			MARKUP = "mark-up";

	/**
	 * Element attribute name for text regions.
	 */
	public static final String			TEXT = "text";

	/**
	 * Get a chunk (or the chunk) of text of the widget from current
	 * position.
	 *<p>
	 *	The implementation is allowed to return a CharSequence which
	 *	will not be fully processed by SpellChecker.check().
	 * @param checker Spell-checker that is checking this text.
	 */
	public
	obnotor.util.CharSequence
	getText (
		CharChecker			checker
	);

	/**
	 * Highlight found misspelled word inside the source.
	 * @param start First char of word.
	 * @param length Number of chars in word.
	 */
	public
	void
	highlight (
		int					start,
		int					length
	);

	/**
	 * Replace a misspelled word by another word.
	 */
	public
	void
	replace (
		int					start,
		int					length,
		String				newWord
	);
}
