package obnotor.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Base class for all parsers used in obnotor. A parser handles the
 * basic logic of returning units of text (words) from a plain
 * text input.
 */
public abstract
class TextParser
{
	/**
	 * EOF upon return from getToken
	 */
	public static final int				END = 0;

	/**
	 * Markup upon return from getToken
	 */
	public static final int				MARKUP = -1;

	/**
	 * Regular text token upon return from getToken
	 */
	public static final int				TEXT = 1;

	/**
	 * Open the input file with the given character encoding.
	 */
	public
	void
	open (
		File				input,
		String				enc
	)
	throws	IOException
	{
		if (enc == null) {
			open(new FileReader(input));
			return;
		}
		FileInputStream fis = new FileInputStream(input);
		Reader r;
		try {
			r = new InputStreamReader(fis, enc);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		open(r);
	}

	/**
	 * Reset state to manage the given input source.
	 */
	public
	void
	open (
		Reader			reader
	)
	throws	IOException
	{
		reader_ = new BufferedReader(reader);
		curOffset_ = 0;
		curCh_ = reader_.read();
	}

	/**
	 * Return the current character offset into the input file.
	 */
	public
	int
	getOffset ()
	{
		return curOffset_;
	}

	/**
	 * Close open input source.
	 */
	public
	void
	close ()
	throws	IOException
	{
		reader_.close();
	}

	/**
	 * Append the current token (text or markup) to passed sb.
	 * @return One of {TEXT, MARKUP, END}
	 */
	public abstract
	int
	getToken (
		StringBuffer		sb
	)
	throws	IOException
	;

	///////////////////////////////////////////////////////////////////////
	// Internals.
	///////////////////////////////////////////////////////////////////////

	/**
	 * Input file.
	 */
	protected
	File							input_;

	/**
	 * Input stream.
	 */
	protected
	Reader							reader_;

	/**
	 * The lookahead character.
	 */
	protected
	int								curCh_;

	/**
	 * Get next character on the stream, advancing position.
	 * @return The next char as an int, or -1 on end-of-file
	 */
	protected
	int
	get ()
	throws	IOException
	{
		++curOffset_;
		return curCh_ = reader_.read();
	}

	/**
	 * The current offset in the input stream.
	 */
	private
	int								curOffset_ = 0;
}
