package obnotor.ui;

import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.engine.Suggestions;

import java.io.IOException;

/**
 * Spell checker that drives the checking of a TextSource.
 */
public
class SpellControl
extends SpellChecker
{
	/**
	 * Create from dictionary name.
	 * @param	dictname		Dictionary name
	 */
	SpellControl (
		String			dictname
	)
	throws	IOException
	{
		super(dictname);
	}

	/**
	 * Create from parent instance.
	 */
	SpellControl (
		SpellControl	copy
	)
	{
		super(copy);
	}

	/**
	 * Run the spell checker on the source. Words with an automatic
	 * replacement are replaced in place; checking stops at the next
	 * failing word, which gets highlighted.
	 * @return The last check event, or 0 when the text is exhausted.
	 */
	public
	int
	check (
		TextSource		source
	)
	throws	SpellException
	{
		source_ = source;
		suggestions_ = null;
		for (;;) {
			input_ = source.getText(getCharChecker());
			if (input_ == null) {
				failingWord_ = null;
				return ERR_NONE;
			}
			setInput(input_);
			lastEvent_ = checkNext();
			if (lastEvent_ == ERR_NONE) {
				source.highlight(input_.length(), 0);
				continue;
			}
			failingWord_ = getWord();
			if (lastEvent_ == ERR_REPLACE)
				source_.replace(getPosition(), failingWord_.length(),
									getReplacement(failingWord_));
			else {
				source.highlight(getPosition(), failingWord_.length());
				return lastEvent_;
			}
		}
	}

	/**
	 * The currently failing word, or null if none.
	 */
	public
	String
	failingWord ()
	{
		return failingWord_;
	}

	/**
	 * Suggestions on the current failing word.
	 */
	public
	Suggestions
	getSuggestions ()
	throws	SpellException
	{
		if (suggestions_ == null)
			suggestions_ = super.getSuggestions();
		return suggestions_;
	}

	/**
	 * Replace current failing word.
	 * @param	word		New word to use as replacement. This
	 *						word's case must match the one you're
	 *						replacing.
	 * @param	notifyUser	true to learn the word as an automatic
	 *						replacement
	 */
	public
	void
	replace (
		String			word,
		boolean			notifyUser
	)
	throws	SpellException
	{
		if (failingWord_ == null)
			return;
		// When removing a word, also remove the whitespace before it.
		int				pos = getPosition();
		int				len = failingWord_.length();
		if (word.length() == 0) {
			if (lastEvent_ != ERR_DUPLICATE) {
				return;
			}
			if (Character.isWhitespace(inputChar(pos-1))) {
				--pos;
				++len;
			}
		}
		if (word.length() > 0) {
			if (notifyUser)
				learnAutoReplacement(failingWord_, word, "<temporary>");
			else if (suggestions_ != null  &&
					! suggestions_.contain(word, 2))
				learnSuggestion(failingWord_, word, "<temporary>");
		}
		source_.replace(pos, len, word);
	}

	/**
	 * Add the word to the personal dictionary.
	 */
	public
	void
	add (
		String			word
	)
	throws	SpellException
	{
		learnWord(word, "<personal>");
	}

	/**
	 * Add the word to the temporary dictionary.
	 */
	public
	void
	ignoreAll (
		String			word
	)
	throws	SpellException
	{
		learnWord(word, "<temporary>");
	}

	/**
	 * Stop the spell checker and save personal dictionaries,
	 * if any.
	 */
	public
	void
	stop ()
	{
		try {
			savePersonalDictionaries();
		} catch (IOException x) {
			System.err.println("OOPS: "+x.getMessage());
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Internals.
	///////////////////////////////////////////////////////////////////////

	/**
	 * TextSource kept from last check() call.
	 */
	TextSource				source_;

	/**
	 * Input to the CharChecker just after last check() call.
	 */
	obnotor.util.CharSequence	input_;

	/** 
	 * Last received event from the checker.
	 */
	int						lastEvent_;

	/**
	 * If not null, the currently failing word.
	 */
	String					failingWord_ = null;

	/**
	 * Suggestions for current failing word.
	 */
	Suggestions				suggestions_;

	/**
	 * Character from last input at given offset.
	 */
	private
	char
	inputChar (
		int					off
	)
	{
		return off >= 0  &&  off < input_.length() ?
								input_.charAt(off) : '\0';
	}
}
