/*
 * Maps characters to single-byte codes and keeps, for each code, its flags, its costs for close
 * characters and its mistake rules. findChar is the only place that creates a code: it hands out
 * the next free number, links the entry into a hash chain keyed on the character's low byte, and
 * registers it in a table indexed by code. An alias shares its target's code but stays out of that
 * table, so decoding gives back the defined character. shareRules and load fill these same
 * structures, and MRule packs one matched pattern and its alternative spellings into a single byte
 * array.
 */
package obnotor.engine;

import obnotor.util.DataReader;

/**
 * Maintains byte encodings for Lexicon characters.
 */
public class TLexRules implements CharChecker {
	public static final byte CAP_ANY = 0,
			CAP_PROPERNAME = 0x01,
			CAP_UP = 0x02,
			CAP_MIXED = 0x03;
	
	
	/**
	 * Codes 0 and 1 go to the null character and the space. The start and end markers sit in slots
	 * 255 and 254 because their byte codes, -1 and -2, land there through code & 0xff.
	 */
	public TLexRules() {
		
		// the null and space characters are always defined
		// (a space is neither a valid word start nor a valid word end)
		findChar(0, true);
		// With all three flags set, isWordChar, isWordStart and isWordEnd all return false for a
		// space.
		findChar(' ', true).flags = (byte) (SPACE | NON_FINAL | NON_INITIAL);
		
		// a leading mistake
		charTable_[255] = new CProps('^', (byte) -1);
		// ending mistake
		charTable_[254] = new CProps('$', (byte) -2);
	}
	
	
	/**
	* to avoid excessive memory use
	* @param copyMe rules to share; if null, only the default
	*		alphabet is set.
	*/
	public void shareRules(TLexRules copyMe) {
		// Only the two array references are copied, so both instances read and extend the same
		// character entries.
		if (copyMe != null) {
			charHash_ = copyMe.charHash_;
			charTable_ = copyMe.charTable_;
		}
		else  try {
				for (char c = 'A'; c <= 'Z'; c++)
					defineWordChar(c);
			
				for (char c = 'a'; c <= 'z'; c++)
					defineWordChar(c);
			
				// The char loop stops once c passes 0xff. With the two built-in codes, this
				// alphabet uses 121 of the 250 codes that defineWordChar allows.
				for (char c = 0xc0; c <= 0xff; c++)
					defineWordChar(c);
				
				defineWordChar('-');
				defineWordChar('.');
				defineWordChar('\'');
			}
			catch (SpellException e) {
				// ignore - default means default!   
			}
	}
   
	public int getSize() {
		return charCount_;
	}
    
	
	public byte encode(char c) {
		CProps cr = findChar(c, false);
		return cr == null ? (byte) -1 : cr.code;
	}

	/**
	* A single string of word characters is encoded for speed. To encode
	* separate word fragments, just use encode(String) and append the
	* resulting array.
	*/
	public byte[] encode(String w, boolean specialDelimiters) {
		byte[] e = new byte[w.length()];
      		
		// Walks from the end of the string and gives up with null at the first character that has
		// no code, so no partial encoding is returned.
		for (int p = e.length; -- p >= 0;) {
			char c = w.charAt(p);
			if (specialDelimiters && c == '$')
				e[p] = MRule.MATCH_END;
			else if (specialDelimiters && c == '^')
			  e[p] = MRule.MATCH_START;
			else {
				e[p] = encode(c);
				if (e[p] == (byte) -1)
					return null;
			}
		}
		
		return e;
	}
	
	
	public char decode(byte code) {
		return getChar(code).xvalue;
	}

	public String decode(byte[] b, int bbStart, int length) {
	
	  char cc[] = new char[length];
		for (int i = 0; i < length; i++) {
	
			cc[i] = getChar(b[bbStart + i]).xvalue;
		}
		return new String(cc);
	}
    
   
	public boolean isWordChar(final char c) {
		CProps cr = findChar(c, false);
		return cr != null && (cr.flags & SPACE) == 0;
	}
    

	public boolean isWordStart(final char c) {
		CProps cr = findChar(c, false);
		return cr != null && (cr.flags & (NON_INITIAL|SPACE)) == 0;
	}
    

	public boolean isWordEnd(final char c) {
		CProps cr = findChar(c, false);
		return cr != null && (cr.flags & (NON_FINAL|SPACE)) == 0;
	}


	public void setInitial(byte c) {
		CProps cr = getChar(c);
		cr.flags = (byte) (cr.flags & (byte) ~NON_INITIAL);
	}
	

	public void setFinal(byte c) {
		CProps cr = getChar(c);
		cr.flags = (byte) (cr.flags & (byte) ~NON_FINAL);
	}


	public CProps defineWordChar(char c)
						throws SpellException {
		if (charCount_ >= 250)
			throw new SpellException("too many characters defined", charCount_);
		return findChar(c, true);
	}

	
	public void defineRecoding(char source, int dest)
							throws SpellException {
		addAlias(findChar(dest, true), source);
	}


	/**
	 * lowCount starts at length and loses one for each non-letter, so it ends as the letter count.
	 * firstCaps counts capitals that come first or follow a non-letter. For "Hello World" the
	 * values are 2 capitals, 10 letters and 2 first capitals, giving CAP_PROPERNAME. "McDonald"
	 * has 1 first capital and 2 capitals, giving CAP_MIXED. An empty string or one with no letters
	 * gives CAP_UP, because the test 0 == 0 runs first.
	 */
	public static byte capType(obnotor.util.CharSequence w, int offset, int length) {
		int upCount = 0, lowCount = length, firstCaps = 0;
		boolean lastBad = true;

		for (int i = 0; i < length; i++) {
			char c = w.charAt(offset + i);
			if (Character.isUpperCase(c)) {
				upCount++;
				if (lastBad)
					firstCaps++;
			}
			lastBad = ! Character.isLetter(c);
			if (lastBad)
				lowCount--;
		}

		if (upCount == lowCount)
			return CAP_UP;
		if (upCount == 0)
			return CAP_ANY;
		if (upCount == firstCaps)
			return CAP_PROPERNAME;
		return CAP_MIXED;
	}


	/**
	 * closeFriends holds pairs of target code and cost and grows by two bytes per call, with no
	 * check for an existing target.
	 */
	public void addCloseCharacter(byte codeFrom, byte codeTo, byte freqCost) {
		CProps cr1 = getChar(codeFrom);
		int n = cr1.closeFriends == null ? 0 : cr1.closeFriends.length;
		byte[] b = new byte[n + 2];

		if (n > 0)
			System.arraycopy(cr1.closeFriends, 0, b, 0, n);

		cr1.closeFriends = b;
		cr1.closeFriends[n    ] = codeTo;
		cr1.closeFriends[n + 1] = freqCost;
	}


	/**
	 * Scans the pairs from the end, so the last pair added for dest wins. For example, if 'e'
	 * holds the pair ('a', 9), then charCloseness(e, a, 18) is 9, and any target not listed gets
	 * 18.
	 */
	public int charCloseness(byte srce, byte dest, int baseScore) {
		int cFreq = baseScore;
		CProps cr = getChar(srce);
		if (cr == null)
			return baseScore;
		byte[] b = cr.closeFriends;

		if (b != null) {
			for (int p = b.length - 2; p >= 0; p -= 2)
				if (b[p] == dest) {
					cFreq = b[p + 1];
					break;
				}
		}

		return cFreq;
	}


	public void load(DataReader strm)
			throws SpellException {
		// Reads exactly 256 records. A zero character after the first record ends that record at
		// once, and no more of its bytes are read.
		for (int i = 0; i < 256; i++) {
			char c = (char) strm.getInt(2);
			if (c == 0 && i > 0)
				continue;

			byte code = strm.getByte();

			CProps cr;
			// The stored code places only the two markers. Every other character gets the next
			// code from defineWordChar, in the order the records are read.
			if (code == MRule.MATCH_START || code == MRule.MATCH_END)
				charTable_[code & 0xff] = cr = new CProps(c, code);
			else
				cr = defineWordChar( c);

			cr.flags = strm.getByte();
			int n = strm.getInt(4);
			if (n > 0)
				cr.closeFriends = strm.getBytes(n);

			MRule last = null;
			n = strm.getInt(2);

			// Rules are chained in the order read, whereas MRule(p, last) puts each new rule in
			// front.
			for (int k = 0; k < n; k++) {
				int nb = strm.getInt(4);
				MRule p = new MRule(null);
				p.data = strm.getBytes(nb);
				if (last == null)
					cr.mistRules = p;
				else
					last.next = p;
				last = p;
			}
		}
	}


	//------------------------------------------------------------------
	//---                      Byte encodings                        ---
	//------------------------------------------------------------------
    
    
	static protected class CProps {
		public char xvalue;
		public byte code;
		CProps(char x, byte c) {
			xvalue = x;
			code = c;
		}
		public byte flags = 0;
		public byte[] closeFriends;
		public MRule mistRules;

		public CProps next;
		public CProps alias;
	}


	protected CProps[] charHash_ = new CProps[256];
	protected CProps[] charTable_ = new CProps[256];
   
	protected int charCount_ = 0;
   
	
	protected CProps getChar(byte code) {
		CProps cp = charTable_[code & 0xff];
		return cp;
  }


	/**
	* @return null if not found and should_add is false.
	*/
	protected CProps findChar(int c, boolean shouldAdd) {
		// A matching alias entry resolves to its target, so both characters encode to the same
		// code.
		int k = c & 0xff;
		CProps q = charHash_[k];
		
		while (q != null) {
			if (q.xvalue == c)
				return q.alias != null ? q.alias : q;
			
			q = q.next;
		}
		
		// first time
		if (shouldAdd) {
			q = new CProps( (char) c, (byte) (charCount_++));
			q.next = charHash_[k];
			charHash_[k] = q;
			charTable_[q.code & 0xff] = q;
		}
		return q;
	}
	

	/**
	 * The alias is left out of charTable_, so decode of the shared code returns the target's
	 * character.
	 */
	protected void addAlias(CProps p, int c) {
		int k = c & 0xff;
		CProps q = new CProps( (char) c, p.code);
		q.alias = p;
		q.next = charHash_[k];
		charHash_[k] = q;
	}

    
	// character flags
	//
	static final byte NON_INITIAL = 1,
												NON_FINAL = 1 << 1,
												SPACE = 1 << 2;


	//--------------------------------------------------------
	//---     Alternative spellings (mistake rules)        ---
	//--------------------------------------------------------
    
	static protected class MRule {
		/**
		 * The layout is [count, patternLength, pattern..., then for each item cost, length,
		 * codes...]. itemCost(FIRST_ITEM) therefore reads the count, and itemNext(FIRST_ITEM)
		 * points at the first alternative.
		 */
		byte[] data;
		
		public MRule next;
		public MRule(MRule last) {
			next = last;
		}
		
		
		public MRule(byte[] p, MRule last) {
			next = last;
			data = new byte[p.length + 2];
			// initial length
			data[FIRST_ITEM] = 0;
			// first block length
			data[FIRST_ITEM + 1] = (byte) p.length;
					
			System.arraycopy(p, 0, data, FIRST_ITEM + 2, p.length);
		}
		
		
		static final int FIRST_ITEM = 0;
		
		final int itemCount() {
			return data[FIRST_ITEM];
		}
		
		/**
		 * Counts the pattern bytes that are not markers, which is how far approxSearch moves in
		 * the word after using an alternative. For example, "^ph" gives 2.
		 */
		final int matchedChars() {
			int k = 0;
			int p = itemSize(FIRST_ITEM);
			
			while (-- p >= 0)
				if (data[FIRST_ITEM + 2 + p] != MATCH_END
						&& data[FIRST_ITEM + 2 + p] != MATCH_START)
					k++;
			
			return k;
		}
		
		final int itemCost(int p) {
			return data[p];
		}
		
		final int itemSize(int p) {
			return data[p + 1];
		}
		
		
		final int itemNext(int k) {
			return k + 2 + data[k + 1];
		}
		
		
		final byte itemCode(int p, int k) {
			return data[p + 2 + k];
		}
		
		
		final boolean itemEquals(int k, byte[] w) {
			if (itemSize(k) != w.length)
				return false;
			
			for (int m = w.length; -- m >= 0;)
				if (itemCode(k, m) != w[m])
					return false;
			
			return true;
		}
		
		
		static final byte MATCH_START = -1, MATCH_END = -2;
		
		
		/**
		 * A duplicate item is ignored. Otherwise the array is rebuilt with cost, length and codes
		 * appended and the count raised by one. For example, "ph" holds [0,2,p,h], and
		 * addItem("f", 12) turns it into [1,2,p,h,12,1,f]. The cost is stored as a byte.
		 */
		void addItem(byte[] k, int cost) {
			int p = itemNext(FIRST_ITEM);
			for (int m = itemCount(); -- m >= 0; p = itemNext(p))
				if (itemEquals(p, k))
					return;
			
			p = 0;
			byte[] b = new byte[data.length + k.length + 2];
			
			for (int m = 0; m < data.length; )
				b[p++] = data[m++];
			
			b[FIRST_ITEM]++ ;
			b[p++] = (byte) cost;
			b[p++] = (byte) k.length;
			
			for (int m = 0; m < k.length; )
				b[p++] = k[m++];
			
			data = b;
		}
		
		
		/**
		 * MATCH_START only matches at start 0, and MATCH_END only matches once the word is used
		 * up. For example, "ph$" at start 3 of "graph" matches p and h at positions 3 and 4, and
		 * then istart is 5, which equals the length.
		 */
		boolean matches(byte[] word, int start, int length) {
			int istart = start;
			int m = 2 + data[FIRST_ITEM + 1];
			
			for (int n = FIRST_ITEM + 2; n < m; n++) {
				if (data[n] == MATCH_START) {
					if (start > 0)
						return false;
				}
				else if (data[n] == MATCH_END) {
					if (istart < length)
						return false;
				}
				else if (istart < length && data[n] == word[istart])
					istart++;
				else
					return false;
			}
			
			return true;
		}
	}
}
