/*
 * Drives spell checking over a character sequence. setInput stores the text, and each checkNext
 * call moves past the previously reported span, checks the punctuation in the gap before the next
 * word, flags a repeat of the preceding word, and hands the word to checkWord. checkWord applies
 * the ignore options and the file extension and automatic replacement lookups before searching the
 * selected language. Loaded languages are Lang objects pooled in langPool_, curLang_ is the one in
 * use, and its first member supplies the CharChecker that decides word boundaries. Most calls need
 * a selected language and otherwise throw SpellException with NO_LANGUAGE, while the option fields
 * shape every check and round-trip through Properties.
 */
package obnotor.engine;

import obnotor.util.Logger;
import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Complete spell checker that supports compound words, suggestions, an editable,
 * personal dictionaries etc.. This is the lower-level spell engine of obnotor,
 * independant from the GUI.
 */
public class SpellChecker
{
	/***************************************************************************
	* Constants.
	***************************************************************************/
	// Errors codes:
	public static final int ERR_NONE		= 0;	 // spelling ok
	/**
	 * ERR_REPLACE only reports that an automatic replacement exists for the word; the text itself
	 * comes from getReplacement.
	 */
	public static final int ERR_REPLACE	= 1;	 // replacement available
	public static final int ERR_UNKNOWN_WORD	= 2;	 // word not in dictionary
	public static final int ERR_WRONG_CAP	= 3;	 // wrong capitalization
	/**
	 * checkWord never returns ERR_DUPLICATE or ERR_PUNCTUATION; only checkNext does. For
	 * ERR_PUNCTUATION, getPosition and getWord cover the two flagged characters rather than a
	 * word.
	 */
	public static final int ERR_DUPLICATE	= 4;	 // duplicate word
	public static final int ERR_PUNCTUATION = 5; // punctuation error

	// Dictionary names:
	/**
	* Dictionary name used to store words temporarily added during a
	* spell-checking session.
	*/
	public static final String TEMPORARY_DICT = "<temporary>";
	/**
	* Dictionary name used to store words in the personal dictionary.
	*/
	public static final String PERSONAL_DICT	= "<personal>";

	// Constants for manageEditableDictionary():
	public static final int
		SELECT = 0,			// change current dictionary
		ADD = 1,				// add new dictionary
		REMOVE = -1,		// remove dictionary
		SAVE = 2;				// save dictionary

	// Constants for setSuggestionForce():
	public static final int	
		FORCE_DEFAULT = 3, // normal list
		FORCE_MAX = 5,		 // use lots of time/memory to get suggestions
		FORCE_FASTER = 2;	 // no subdictionary search for suggestions

	/***************************************************************************
	* Constructors.
	***************************************************************************/
	/**
	* Main constructor. Creates a new SpellChecker using a new 
	* DictionaryManager. "path" is the pre-defined dictionary access path to use
	* (for subsequent calls to loadDictionary).
	*/
	public SpellChecker(String path) throws IOException
	{	dictManager_ = new DictionaryManager(path);
		// init registers the built-in extension list in fileExtensions_, so every constructor
		// starts with the same accepted file extensions.
		init();
	}

	/**
	* Creates a new SpellChecker that use the given DictionaryManager.
	*/
	public SpellChecker(DictionaryManager dm)
	{	dictManager_ = dm;
		init();
	}

	/**
	* Creates a new SpellChecker that use the same dictionary manager as the
	* given one, and reuse the options from it.
	*/
	public SpellChecker(SpellChecker sp)
	{	dictManager_ = sp.getDictionaryManager();
		// The manager is shared, not copied, so both checkers see the same loaded dictionary
		// files.
		init();
		// Options are copied through a Properties round trip. Because loadOptions also handles
		// obnotor.Language, this selects the same language for the new checker, and any failure
		// there is swallowed by loadOptions.
		Properties p = new Properties();
		sp.saveOptions(p);
		loadOptions(p);
	}

	/**
	* Creates a new SpellChecker without a DictionaryManager; one can be set
	* later with setDictionaryManager().
	*/
	public SpellChecker()
	{	dictManager_ = null;
		// Until setDictionaryManager is called, every method that reaches dictManager_ (paths,
		// listLanguages, language selection) throws NullPointerException.
		init();
	}

	/***************************************************************************
	* Common initializations for the constructors.
	***************************************************************************/
	private void init()
	{	for (int i=CommonExtensions.length; --i >= 0; )
			addFileExtension(CommonExtensions[i]);
	}

	/***************************************************************************
	* Input processing.
	***************************************************************************/
	/**
	* Sets the input sequence of characters to use for the next call to method
	* checkNext(). Any previous input sequence is forgotten and replaced by
	* this one. This method is usually a little more efficient than
	* setInput(String).
	*/
	public void setInput(obnotor.util.CharSequence csq)
	{	inputSeq_ = csq;
		inputSeqLen_ = csq.length();
		// Resetting the cursor, the word length and the previous-word length makes the first
		// checkNext start at index 0 and keeps it from reporting a duplicate against a word from
		// an earlier input.
		wCursor_	= 0;
		wLength_ = 0;
		prevWordLength_ = 0;
		boSentence_ = false;
	}

	/**
	* Sets the input sequence of characters to use for the next call to method
	* checkNext(). Any previous input sequence is forgotten and replaced by
	* this one.
	*/
	public void setInput(String str)
	{	setInput(new StringCharSeq(str));
	}

	/**
	* Returns the input sequence of characters set by the previous call to
	* setInput().
	*/
	public obnotor.util.CharSequence getInput()
	{	return inputSeq_;
	}

	/**
	* Test the spelling of the next word in the input sequence.
	* setInput() must have been called once before the first call to checkNext().
	* If a word is encountered, this method returns an error type relative to
	* this word. If there is no more words, ERR_NONE is returned.
	*/
	public int checkNext() throws SpellException
	{	// Skip current word:
		// wLength_ is the length of the span last reported (a word or a flagged punctuation pair),
		// so adding it skips what the caller has already seen. start marks the beginning of the
		// gap whose punctuation is checked when the next word is found.
		wCursor_ += wLength_;
		int	 start	= wCursor_;
		// This throws SpellException when no language is loaded, so checkNext also needs a
		// selected language.
		CharChecker cc = getCharChecker();

		// Skip non-word chars:
		while (wCursor_ < inputSeqLen_)
		{	char c = inputSeq_.charAt(wCursor_);
			if (cc.isWordStart(c))
			{	// Found a word start.

				// Check punctuation:
				if (!punctuationOK(start, wCursor_))
					return ERR_PUNCTUATION;

				// Find the last char of the word:
				int end = wCursor_;
				// end is exclusive. The scan first runs forward while isWordChar holds, then steps
				// back over final characters for which isWordEnd is false, so the word can shrink,
				// even to zero length.
				while (++end < inputSeqLen_)
					if (!cc.isWordChar(inputSeq_.charAt(end)))
						break;

				// Fix end marker:
				while (end > wCursor_)
					if (!cc.isWordEnd(inputSeq_.charAt(end-1)))
						end--;
					else
						break;
				// A zero length happens when the start character itself fails isWordEnd. That
				// character is then passed over by the wCursor_++ at the bottom of the loop
				// without being checked.
				wLength_ = end - wCursor_;

				// Detect word duplication:
				if (wLength_ > 0)
				{	if (!ignoreDuplicates_)
					{	int i = wLength_;
						// Compare with the previous word:
						if (prevWordLength_ == wLength_)
							while (--i >= 0)
								if (inputSeq_.charAt(wCursor_+i) != prevWord_[i])
									break;
						// Remember this word:
						if (wLength_ > prevWord_.length)
							prevWord_ = new char[wLength_];
						// The new word is stored before the duplicate test returns, so a third
						// repeat is compared against the second and is flagged again. The buffer
						// only grows, when a longer word arrives.
						for (int j = 0; j < wLength_; j++)
							prevWord_[j] = inputSeq_.charAt(wCursor_+j);
						prevWordLength_ = wLength_;
						// i ends below zero only when the lengths were equal and the backward
						// comparison ran out without a break. For example, in "the the" the second
						// word has length 3 like prevWordLength_, all three characters match, and
						// i reaches -1. If the lengths differ, i stays at wLength_ and nothing is
						// reported.
						if (i < 0)
							return ERR_DUPLICATE;
					}

					// Check the word:
					int err = checkWord(inputSeq_, wCursor_, wLength_);
					// On an error the cursor stays on this word, so getPosition, getWord and
					// getSuggestions() refer to it, and the next checkNext skips it by wLength_.
					if (err != ERR_NONE)
						return err;

					// Reset sentence and backtrack to this word's end:
					boSentence_ = false;
					// boSentence_ stays set only while an error for this word is being returned,
					// because getSuggestions reads it to require a capital. punctuationOK
					// recomputes it for the next gap anyway.
					start = end;
					// start = end opens the next punctuation gap right after this word. wCursor_
					// is set to end-1 because the wCursor_++ below moves it to end.
					wCursor_ = end-1;
				}
			}
			else if (!Character.isWhitespace(c))
				// Not a word and not a whitespace:
				// this word cannot be twice in a sentence.
				prevWordLength_ = 0;
			// This steps past a non-word character, or from end-1 to end after a word that checked
			// correctly.
			wCursor_++;
		}

		// Check final punctuation:
		if (!punctuationOK(start, wCursor_))
			return ERR_PUNCTUATION;

		// End of input.
		return ERR_NONE;
	}

	/**
	* Returns the index of the currently detected word in the input. 0 is the
	* input first character.
	*/
	public int getPosition()
	{	return wCursor_;
	}

	/**
	* Returns the current word being checked in the input sequence.
	*/
	public String getWord()
	{	char[] b = new char[wLength_];
		// The text is rebuilt from inputSeq_ on each call. After a punctuation error it returns
		// the two flagged characters.
		for (int i = 0; i < wLength_; i++)
			b[i] = inputSeq_.charAt(wCursor_+i);
		return new String(b);
	}

	/**
	* Checks the spelling of a single word. The word also becomes the current
	* input.
	*/
	public int checkWord(String word) throws SpellException
	{	StringCharSeq input = new StringCharSeq(word);
		setInput(input);
		// Setting the cursor and length makes getWord and getSuggestions() refer to this word
		// afterwards. Duplicate and punctuation checks are not run on this path.
		return checkWord(input, wCursor_ = 0, wLength_ = word.length());
	}

	/**
	* Checks the spelling of a word within a sequence of characters.
	* This method is usually a little faster than checkWord(String), and is
	* preferable for real-time checking or large-scale checking.
	*/
	public int checkWord(obnotor.util.CharSequence seq, int offs, int len) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		// Words of zero or one character are always accepted, before any option or dictionary
		// lookup.
		if (len <= 1)
			return ERR_NONE;

		// Retrieve capitalization of the word that we encounter:
		byte capMode = TLexRules.capType(seq, offs, len);
		if (ignoreMixedCase_ && capMode == 3)
			// Ignore mixed-case words:
			return ERR_NONE;

		// Check if digits are ignored or not:
		int i;
		// The loop scans backwards from the last character, and i stays at or above offs only when
		// a digit was found. For example, "mp3" stops at offs+2, so the word is skipped.
		if (ignoreDigits_)
		{	for (i = offs+len; --i >= offs && !Character.isDigit(seq.charAt(i));) ;
			if (i >= offs)
				// Digit found: skip this word.
				return ERR_NONE;
		}

		// Check if URL are ignored or not:
		if (ignoreURL_)
		{	if (looksLikeURL(seq, offs, len))
				// URL found: skip this word.
				return ERR_NONE;
		}

		// Check if checking file extensions and may skip this word:
		if (allowFileExt_)
		{	for (i = len; --i >= 0 && seq.charAt(offs+i) != '.';) ;
			// i is left on the last '.' in the word, or at -1 when there is none. After ++i it
			// indexes the first extension character, and ++i > 0 rules out words without a dot.
			// For example, "readme.txt" has its dot at 6, so i becomes 7 and "txt" (length 10-7=3)
			// is looked up. A failed lookup is ignored, and the word goes on to the normal checks.
			try
			{	if (++i > 0 && fileExtensions_.lookup(seq, offs+i, len-i) != null)
					return ERR_NONE;
			}
			catch (SpellException ign) {}
		}

		// Check for automatic replacements:
		if (autoReplace_)
		{	String replace = curLang_.getReplacement(seq, offs, len);
			// Only the existence of a replacement matters here. The text is fetched separately
			// through getReplacement.
			if (null != replace)
				return ERR_REPLACE;
		}

		// Test simple search in this language:
		i = curLang_.simpleSearch(seq, offs, len);
		// A negative index means no direct match. Only then are compound and prefix forms tried,
		// and a compound match returns without the capitalization test. Otherwise the index is
		// passed to TLex.getWordType: a capitalization mode below that type is ERR_WRONG_CAP, and
		// so is mode 0 while boSentence_ is set.
		if (i < 0)
			// Not found in the dictionaries: try compound search:
			return curLang_.compoundSearch(seq, offs, len, allowCompound_, allowPrefixes_)
				? ERR_NONE
				: ERR_UNKNOWN_WORD;

		// Check capitalization:
		if (!ignoreCase_ && (capMode < TLex.getWordType(i) ||
			 (boSentence_ && capMode == 0)))
			return ERR_WRONG_CAP;

		// Else case is ok:
		return ERR_NONE;
	}

	/***************************************************************************
	* Spell suggestions.
	***************************************************************************/
	/**
	* Returns the spelling suggestions for the current word (highlighted word
	* at the current input position).
	*/
	public Suggestions getSuggestions() throws SpellException
	{	return getSuggestions(inputSeq_, wCursor_, wLength_);
	}

	/**
	* Returns the spelling suggestions for a single word.
	*/
	public Suggestions getSuggestions(String word) throws SpellException
	{	return getSuggestions(new StringCharSeq(word), 0, word.length());
	}

	/**
	* Returns the spelling suggestions for a word in within a sequence of
	* characters. This method is usually faster than getSuggestions(String) or
	* getSuggestions().
	*/
	public Suggestions getSuggestions(obnotor.util.CharSequence seq, int offs, int len) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);

		// Initialize the suggestions:
		SuggestionBox box = new SuggestionBox();
		box.setWord(seq, offs, len);
		// boSentence_ carries over from the last checkNext, so suggestions for a word that starts
		// a sentence are asked to be capitalized.
		if (boSentence_)
			box.mustCapitalize();

		// Lookup for suggestions in the current language:
		if (len == 2 && isPunct(seq.charAt(offs+1)))
		{	if (seq.charAt(offs) != ' ')
				// Suggest the first char alone, unless it is a space
				box.add(new String(new char[] {seq.charAt(offs)}), 1);
			// A two-character span ending in punctuation is the pair flagged by punctuationOK, and
			// its only suggestions are the characters taken alone. For example, " ," yields just
			// "," because the space is skipped, while ",." yields "," and ".".
			box.add(new String(new char[] {seq.charAt(offs+1)}), 1);
		}
		else
			curLang_.approximateSearch(seq, offs, len, box, suggestionForce_);

		// Select best suggestions:
		box.selectBestSuggestions(suggestionLimit_);
		// selectBestSuggestions trims the box to suggestionLimit_ before it is returned.
		return box;
	}

	/**
	* Add a new word to the given dictionary. If the dictionary does not exist,
	* a SpellException is thrown.
	*/
	public void learnWord(String word, String dictionary) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		// The dictionary name is matched against the locations of the language's editable
		// dictionaries, such as TEMPORARY_DICT or PERSONAL_DICT. The word is stored as an entry of
		// type 0.
		curLang_.learnWord(word, dictionary);
	}

	/**
	* Add a new suggestion to the given dictionary. If the dictionary does not 
	* exist, a SpellException is thrown.
	*/
	public void learnSuggestion(String word, String suggestion, String dictionary)
		throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		// The suggestion becomes the value of a type 2 entry, which Lang.approximateSearch later
		// splits on tabs and offers.
		curLang_.learnSuggestion(word, suggestion, dictionary);
	}

	/**
	* Add a words that should be banned even if existing in the dictionaries.
	* If the given dictionary does not exist, a SpellException is thrown.
	*/
	public void learnBannedWord(String word, String dictionary) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		// Banned words are stored as type 3 entries.
		curLang_.learnBannedWord(word, dictionary);
	}

	/**
	* Add an automatic replacement of a "wrong" word. obnotor will automatically
	* substitute the wrong word with its replacement without waiting for a user
	* correction. If the given dictionary does not exist, a SpellException is
	* thrown.
	*/
	public void learnAutoReplacement(String wrong, String positive, String dictionary) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		// The replacement becomes the value of a type 1 entry. checkWord reports that entry as
		// ERR_REPLACE while autoReplace_ is on.
		curLang_.autoReplacement(wrong, positive, dictionary);
	}

	/**
	 * Returns the value of the first type 1 entry for the word found in the language's editable
	 * dictionaries, or null when there is none.
	 */
	public String getReplacement(String word) throws SpellException
	{	if (null == curLang_)
			throw new SpellException(NO_LANGUAGE);
		return curLang_.getReplacement(new StringCharSeq(word), 0, word.length());
	}

	/**
	* Sets the path to load dictionaries.
	* See DictionaryManager.setAccessPath() for more details.
	*/
	public void setDictionaryPath(String path) throws IOException
	{	dictManager_.setAccessPath(path);
	}

	/**
	* Adds a path to load dictionaries.
	* See DictionaryManager.addAccessPaths() for more details.
	*/
	public void addDictionaryPaths(String path) throws IOException
	{	dictManager_.addAccessPaths(path);
	}

	/**
	* Returns the DictionaryManager used by this SpellChecker. 
	* This method returns null if no DictionaryManager has been set yet.
	*/
	public DictionaryManager getDictionaryManager()
	{	return dictManager_;
	}

	/***************************************************************************
	* Dictionary and language management.
	***************************************************************************/
	/**
	* Sets the DictionaryManager for this SpellChecker.
	*/
	public void setDictionaryManager(DictionaryManager dm)
	{	dictManager_ = dm;
	}

	/**
	* Lists all the language currently accessible from the dictionary
	* manager. If a dictionary access path has not been set yet, this method
	* may return an empty array.
	*/
	public DictionaryManagerItem[]
	listLanguages() throws IOException
	{	return dictManager_.listLanguages();
	}

	/**
	* Selects a language to use for subsequent spell-checking.
	*/
	public void setSelectedLanguage(String name) throws IOException, SpellException
	{	if (null != curLang_)
			curLang_.close();
		(curLang_ = findLanguage(DictionaryManager.getLanguage(name), true)).open();
		// A language already in the pool keeps its dictionaries and only gets its compiled members
		// reopened. A fresh Lang has no members, so the dictionary of the same name is loaded.
		if (curLang_.members_.size() == 0)
			curLang_.loadDictionary(name);
	}

	/**
	* Return the name of the currently selected language, or null if no language
	* has been selected yet.
	*/
	public String getSelectedLanguage()
	{	return (curLang_ == null) ? null : curLang_.name;
	}

	/**
	* Returns information about the currently selected language, or null if no
	* language has been selected yet.
	*/
	public DictionaryManagerItem getSelectedLanguageInfo() throws IOException
	{	return (curLang_ == null) ? null : dictManager_.getLanguageInfo(curLang_.name);
	}

	/**
	* Returns the copyright information of the currently selected language,
	* or null if there is no selected language or if such information is not
	* available in the main dictionary.
	*/
	public String getCopyright()
	{	TLex m = (curLang_ == null) ? null : curLang_.getMember(0);
		// Member 0 is the first loaded dictionary. The same member also serves as the CharChecker.
		return (m == null) ? null : m.getCopyright();
	}

	/**
	* Clears all the loaded dictionaries for the currently selected language.
	*/
	public void clearLanguageDictionaries() throws IOException, SpellException
	{	if (null != curLang_)
			curLang_.clear(true);
	}

	/**
	* Selects a dictionary for further spell-checking.
	*/
	public void selectDictionary(String name) throws IOException, SpellException
	{	if (null != curLang_)
		{	if (name.equals(curLang_.name))
				return;
			// Reselecting the current name returns early with everything kept loaded. Otherwise
			// the previous language releases its compiled dictionaries before the new one is set
			// up.
			curLang_.close();
		}
		(curLang_ = findLanguage(DictionaryManager.getLanguage(name), true)).clear(false);
		// clear(false) saves the personal dictionary and then keeps only the editable dictionaries
		// as members, after which the named dictionary is loaded and added.
		curLang_.loadDictionary(name);
	}

	/**
	* Sets the access path of the personal dictionary.
	*/
	public void setPersonalDictionaryPath(String path)
	{	personalPath_ = path;
	}

	/**
	* Saves all loaded personal dictionaries to the path specified by 
	* setPersonalDictionaryPath(). There is one personal dictionary for each
	* loaded language. The name of each corresponding file is built by derivating
	* the path specified in setPersonalDictionaryPath(). In this path, any
	* occurence of <code>"%L%"</code> is replaced by the language name.
	* If no such marker %L% is found, the path specified in 
	* setPersonalDictionaryPath() is used as a common prefix, while the language
	* names are used as suffixes (separated by a dot). Observe that it is
	* legal to invoke savePersonalDictionaries() before having called 
	* setPersonalDictionaryPath(): nothing would then be saved anyway.
	*/
	public void savePersonalDictionaries() throws IOException
	{	if (null != personalPath_)
		{	for (int i = langPool_.size(); --i >= 0;)
				((Lang)langPool_.elementAt(i)).savePDict(true);
		}
	}

	/***************************************************************************
	* Dictionary Editing.
	***************************************************************************/
	/**
	* Lists the editable dictionaries corresponding to the currently selected
	* language.
	*/
	public String[] listEditableDictionaries() throws SpellException
	{	if (null == curLang_ || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		// The entries follow eDicts_ order, so position n here is the dictionary at index n in
		// Lang's editable list.
		String[] d = new String[curLang_.eDicts_.size()];
		for (int i = 0; i < curLang_.eDicts_.size(); i++)
			d[i] = ((EditableTLex)curLang_.eDicts_.get(i)).getLocation().toString();
		return d;
	}

	/**
	* Manages loaded dictionaries. "dicName" is the name of the dictionary to
	* handle. "action" tells what to do with this dictionary: SELECT,
	* ADD, REMOVE or SAVE (constants defined in this class). Returns true
	* if successful and false otherwise (e.g. adding a dictionary that cannot
	* be loaded, or requesting to save a non-existing dictionary).
	*/
	public boolean manageEditableDictionary(String dicName, int action) throws SpellException
	{	if (null == curLang_ || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		// Unknown names and failed loads or saves return false rather than throwing. An
		// unrecognized action throws IllegalArgumentException.
		return curLang_.manageEditableDictionary(dicName, action);
	}

	/**
	* Returns an array filled with the current dictionary's words.
	*/
	public EditableWord[] getEditableWords() throws SpellException
	{	if (null == curLang_ || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		// The dictionary used is the one chosen last by SELECT or ADD. SpellException is thrown
		// when none is chosen, including after a REMOVE.
		return curLang_.getEditableWords();
	}

	/**
	* Use/add a new word in the currently selected dictionary.
	*/
	public void changeWord(EditableWord w) throws SpellException
	{	if (null == curLang_ || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		// A word whose type is -1 is removed. Any other type adds the word or updates it in the
		// selected dictionary.
		curLang_.changeWord(w);
	}

	/***************************************************************************
	* Miscellaneous internal things.
	***************************************************************************/
	/**
	* Returns the CharChecker object currently used for this language.
	*/
	public CharChecker getCharChecker() throws SpellException
	{	if (null == curLang_ || curLang_.members_.size() == 0)
			throw new SpellException(NO_LANGUAGE);
		// The first member of the current language decides which characters start, continue and
		// end words for checkNext.
		return curLang_.getMember(0);
	}

	/***************************************************************************
	* Options.
	***************************************************************************/
	/**
	* Ignore capitalization errors ?
	*/
	public boolean getIgnoreCase()
	{	return ignoreCase_;
	}

	/**
	* Ignore capitalization errors ?
	*/
	public void setIgnoreCase(boolean b)
	{	ignoreCase_ = b;
	}

	/**
	* Ignore mixed case word ?
	*/
	public boolean getIgnoreMixedCase()
	{	return ignoreMixedCase_;
	}

	/**
	* Ignore mixed case word ?
	*/
	public void setIgnoreMixedCase(boolean b)
	{	ignoreMixedCase_ = b;
	}

	/**
	* Ignore words containing digits ?
	*/
	public boolean getIgnoreDigits()
	{	return ignoreDigits_;
	}

	/**
	* Ignore words containing digits ?
	*/
	public void setIgnoreDigits(boolean b)
	{	ignoreDigits_ = b;
	}

	/**
	* Ignore URL ?
	*/
	public boolean getIgnoreURL()
	{	return ignoreURL_;
	}

	/**
	* Ignore URL ?
	*/
	public void setIgnoreURL(boolean b)
	{	ignoreURL_ = b;
	}

	/**
	* Ignore duplicated words ?
	*/
	public boolean getIgnoreDuplicates()
	{	return ignoreDuplicates_;
	}

	/**
	* Ignore duplicated words ?
	*/
	public void setIgnoreDuplicates(boolean b)
	{	ignoreDuplicates_ = b;
	}

	/**
	* Detect punctuation errors ?
	*/
	public boolean getCheckPunctuation()
	{	return checkPunctuation_;
	}

	/**
	* Detect punctuation errors ?
	*/
	public void setCheckPunctuation(boolean b)
	{	checkPunctuation_ = b;
	}

	/**
	* Accept automatic replacements ?
	*/
	public boolean getAutoReplace()
	{	return autoReplace_;
	}

	/**
	* Accept automatic replacements ?
	*/
	public void setAutoReplace(boolean b)
	{	autoReplace_ = b;
	}

	/**
	* Returns the suggestion force used for the dictionary approximate search
	* (a value between 0 and 5).
	*/
	public int getSuggestionForce()
	{	return suggestionForce_;
	}

	/**
	* Sets the suggestion force used for the dictionary approximate search
	* (a value between 0 and 5:</p>
	* <ul><li> 0: instant (subdics are not used)
	* <li> 1: fast
	* <li> 2: medium (subdics are not used)
	* <li> 3: good (default)
	* <li> 4: slow
	* <li> 5: very slow.
	* </ul>
	* The FORCE_MAX, FORCE_FASTER and FORCE_DEFAULT constants are provided for
	* convenience.
	*/
	public void setSuggestionForce(int n)
	{	if (n < 0 || n > FORCE_MAX)
			throw new IllegalArgumentException();
		// Values outside 0..FORCE_MAX are rejected here. loadOptions assigns the field directly
		// and does not apply this range.
		suggestionForce_ = n;
	}

	/**
	* Returns the maximum number of suggestions.
	*/
	public int getSuggestionLimit()
	{	return suggestionLimit_;
	}

	/**
	* Sets the maximum number of suggestions.
	*/
	public void setSuggestionLimit(int n)
	{	suggestionLimit_ = n;
	}

	/**
	* Authorize compound words ?
	*/
	public boolean getAllowCompound()
	{	return allowCompound_;
	}

	/**
	* Authorize compound words ?
	*/
	public void setAllowCompound(boolean b)
	{	allowCompound_ = b;
	}

	/**
	* Authorize prefixes in compound words ?
	* Prefixes are not used in compound words when this option is off.
	*/
	public boolean getAllowPrefixes()
	{	return allowPrefixes_;
	}

	/**
	* Authorize prefixes in compound words ?
	* Prefixes are not used in compound words when this option is off.
	*/
	public void setAllowPrefixes(boolean b)
	{	allowPrefixes_ = b;
	}

	/**
	* Use the file extension dictionary ?
	*/
	public boolean getAllowFileExtensions()
	{	return allowFileExt_;
	}

	/**
	* Use the file extension dictionary ?
	*/
	public void setAllowFileExtensions(boolean b)
	{	allowFileExt_ = b;
	}

	/**
	* Adds a new file extension to the file extension dictionary.
	*/
	public void addFileExtension(String fileExtension)
	{	if (fileExtension.charAt(0) == '.')
			fileExtension = fileExtension.substring(1);
		// A leading dot is dropped, so ".txt" and "txt" register the same entry, stored with type
		// 1. Any SpellException from the add is ignored, and an empty string makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		try
		{	fileExtensions_.addWord(fileExtension, (byte)1, null);
		}
		catch (SpellException ign) {}
	}

	/**
	* Query options.
	* Unknown options are ignored.
	*/
	public void loadOptions(Properties p)
	{	Enumeration props = p.propertyNames();
		// Keys are matched exactly. A boolean becomes true only for the exact string "true". A bad
		// number or a failing language selection is swallowed, so the remaining keys are still
		// applied.
		while (props.hasMoreElements())
		{	String prop = (String)props.nextElement();
			String value = p.getProperty(prop);
			try
			{	if (prop.equals("obnotor.IgnoreCase"))
					ignoreCase_ = value.equals("true");
				else if (prop.equals("obnotor.IgnoreMixedCase"))
					ignoreMixedCase_ = value.equals("true");
				else if (prop.equals("obnotor.IgnoreDigits"))
					ignoreDigits_ = value.equals("true");
				else if (prop.equals("obnotor.IgnoreURL"))
					ignoreURL_ = value.equals("true");
				else if (prop.equals("obnotor.IgnoreDuplicates"))
					ignoreDuplicates_ = value.equals("true");
				else if (prop.equals("obnotor.CheckPunctuation"))
					checkPunctuation_ = value.equals("true");
				else if (prop.equals("obnotor.AllowCompound"))
					allowCompound_ = value.equals("true");
				else if (prop.equals("obnotor.AllowPrefixes"))
					allowPrefixes_ = value.equals("true");
				else if (prop.equals("obnotor.AllowFileExtensions"))
					allowFileExt_ = value.equals("true");
				else if (prop.equals("obnotor.AutoReplace"))
					autoReplace_ = value.equals("true");
				else if (prop.equals("obnotor.SuggestionForce"))
					suggestionForce_ = Integer.parseInt(value);
				else if (prop.equals("obnotor.SuggestionLimit"))
					suggestionLimit_ = Integer.parseInt(value);
				else if (prop.equals("obnotor.Language") && value.length() > 0)
					setSelectedLanguage(value);
			}
			catch (Exception ign)
			{}
		}
	}

	/**
	* Save options.
	*/
	public void saveOptions(Properties p)
	{	p.setProperty("obnotor.IgnoreCase", ignoreCase_ ? "true" : "false");
		// Every option is written under the key loadOptions reads, so saving and then loading
		// restores it. Language is written as an empty string when no language is selected.
		p.setProperty("obnotor.IgnoreMixedCase", ignoreMixedCase_ ? "true" : "false");
		p.setProperty("obnotor.IgnoreDigits", ignoreDigits_ ? "true" : "false");
		p.setProperty("obnotor.IgnoreURL", ignoreURL_ ? "true" : "false");
		p.setProperty("obnotor.IgnoreDuplicates", ignoreDuplicates_ ? "true" : "false");
		p.setProperty("obnotor.CheckPunctuation", checkPunctuation_ ? "true" : "false");
		p.setProperty("obnotor.AllowCompound", allowCompound_ ? "true" : "false");
		p.setProperty("obnotor.AllowPrefixes", allowPrefixes_ ? "true" : "false");
		p.setProperty("obnotor.AllowFileExtensions", allowFileExt_ ? "true" : "false");
		p.setProperty("obnotor.AutoReplace", autoReplace_ ? "true" : "false");
		p.setProperty("obnotor.SuggestionForce", "" + suggestionForce_);
		p.setProperty("obnotor.SuggestionLimit", "" + suggestionLimit_);
		p.setProperty("obnotor.Language", (curLang_ == null) ? "" : curLang_.name);
	}

	/***************************************************************************
	* Fields
	***************************************************************************/
	// Options:
	private boolean ignoreCase_					 = false;
	private boolean ignoreMixedCase_		 = false;
	/**
	 * By default case and duplicates are checked, words containing digits are skipped, URLs are
	 * checked as ordinary words and punctuation is not checked.
	 */
	private boolean ignoreDigits_				 = true;
	private boolean ignoreURL_					 = false;
	private boolean ignoreDuplicates_		 = false;
	private boolean checkPunctuation_		 = false;
	/**
	 * Compounds, prefixes, file extensions and automatic replacements are all allowed by default.
	 */
	private boolean allowCompound_			 = true;
	private boolean allowPrefixes_			 = true;
	private boolean allowFileExt_				 = true;
	private boolean autoReplace_				 = true;
	/**
	 * 3 equals FORCE_DEFAULT, and 15 is the default cap on returned suggestions.
	 */
	private int suggestionForce_					 = 3;
	private int suggestionLimit_					 = 15;

	// Main variables:

	/**
	* Current input, its length, and the position and length of the current
	* word in it.
	*/
	protected obnotor.util.CharSequence inputSeq_;
	protected int		inputSeqLen_;
	protected int		wCursor_;
	/**
	 * -1 until setInput or checkWord sets a real length.
	 */
	protected int		wLength_ = -1;
	/**
	 * True when the gap before the current word ended with sentence-final punctuation.
	 * punctuationOK sets it, and checkWord and getSuggestions read it.
	 */
	private boolean	boSentence_		 = false;

	/**
	* The previous detected word, used to detect duplicated words.
	*/
	private int			 prevWordLength_;
	/**
	 * Only the first prevWordLength_ characters are meaningful. A length of 0 disables the
	 * duplicate match for the next word.
	 */
	private char[]	 prevWord_ = new char[100];

	/** Dictionary manager used. */
	protected DictionaryManager dictManager_;
	/** List of all accessible languages. */
	protected DictionaryManagerItem[] languages_ = null;
	/** Loaded languages. */
	protected Vector langPool_		= new Vector();
	/** Current language. */
	protected Lang curLang_;

	/** Path of the personal dictionary. */
	protected String personalPath_ = null;

	/** File extension dictionary. */
	protected EditableTLex fileExtensions_ = new EditableTLex("ext", null);

	/** Internal logger, can be null if unused. */
	protected obnotor.util.Logger logger;

	/***************************************************************************
	* Languages handling.
	***************************************************************************/
	private static final String LANG_MARK		 = "%L%",
															NO_LANGUAGE = "no language selected";

	/**
	* Find an existing language, and optionnaly create it.
	*/
	Lang findLanguage(String name, boolean create) throws IOException
	{	// Force loading of the language list:
		// The list is re-read from the manager on every call, so languages_ always reflects the
		// latest access paths.
		languages_	= dictManager_.listLanguages();

		// Unknown language: use the "unknown" marker
		int li;
		for (li = languages_.length; --li >= 0;)
			if (languages_[li].name.equals(name))
				break;
		// A name missing from the list is pooled under "unknown", so all unlisted names share one
		// Lang.
		if (li < 0)
			name = "unknown";
		Lang l = null;
		int i;
		for (i = langPool_.size(); --i >= 0;)
			if ((l = (Lang)langPool_.get(i)).name.equals(name))
				break;
		// A newly created Lang takes the encoding listed for its language when one is given, and
		// otherwise keeps the UTF8 default.
		if (i < 0 && create)
		{	langPool_.addElement(l = new Lang(this,name));
			if (li >= 0 && languages_[li].encoding != null)
				l.encoding = languages_[li].encoding;
		}
		return l;
	}

	/**
	* Element in the language pool.
	*/
	static class Lang extends CompositeTLex
	{	String name;
		String encoding;
		/**
		 * The editable members in load order; each one is also in members_.
		 */
		Vector eDicts_;
		/**
		 * Index into eDicts_ of the dictionary used by getEditableWords and changeWord, or -1 when
		 * none is chosen.
		 */
		int currentEdit_;

		/**
		 * Gives access to the checker's dictionary manager and personal dictionary path.
		 */
		private final SpellChecker owner;

		/**
		* Creates a language.
		*/
		Lang(SpellChecker owner, String name)
		{	super(name);
			this.owner = owner;
			// Charset used to read and write editable dictionary files for this language.
			this.encoding = "UTF8";
			this.eDicts_ = new Vector();
			this.currentEdit_ = -1;
			this.name = name;
		}

		/**
		* Approximate search, with additionnal features (learnt suggestions,
		* updates etc.)
		*/
		void approximateSearch(
			obnotor.util.CharSequence seq, int offs, int len,
			SuggestionBox sbox, int level) throws SpellException
		{	super.approximateSearch(seq, offs, len, sbox, level);
			// At level 0 only the base search runs. Above that, each editable dictionary's type 2
			// entry for the word adds its tab-separated values. For example, the value
			// "their\tthere" adds two suggestions, passed with 0 where getSuggestions' punctuation
			// case passes 1.
			if (level <= 0)
				return;
			// Add suggestions from editable dictionaries:
			for (int d = 0; d < eDicts_.size(); d++)
			{	EditableTLex.Entry e = ((EditableTLex)eDicts_.get(d)).lookup(seq, offs, len);
				if (e != null && e.type == 2)
				{	StringTokenizer sto = new StringTokenizer(e.value, "\t");
					while (sto.hasMoreTokens())
						sbox.add(sto.nextToken(), 0);
				}
			}
		}

		// Learn functions:

		void learnWord(String word, String name) throws SpellException
		{	EditableTLex dic = getEditableDict(name);
			if (dic == null)
				throw new SpellException("no such dictionary: " + name);
			dic.addWord(word, (byte)0, null);
		}

		/**
		 * Stores sugg as the value of a type 2 entry for word, the form approximateSearch reads
		 * back.
		 */
		void learnSuggestion(String word, String sugg, String name) throws SpellException
		{	EditableTLex dic = getEditableDict(name);
			if (dic == null)
				throw new SpellException("no such dictionary: " + name);
			dic.addWord(word, (byte)2, sugg);
		}

		/**
		 * Stores word as a type 3 entry in the named editable dictionary.
		 */
		void learnBannedWord(String word, String name) throws SpellException
		{	EditableTLex dic = getEditableDict(name);
			if (dic == null)
				throw new SpellException("no such dictionary: " + name);
			dic.addWord(word, (byte)3, null);
		}

		/**
		 * Stores positive as the value of a type 1 entry for wrong, the form getReplacement
		 * returns.
		 */
		void autoReplacement(String wrong, String positive, String name) throws SpellException
		{	EditableTLex dic = getEditableDict(name);
			if (dic == null)
				throw new SpellException("no such dictionary: " + name);
			dic.addWord(wrong, (byte)1, positive);
		}

		/**
		 * Scans the editable dictionaries in order and returns the first type 1 value. A
		 * SpellException from any lookup ends the scan with null.
		 */
		String getReplacement(obnotor.util.CharSequence seq, int ofs, int len)
		{	for (int i = 0; i < eDicts_.size(); i++)
				try
				{	EditableTLex.Entry e = ((EditableTLex)eDicts_.get(i)).lookup(seq, ofs, len);
					if (e != null && e.type == 1)
						return e.value;
				}
				catch (SpellException ign) { return null; }
			return null;
		}

		// Dictionary operations:

		TLex loadDictionary(String path) throws IOException, SpellException
		{	// Load the file, and add it to this composite object:
			// The current first member is passed to the manager with the load. The result is
			// always appended as a member and is also listed as editable when it is an
			// EditableTLex.
			TLex m = owner.dictManager_.load(path, getMember(0));
			if (m instanceof EditableTLex)
				eDicts_.add(m);
			addMember(m);
			// Add the temporary dictionary if not there yet:
			if (null == getEditableDict(SpellChecker.TEMPORARY_DICT))
			{	EditableTLex tmp = new EditableTLex(SpellChecker.TEMPORARY_DICT, m);
				// The temporary dictionary is created once per language and tied to the dictionary
				// just loaded. This class never writes it to a file.
				addMember(tmp);
				eDicts_.add(tmp);
			}
			// If a personal dictionary path was set, also add the personal dictionary:
			if (owner.personalPath_ != null &&
				 null == getEditableDict(SpellChecker.PERSONAL_DICT))
			{	EditableTLex d = new EditableTLex(SpellChecker.PERSONAL_DICT, m);
				eDicts_.add(d);
				addMember(d);
				// The personal dictionary exists only if a personal path was set when a dictionary
				// was loaded. With create true it is filled from this language's file, and a
				// missing file is ignored.
				readEditableDict(d, instantiatePDPath(), true);
			}
			return m;
		}

		// Access to the actual dictionaries:

		void close()
		{	for (int i = 0; i < members_.size(); i++)
			{	TLex m = (TLex)members_.get(i);
				// Only compiled dictionaries hold manager resources. Their reader is dropped and
				// the manager is told to release them, while editable members stay in memory.
				if (m instanceof CompiledTLex)
				{	owner.dictManager_.releaseCompiledDictionary(m.getLocation());
					try
					{	((CompiledTLex)m).setReader(null);
					}
					catch (Exception ex)
					{	ex.printStackTrace();
					}
				}
			}
		}

		/**
		 * Counterpart of close: each compiled member gets its reader back from the manager.
		 * setSelectedLanguage needs this when it returns to a pooled language.
		 */
		void open() throws SpellException, IOException
		{	for (int i = 0; i < members_.size(); i++)
			{	TLex m = (TLex)members_.get(i);
				if (m instanceof CompiledTLex)
					owner.dictManager_.reloadCompiledDictionary(((CompiledTLex)m));
			}
		}

		/**
		 * The personal dictionary is saved before anything is dropped, so learnt words survive.
		 * With global true the editable dictionaries are discarded too; with false they become the
		 * only members.
		 */
		void clear(boolean global) throws IOException
		{	savePDict(true);
			close();
			if (global)
			{	eDicts_.setSize(0);
				currentEdit_ = -1;
			}
			members_.removeAllElements();
			if (!global)
			{	for (int i = 0; i < eDicts_.size(); i++)
					members_.add(eDicts_.get(i));
			}
		}

		// Edition of dictionaries.

		EditableTLex getEditableDict(String name)
		{	for (int i = 0; i < eDicts_.size(); i++)
			{	EditableTLex m = (EditableTLex)eDicts_.get(i);
				// Names are compared with each dictionary's location, which is how TEMPORARY_DICT,
				// PERSONAL_DICT and paths added through ADD are found.
				if (name.equals(m.getLocation()))
					return m;
			}
			return null;
		}

		boolean manageEditableDictionary(String dicName, int action)
		{	if (dicName == null)
				return false;
			// i ends as the index of dicName in eDicts_, or -1 when it is absent. ADD does not use
			// it.
			int i = eDicts_.size();
			while (--i >= 0)
				if (dicName.equals(((EditableTLex)eDicts_.get(i)).getLocation()))
					break;
			switch (action)
			{case REMOVE:
				if (i < 0)
					return false;
				// The dictionary is dropped from both lists, and the editing selection is cleared
				// even if a different dictionary was selected.
				Object m = eDicts_.remove(i);
				members_.remove(m);
				currentEdit_ = -1;
				break;

			case SELECT:
				if (i < 0)
					return false;
				currentEdit_ = i;
				break;

			case ADD:
				// The path is loaded as a file URL and accepted only when the result is editable,
				// in which case it becomes the selected dictionary. Any load error returns false.
				try
				{	TLex m2 = owner.dictManager_.load(
						new URL("file:"+dicName), getMember(0));
					if (m2 instanceof EditableTLex)
					{	m2.setLocation(dicName);
						// The index this dictionary is about to take in eDicts_.
						currentEdit_ = eDicts_.size();
						eDicts_.add(m2);
						addMember(m2);
					}
					else
						return false;
				}
				catch (Exception ign) { return false; }
				break;

			case SAVE:
				// The temporary dictionary cannot be saved. The personal one is written to its
				// per-language path without first re-reading the file, and any other dictionary is
				// written to its own location.
				if (i < 0 || dicName.equals(SpellChecker.TEMPORARY_DICT))
					return false;
				try
				{	if (dicName.equals(SpellChecker.PERSONAL_DICT))
						savePDict(false);
					else
					{	EditableTLex e = (EditableTLex)eDicts_.get(i);
						saveEditableDict(e, e.getLocation().toString());
					}
				}
				catch (IOException ign) { return false; }
				break;

			default:
				throw new IllegalArgumentException("action");
			}
			return true;
		}

		EditableWord[] getEditableWords() throws SpellException
		{	if (currentEdit_ < 0)
				throw new SpellException("no dictionary selected");
			return ((EditableTLex)eDicts_.get(currentEdit_)).getEditableWords();
		}

		void changeWord(EditableWord w) throws SpellException
		{	if (currentEdit_ < 0)
				throw new SpellException("no dictionary selected");
			EditableTLex e = (EditableTLex)eDicts_.get(currentEdit_);
			// A type of -1 removes the word. Otherwise the type becomes the entry type; for
			// example, 2 with a tab-separated value stores learnt suggestions.
			if (w.type == -1)
				e.removeWord(w.word);
			else
				e.addWord(w.word, (byte)w.type, w.value, true);
		}

		// Access to actual dic files and low-level dic:

		void savePDict(boolean reload) throws IOException
		{	EditableTLex d = getEditableDict(SpellChecker.PERSONAL_DICT);
			// There is nothing to save when the language has no personal dictionary, which is the
			// case if no personal path was set while loading.
			if (d == null)
				return;
			String loc = instantiatePDPath();
			// With reload, the file's current entries are first read into d with create false, and
			// then the whole dictionary is written back.
			if (reload)
				readEditableDict(d, loc, false);
			saveEditableDict(d, loc);
		}

		/**
		 * Overwrites the file at location with the contents of d, in this language's encoding.
		 */
		void saveEditableDict(EditableTLex d, String location) throws IOException
		{	BufferedWriter dos = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(location), encoding));
			try
			{	d.save(dos);
			}
			finally
			{	dos.close();
			}
		}

		/**
		 * Reads the file into d. A missing or unreadable file and a SpellException during parsing
		 * are both ignored, leaving d unchanged or partly filled.
		 */
		void readEditableDict(EditableTLex d, String location, boolean create)
		{	try
			{	BufferedReader ds = new BufferedReader(
					new InputStreamReader(new FileInputStream(location), encoding));
				try { d.load(ds, create); } catch (SpellException ign) {}
				finally { ds.close(); }
			}
			catch (IOException ign) {}
		}

		String instantiatePDPath()
		{	int iMark;
			// The first "%L%" is replaced by the language name, so "dicts/%L%.pd" for "en" gives
			// "dicts/en.pd". Without the marker the name is appended after a dot, so "dicts/pers"
			// gives "dicts/pers.en".
			return (iMark = owner.personalPath_.indexOf(LANG_MARK)) < 0
					? owner.personalPath_ + "." + name
					: owner.personalPath_.substring(0, iMark) +
						name + owner.personalPath_.substring(iMark + LANG_MARK.length());
		}
	}

	/***************************************************************************
	* URL check.
	***************************************************************************/
	private static String urlChars1 = ".?:~",
												urlChars2 = "/\\@_#";

	boolean looksLikeURL(obnotor.util.CharSequence seq, int ofs, int len)
	{	int u1 = 0, u2 = 0;
		for (int i = 0; i < len; i++)
		{	char c = seq.charAt(ofs+i);
			if (urlChars1.indexOf(c) >= 0)
				u1++;
			else if (urlChars2.indexOf(c) >= 0)
				u2++;
		}
		return u1 > 1 || u2 > 0;
	}

	/***************************************************************************
	* Punctuation check.
	***************************************************************************/
	private static String puncts = ".,:;!?",
												sentenceFinal = ".!?";

	private boolean isPunct(char c)
	{	return puncts.indexOf(c) >= 0;
	}

	/**
	* Check if the given character intermediary is OK.
	*/
	boolean punctuationOK(int ofs, int end)
	{	boSentence_ = false;
		// Scans the gap [ofs, end) between two words, with cp holding the previous character (0 at
		// the start). With checkPunctuation_ set, a mark right after a space or after another mark
		// is an error, and wCursor_ and wLength_ are set to that two-character pair so checkNext
		// reports it.
		char cp = 0;
		for (int i = ofs; i < end; i++)
		{	char c = inputSeq_.charAt(i);
			boolean boSpace = Character.isWhitespace(c);
			// Whitespace leaves the flag unchanged, so in "end.  Next" the word Next still counts
			// as starting a sentence, while "end.) Next" does not.
			if (sentenceFinal.indexOf(c) >= 0)
				boSentence_ = true;
			else if (!boSpace)
				boSentence_ = false;

			// Only a literal space before the mark is flagged; a tab or newline is not. For
			// example, "word ," flags the pair " ,".
			if (checkPunctuation_ && !boSpace && isPunct(c))
			{	if (cp == ' ')
				{	wCursor_ = i-1;
					wLength_	= 2;
					return false;
				}
				else if (!isPunct(cp))
					;
				else
				{	// Special case ...
					// Two consecutive marks pass only as an ellipsis "...". For example, ",." or
					// ".." at the end of the gap is flagged.
					if (cp != '.' || c != '.' || i+1 >= end ||
						 inputSeq_.charAt(i+1) != '.')
					{	wCursor_ = i-1;
						wLength_	= 2;
						return false;
					}
					// This skips the third dot. cp is then set to the second dot, so a fourth dot
					// is checked as a new pair and flagged.
					i++;
				}
			}
			cp = c;
		}
		return true;
	}

	/***************************************************************************
	* File extension info.
	***************************************************************************/
	private static final String[] CommonExtensions = new String[] {
		"asp", "au", "avi",
		"bat", "bin", "bmp",
		"c", "cab", "cc", "class", "com", "cpp", "css",
		"dat", "deb", "dll", "doc", "dtd", "dvi",
		"eps", "exe",
		"frm",
		"gif", "gz",
		"h", "hlp", "hh", "hpp", "htm", "html",
		"ini",
		"jar", "java", "jpe", "jpeg", "jpg", "js", "jsp",
		"latex",
		"mid", "mif", "mov", "mp2", "mp3", "mpe", "mpeg", "mpg",
		"pdf", "php", "png", "ppm", "ppt", "ps",
		"qt",
		"ra", "rf", "rgb", "rtf",
		"sgm", "sgml", "sh", "sys",
		"tar", "tcl", "tex", "tgz", "tif", "tiff", "txt",
		"wav",
		"xls", "xml", "xhtml",
		"vb", "vba",
		"z", "zip" };

	/***************************************************************************
	* Logger
	***************************************************************************/
	/**
	* Sets the logger to use for monitoring SpellChecker's execution.
	*/
	public void setLogger(obnotor.util.Logger logger)
	{	this.logger = logger;
		// The logger is passed on to the current dictionary manager only. A manager set later
		// through setDictionaryManager does not receive it.
		if (dictManager_ != null)
			dictManager_.logger = logger;
	}

	/**
	* Logs a message to the registered Logger.
	*/
	private void log(String msg)
	{	if (logger != null)
			logger.log(msg);
	}
}
