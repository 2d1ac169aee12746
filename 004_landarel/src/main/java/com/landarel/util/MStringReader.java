/*
 * A StringReader that keeps its string, so resetM returns a new reader starting again at the first
 * character.
 */
package com.landarel.util;

import java.io.IOException;
import java.io.StringReader;

/**
 * M-reader.
 */
public class MStringReader extends StringReader implements MReader
{
	protected String str = null;

	public MStringReader(String s)
	{
		super(s);
		this.str = s;
	}

	/**
	 * @see com.landarel.util.MReader#resetM()
	 */
	public MReader resetM() throws IOException
	{
		return new MStringReader(str);
	}


}
