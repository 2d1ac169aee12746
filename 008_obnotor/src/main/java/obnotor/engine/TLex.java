package obnotor.engine;

import java.io.IOException;
import java.io.Writer;

public abstract class TLex extends TLexRules {
	public final static int MAX_WORD_LENGTH = 100;
	
	static final int FORCE_DEFAULT = 3;
	static final int FORCE_MAX = 5;
	
	//
	// Cost of main transformations (Max = 32)
	//
	static final int COST_OF_INSERTION = 15;
	static final int COST_OF_SWAPPING = 14;
	static final int COST_OF_DELETION = 17;
	static final int COST_OF_CHANGE = 18;
	static final int COST_OF_MISTAKE = 10;
	
	// increase in cost for the first or later mistakes in a word
	static final int INCR_OF_MISTAKE = 3;
	
	// extra cost for an adjacent-key deletion/insertion
	static final int COST_OF_KEYBOARD_SLIP = 13;
	
	// additional cost for making a separate word (both words
	//	must be fully spelled)
	static final int COST_OF_SPLIT = 27;
	
	// cost for matching a learned word with our method
	//		of approximation (should presumably be <= 0)
	static final int COST_OF_LEARNED = 0;
	
	// cost for wrong capitalization
	static final int COST_OF_BAD_CAP = 3;
	
	// extra suggestion bias (Cost!) for frequently-used words.
	// Should be a negative number.
	static final int COST_OF_FREQUENT = -3;
	
	// When approximation by removing characters produces this
	//		number of items, we consider them more than 'quick'.
	//
	static final int QUICK_MIN = 4;
	
		
	//
	// the dictionary search can be observed via this interface
	//
	public interface Visitor {
		/** when it gets a word node */
		void getWord(char[] w, int length, int type, int node);
	}

	// A fragment of a word -- perhaps a prefix or root plus a suffix, etc.
	//
    static class Fragment {
    	int start, length;
    	Fragment(int start, int length) {
    		this.start = start;
    		this.length = length;
    	}
    	
    }
    

	//==========================================================
	// interface to the (dictionary-specific) approximate search
	// search implementation
	// (to be overridden by each dictionary implementation)
	
	/** Step down through e child tree */
	int step(int rootNode, byte encodedChar) {
		throw new RuntimeException("abstract method called");
	}

	/** get enumeration of children of a node */
	KEnum newKEnum(int node) {
		throw new RuntimeException("abstract method called");
	}

	/** So we know the way we break up compounds, if at all. Not a
	    final method, but a default implementation that returns 0. */
	int getCompoundMin() {
		return 0;
	}
	
	/** get the flags of a node */
	int getFlags(int node) {
		throw new RuntimeException("abstract method called");
	}

	//
	// define Types:
	//
	// a user-defined value for the type
	
	static byte wordFlags(int type) {
		return (byte) (1 + (type << 1));
	}
	
	static final int getWordType(int flags) {
		return (flags & ((1 << 3) - 1)) >> 1;
	}


	static final boolean actualWord(int flags) {
		return (flags > 0) && ((flags & 1) != 0);
	}

	static final boolean validWord(int flags, int maxType) {
		return actualWord(flags) && getWordType(flags) <= maxType;
	}
	
	static final byte FREQUENT_FLAG = 1 << 3;
	static final byte PREFIX_FLAG = 1 << 4;

	static final boolean isaPrefix(int flags) {
		return (flags > 0) && ((flags & PREFIX_FLAG) != 0); 
	}

	
   /**
    * Interface representing a traversal of all child nodes of a tree node.
    */    	   
	interface KEnum {
		boolean next();
		int getCurrentNode();
		byte getCurrentChar();
	}
	
	

	Object location_ = null;
	void setLocation(Object loc) {
		location_ = loc;
	}
	public Object getLocation() {
		return location_;
	}

	
	public void setCopyright(String cr) {
		copyright_ = cr;
	}
	public String getCopyright() {
		return copyright_;
	}
	String copyright_ = "";
	
	//--------------------------------------------------------
	//---            Spelling search routines              ---
	//--------------------------------------------------------

	// search state
	//
	int rootNode_;
	
	int stepCnt_;	// stepping down tree counter
	
	byte[] word_ = new byte[MAX_WORD_LENGTH];;
	int wLength_;

	// Mistake rules for each character position in the word.
	//
	MRule[] matchedMRule_ = new MRule[MAX_WORD_LENGTH + 1];

	// Where the suggestions are collected.
	//
	SuggestionBox box_;
	
	
	/** turn off/on combined split */
	boolean combinedSplit_ = true;
	
	/** limit on # of subword splits */
	int splitMax_ = 1;

	
	/**
	* length of a compound root's first part
	*/
	int compoundMin_ = 0;
	
    
	TLex(Object loc) {
		setLocation(loc);
	}
	
	
	//
	// return -1 if not found
	//
	int simpleSearch(obnotor.util.CharSequence w, int s, int l)
			throws SpellException {
		int i;
		
		encodeWord(w, s, l);
		i = searchItem(rootNode_, word_, 0, l);
		if (i >= 0)
			return getFlags(i);

		return -1;
	}

	
	/**
	* Approximately search the dictionary for a misspelled word.
	*/
	void approximateSearch(obnotor.util.CharSequence w, int s, int l,
						SuggestionBox box, int force)
							throws SpellException {
		if (force <= 0)
			return;
		
		encodeWord(w, s, l);
		
		box_ = box;
		box_.setRules(this);
		stepCnt_ = 0;
		for (int i = 0; i <= l; i++) {
			MRule q = null;
			
			for (MRule r = getChar(i < l ? word_[i] : (byte) -2).mistRules;
								r != null; r = r.next) {
				if (r.matches(word_, i, l)) {
					q = r;
					break;
				}
			}
			matchedMRule_[i] = q;  
		}
		
		box_.back(0, 0);
		int costMax = 32;
		if (force <= 1)
			costMax -= COST_OF_MISTAKE;
		
		box_.setCostMaximum(costMax);
		approxSearch(0, rootNode_);
		if (box_.getCount() <= QUICK_MIN)
			compoundSuggest();
		
		if (force >= FORCE_DEFAULT
					&& box_.getCount() < (force <= FORCE_DEFAULT ? 3 : 5)) {
			box_.back(0, 0);
			costMax = 44 + 1;
			if (force > FORCE_DEFAULT)
				costMax += 6;
			if (force > (FORCE_DEFAULT + 1))
				costMax += 6;
			box_.setCostMaximum(costMax);
			approxSearch(0, rootNode_);
		}
		
		if (! combinedSplit_)
			splitSearch(0, 0);
	}
	
	
	/**
	 * Encode w[s..s+l) into word_, lower-cased unless the
	 * capitalization is mixed.
	 * @return the capitalization type of the word
	 */
	int encodeWord(obnotor.util.CharSequence w, int s, int l)
			throws SpellException {
		wLength_ = l;
		byte capType = capType(w, s, l);
		boolean lower = capType != CAP_MIXED;
		
		if (wLength_ > word_.length)
			word_ = new byte[l];
		
		for (int i = 0; i < l; i++) {
			char c = w.charAt(s + i);
			word_[i] = encode(lower ? Character.toLowerCase(c) : c);
			if (word_[i] == -1)
				throw new SpellException("character '" + c + "' not accepted", i);
		}
		return capType;
	}
		
	
	//
	// return the node reached by stepping through w[s..e), or -1
	//
	int searchItem(int rNode, byte[] w, int s, int e) {
		int q = rNode;
		
		for (int i = s; i < e; i++) {
			if (q <= 0)
				return -1;
			q = step(q, w[i]);
		}
		return q;
	}
	
	
	// (Important:: the box_ must have set some RULES before
	// this is called :)
	// 
	void approxSearch(int wStart, int batP) {
		int boxP = box_.getCursor();
		int boxCost = box_.getCost();
		int n;
		int flags;
		int wstart = wStart;

		//
		// check for a valid word at the current point.
		//
		flags = getFlags(batP);
		if (wstart >= wLength_
				&& actualWord(flags)) {
			box_.storeWord(flags);
		}
		
		if (batP <= 0)
			return;	// No further branches down the tree!
		
		if (wstart > wLength_) {
			throw new RuntimeException("BUG wstart " 
					+ wstart + " > " + wLength_);
		}
		
		// unchanged word character
		//
		n = step(batP, word_[wstart]);
		if (n >= 0 && wstart < wLength_) {
			box_.put(word_[wstart]);
			approxSearch(wstart + 1, n);
			box_.back(boxP, boxCost);
		}
		
		
		//_______________________________________
		// Deletion of a source character
		//
		if (wstart < wLength_ && box_.checkCost(COST_OF_DELETION)) {
			box_.putCost(COST_OF_DELETION);
			approxSearch(wstart + 1, batP);
			box_.back(boxP, boxCost);
		}
		
		//_________________________________________
		// Swap two source characters
		//
		if (wstart + 2 <= wLength_ && box_.checkCost(COST_OF_SWAPPING)) {
			// search second char of swap
			n = step(batP, word_[wstart + 1]);
			if (n > 0) {
				// search first char of swap
				n = step(n, word_[wstart]);
				if (n >= 0) {
					box_.put(word_[wstart + 1]);
					box_.put(word_[wstart]);
					box_.putCost(COST_OF_SWAPPING);
					approxSearch(wstart + 2, n);
				}
			}
			box_.back(boxP, boxCost);
		}
		
		//-----------------------------------------
		// Any Destination character
		//
		KEnum chi = newKEnum(batP);
		while (chi.next()) {
			int dP = chi.getCurrentNode();
			byte h = chi.getCurrentChar();

			//-----------------------------------------
			// Insertion of a dest character
			//
			if (box_.checkCost(COST_OF_INSERTION)) {
				box_.put(h);
				box_.putCost(COST_OF_INSERTION);
				approxSearch(wstart, dP);
				box_.back(boxP, boxCost);
		   }
		   
	
			//---------------------------------------
			// Change from source to destination
			//
			if (wstart < wLength_) {
				int costChange = charCloseness(h, word_[wstart], COST_OF_CHANGE);
				if (box_.checkCost(costChange)) {
					box_.put(h);
					box_.putCost(costChange);
					approxSearch(wstart + 1, dP);
					box_.back(boxP, boxCost);
				}
			}
		}
		
		//-----------------------------------------
		// Insertion of destination "mistake"
		// Match mistake rules
		//
		if (matchedMRule_[wstart] != null) {
			MRule r = matchedMRule_[wstart];
			int m = r.itemNext(0);
			int increment = r.matchedChars();
			int nRules = r.itemCount();
			while ( -- nRules >= 0) {
				int df = tryAlternative(batP, wstart, r, m);
				if (df >= 0 && box_.checkCost(r.itemCost(m))) {
					putAlternative(r, m);
					approxSearch(wstart + increment, df);
					box_.back(boxP, boxCost);
				}
				m = r.itemNext(m);
			}
		}
		
			//----------------------------------------- 
			// If it's a word, also search the next word
			//
			if (combinedSplit_
				&& wstart > 1
				&& wstart <= wLength_ - 2
				&& actualWord(flags)) {
				int nword = box_.split(0);
				int splitCost = COST_OF_SPLIT;
				if (nword > 0)
					splitCost += COST_OF_SPLIT / 2;
				if (box_.checkCost(splitCost)) {
					box_.split(1);
					if (! isaPrefix(flags))
						box_.put(encode(' '));
					
					box_.putCost(splitCost);
					approxSearch(wstart, rootNode_);
					
					box_.back(boxP, boxCost);
					box_.split(-1);
				}
				
		   }

   }

	/**
	 * Separate the word into words of the dictionary.
	 */
	boolean splitSearch(int start, int recursionLevel) {
		int flags = getFlags(searchItem(rootNode_, word_, start, wLength_));
		if (actualWord(flags)) {
			box_.put(word_, start, wLength_);
			// penalize increase in recursion level
			box_.putCost(COST_OF_CHANGE * recursionLevel);
			
			box_.storeWord(flags);
			return true;
		}


		int boxP = box_.getCursor();
		int boxCost = box_.getCost();
		
		boolean hasWord = false;
		
		if (recursionLevel >= splitMax_)
			return hasWord;
		
		for (int end = start + 1; end < wLength_; end++) {
			int n = getFlags(searchItem(rootNode_, word_, start, end));
			if (actualWord(n) && getWordType(n) == 0) {
				// search if there is any way the remaining
				// word could be separated
				//
				box_.put(word_, start, end);
				box_.put(encode(' '));
				box_.split(1);
				// first recurse to see if we can return
				if (splitSearch(end, recursionLevel + 1))
					hasWord = true;
				box_.split(-1);
			}
			
			box_.back(boxP, boxCost);
		}
		
		return hasWord;
	}
	
	
	/**
	 * Suggestions for words joined by a hyphen.
	 */
	void compoundSuggest() {
		byte hyphen = encode('-');
		for (int p = 2; p < wLength_ - 1; p++) {
			if (word_[p] == hyphen) {
				int n = p;
				int flags = getFlags(searchItem(rootNode_, word_, 0, n));
				if (! actualWord(flags) && ! isaPrefix(flags)) {
					n++;
					flags = getFlags(searchItem(rootNode_, word_, 0, n));
				}
				if (actualWord(flags) || isaPrefix(flags) ) {
					int boxP = box_.getCursor();
					int boxCost = box_.getCost();
					box_.put(word_, 0, n);
					if (n == p)
						box_.put(hyphen);
					approxSearch(p+1, rootNode_);
					box_.back(boxP, boxCost);
				}
				else if (actualWord(getFlags(searchItem(rootNode_, word_, n, wLength_)))){
					int len = wLength_;
					wLength_ = p;
					box_.setSuffix(decode(word_, p, len - p));
					approxSearch(0, rootNode_);
					box_.setSuffix(null);
					wLength_ = len;
				}
			}
		}
	}
	 
	
	//
	//  Return the node we can find after the rule item
	//
	int tryAlternative(int foundP, int offset, MRule r, int m) {
		int n = foundP;
		int l = r.itemSize(m);
		for (int j = 0; j < l; j++) {
			byte w = r.itemCode(m, j);
			if (w == MRule.MATCH_START) {
				// search from beginning of word. 
				if (offset > 0)
					return -1;
				
			}
			else if (w == MRule.MATCH_END) {
				// search at end of word.
				if (! actualWord(getFlags(n)))
					return -1;
				
			}
			else if (n > 0) {
				n = step(n, w);
			}
			else {
				return -1;
			}
		}

		return n;
	}


	void putAlternative(MRule r, int m) {
		int l = r.itemSize(m);
		for (int j = 0; j < l; j++) {
			byte w = r.itemCode(m, j);
			if (w != MRule.MATCH_START
					&& w != MRule.MATCH_END)
				box_.put(w);
		}
		
		box_.putCost(r.itemCost(m));
	}

   	    
	// visitor interface
	//
	void visit(Visitor v) {
		visit(v, new char[MAX_WORD_LENGTH], 0, rootNode_);
	}
	
	private void visit(Visitor v, char[] word, int length, int root) {
		int flags = getFlags(root);

		if (actualWord(flags)) {
			v.getWord(word, length, getWordType(flags), root);
		}
		
		for (KEnum p = newKEnum(root); p.next(); ) {
			word[length] = decode(p.getCurrentChar());
			int c = p.getCurrentNode();
			
			if (c > 0)
				visit(v, word, length + 1, c);
			else if (c == 0)
				v.getWord(word, length + 1, getWordType(getFlags(c)), c);
		}
	}
	
	/**
	 * Debugging: dump all the words, one per line
	 */
	void dump(final Writer out) {
		visit(new Visitor() {
			public void getWord(final char[] w, int wStart, int type, int node) {
				try {
					for (int i = 0; i < wStart; i++) {
						char c = w[i];
						if (type == 2 || (i == 0 && type == 1))
							c = Character.toUpperCase(c);
						out.write(c);
					}
					out.write('\n');
				}
				catch (IOException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		});
	}
}
