/*
 * Builds a compiled spelling dictionary. A trie of encoded characters is filled from word lists,
 * which may be plain text or already compiled dictionaries, and some files can instead be
 * subtracted or used to mark frequent words and prefixes. A rule file extends the character table
 * with recodings, close characters and multi-character mistake rules. main fixes the order: rules
 * before words, because encoding depends on the character table, then marks after all word files,
 * and generate last. generate picks repeated subtrees, writes the character table, the trie
 * bottom-up, the shared subtrees and their offset table, then patches a header pointing at the
 * file's tail.
 */
package obnotor.engine;

import obnotor.util.CLOptions;
import obnotor.util.CharSequence;
import obnotor.util.DataWriter;
import obnotor.util.QuickSort;
import obnotor.util.StringBufferCharSeq;
import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CompiledTLexBuilder extends obnotor.engine.TLex {

  /**
   * Root of the word trie; its own ch_ is 0 and never becomes part of a word, because the Iterator
   * skips its start node.
   */
  Node  tree_;

  DataWriter    dataOut_;
  /**
   * Created on first use to load compiled dictionaries given as input files.
   */
  DictionaryManager  dman_;
  String  line_;
  /**
   * Current rule line and its number, kept only for parseError messages.
   */
  int     lineNum_;

  /**
   * Shared subtrees chosen by shareSuffixes, indexed by suffix code.
   */
  Suffix[]  suffixes_;

/**
 * Defines a default character table; a SpellException from these calls is only printed, so the
 * builder still gets its root node.
 */
public CompiledTLexBuilder() {
  super ("");
  try {
    // Create character table
    defineWordChars ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", 0);
    // Flag values are ORed into each character's properties, and parseRules names 1 non-initial
    // and 2 non-final: digits get the first, '@' and '\\' the second, and the punctuation given 3
    // gets both.
    defineWordChars ("0123456789", 1);
    defineWordChars ("-.'", 3);
    defineWordChars (":", 3);
    defineWordChars ("@\\", 2);
    defineWordChars ("_/", 0);
    // lowercase and uppercase forms of a letter are close characters
    byte closecost = 7;
    // Each of the 26 letter pairs is linked in both directions at cost 7, below the
    // keyboard-neighbour cost 13 and the default mistake cost 10 used in parseRules.
    for ( char	c = 'a' ; c <= 'z' ; c++ ) {
      char   C = Character.toUpperCase (c);
      addCloseCharacter (encode (c), encode (C), closecost);
      addCloseCharacter (encode (C), encode (c), closecost);
    }
  } catch (SpellException e) {
    e.printStackTrace();
  }

  // Head of the trie
  tree_ = new Node ((byte)0);
}

//-------------------------------------------------------------------------
// Fill in the trie searching tree
//-------------------------------------------------------------------------

boolean addWord (String x) {
  // The capitalisation class from TLexRules.capType decides below whether the word is lowercased;
  // class 3 keeps the spelling exactly.
  CharSequence  buf = new StringCharSeq (x);
  return addWord (buf, TLexRules.capType (buf, 0, buf.length()));
}
boolean addWord (StringBuffer x) {
  CharSequence  buf = new StringBufferCharSeq (x);
  return addWord (buf, TLexRules.capType (buf, 0, buf.length()));
}
/**
 * Encodes into the shared scratch array encodedWord_ and returns false, leaving the trie
 * untouched, as soon as any character has no code.
 */
boolean addWord (CharSequence x, byte type) {
  // Lowercase words unless their case must be kept exactly
  boolean isok = (type != 3);
  int	  len = x.length();
  int	  i;
  byte	  z;
  char	  c;
  for ( i = 0 ; i < len ; i++ ) {
    c = x.charAt (i);
    if ( isok )
      c = Character.toLowerCase (c);
    z = encode (c);
    if (z==-1)
      return false;
    encodedWord_[i] = z;
  }
  return addWord (encodedWord_, len, type);
}
/**
 * Creates missing nodes along the path, so the last node marks the word's end even when it also
 * lies inside longer words.
 */
private boolean addWord (byte[] word, int wlen, byte type) {
  Node	n = tree_;
  int	i;
  for ( i = 0 ; i < wlen ; i++ ) {
     n = n.getChild (word[i], true);
  }
  byte	t = wordFlags (type);
  // When a word arrives with several types the lowest wins: an empty node, or one whose stored
  // word type is greater, is overwritten; otherwise the earlier flags stay.
  if (n.type_ == 0 || getWordType (n.type_) > type)
    n.type_ = t;
  return true;
}
/**
 * Same case rule as addWord but never creates nodes; an unknown character or a missing path makes
 * it a silent no-op.
 */
void subtractWord (CharSequence word) {
  int     len = word.length();
  boolean isok = (TLexRules.capType (word, 0, len) != 3);
  Node	n = tree_;
  int	i;
  byte	z;
  char	c;
  for ( i = 0 ; i < len ; i++ ) {
    c = word.charAt (i);
    if ( isok )
      c = Character.toLowerCase (c);
    z = encode (c);
    if (z==-1)
      return;
    n = n.getChild (z, false);
    if (n==null)
      return;
  }
  // Only the type is cleared, frequent and prefix bits included; the nodes stay, so longer words
  // through this path survive.
  n.type_ = 0;
}
/**
 * Returns false when the word cannot be encoded or is not in the trie, which main reports only in
 * verbose mode.
 */
boolean frequentWord (String word) {
  int	  len = word.length();
  boolean isok = (TLexRules.capType (new StringCharSeq(word), 0, len) != 3);
  Node p = null;
  Node	n = tree_;
  int	i;
  byte	z;
  char	c;
  for ( i = 0 ; i < len ; i++ ) {
    c = word.charAt (i);
    if ( isok )
      c = Character.toLowerCase (c);
    z = encode (c);
    if (z==-1)
      return false;
    p = n;
    n = n.getChild (z, false);
    if (n==null)
      return false;
  }
  n.type_ |= 8;
  return true;
}

/**
 * Unlike the other word methods this always lowercases and creates the path when needed, so a
 * prefix need not already be a word.
 */
boolean prefixWord (String word) {
  int	len = word.length();
  Node n = tree_;
  int  i;
  byte z;
  for ( i = 0 ; i < len ; i++ ) {
    z = encode (Character.toLowerCase (word.charAt(i)));
    if (z==-1)
      return false;
    n = n.getChild (z, true);
  }
  // ORing 0x11 adds bits 0x10 and 0x01 without clearing bits already stored at the node.
  n.type_ |= 0x11;
  return true;
}


//========================================================================
// Rule parsing
//========================================================================

void parseRules (LineNumberReader rdr) throws IOException, SpellException {
  // Values ORed into character flags by defineWordChars, the same values the constructor uses.
  final byte X_CHARS = 0;
  final byte X_NONINIT = 1;
  final byte X_NONFINAL = 2;

  // Tokens of one line go into this fixed array; i ends as their count.
  int	    nItems = 100;
  String[]  items = new String[nItems];

  while (true) {
    line_ = rdr.readLine();
    lineNum_ = rdr.getLineNumber();
    if (line_ == null)
      break;
    StringTokenizer tok = new StringTokenizer (line_);
    int	  i;
    for ( i = 0 ; tok.hasMoreTokens() ; i++ ) {
      items[i] = tok.nextToken();
      // A token starting with '#' ends the line and is not counted, so "%chars abc # note" still
      // has two items.
      if (items[i].charAt(0) == '#') {
	break;
      }
    }
    // Blank and comment-only lines are skipped.
    if (i == 0)
      continue;
    
    if (items[0].equals ("%chars")) {
      // parseError always throws, so the statement after a failed argument check is never reached.
      if (i != 2)
	parseError ("expecting one string");
      defineWordChars (items[1], X_CHARS);
    } else if (items[0].equals ("%recode")) {
      if (i != 3)
	parseError ("expecting a character and an hexadecimal code");
      // The character is the first char of the item and the code is read as hexadecimal; a bad
      // number throws NumberFormatException out of parseRules.
      defineRecoding (items[1].charAt(0), Integer.parseInt (items[2], 16));
    } else if (items[0].equals ("%noninitial")) {
      if (i != 2)
	parseError ("expecting one string");
      defineWordChars (items[1], X_NONINIT);
    } else if (items[0].equals ("%nonfinal")) {
      if (i != 2)
	parseError ("expecting one string");
      defineWordChars (items[1], X_NONFINAL);
    } else if (items[0].equals ("%compoundmin")) {
      if (i != 2)
	parseError ("expecting one integer");
      else
	compoundMin_ = Integer.parseInt(items[1]);
    } else if (items[0].equals ("%kbline")) {
      if (i != 2)
	parseError ("expecting one string");
      String  s = items[1];
      int	  l = s.length();
      byte	  c1, c2;
      // Adjacent characters of the string become close characters at cost 13 both ways; for "qwe"
      // the pairs w-e then q-w are added, and a one-character string adds nothing.
      while (--l > 0) {
	c1 = encode (s.charAt(l-1));
	c2 = encode (s.charAt(l));
	if (c1 == -1 || c2 == -1)
	  parseError ("illegal characters");
	addCloseCharacter (c1, c2, (byte)13);
	addCloseCharacter (c2, c1, (byte)13);
      }
    } else if (items[0].equals ("%pattern")) {
      // %pattern is only checked for one argument and otherwise ignored.
      if (i != 2)
	parseError ("expecting string");
    } else if (items[0].startsWith ("%mistake")) {
      // Cost starts at 10 and moves by 3 per trailing mark on the directive name.
      int cost = parseModifiedCost (items[0], 10, 3);
      int	  j, k;
      // Every ordered pair of the listed sequences is stored, so three items record six mistakes;
      // pairing an item with an equal string is dropped in storeMistake.
      for ( j = 1 ; j < i ; j++ )
	for ( k = 1 ; k < i ; k++ )
	  storeMistake (items[j], items[k], cost);
    } else {
      parseError ("illegal line");
    }
  }
}
// Parse something like %mistakes+ %mistakes++ etc.
private int parseModifiedCost (String x, int base, int delta) {
  // Scans backwards from the last character, stopping at the first that is neither '+' nor '-';
  // index 0 is never examined. "%mistake++" gives 10-3-3 = 4, "%mistake-" gives 13.
  int  c = base;
  int  l = x.length();
  while (--l > 0) {
    if (x.charAt(l) == '-')
      c += delta;
    else if (x.charAt(l) == '+')
      c -= delta;
    else
      break;
  }
  return c;
}
/**
 * Stores the pair x -> y with its cost. Single characters on both sides become a close-character
 * entry; longer sequences become mistake rules attached to the first character of x.
 */
private void storeMistake (String x, String y, int cost)
  throws SpellException
{
  if (x.equals(y))
    return;
  // A null encoding means some character of the sequence is not in the table.
  byte[]    xcode = encode (x, true);
  if (xcode == null)
    parseError (" illegal sequence <" + x + ">");
  byte[]    ycode = encode (y, true);
  if (ycode == null)
    parseError (" illegal sequence <" + y + ">");

  if (xcode.length == 1 && ycode.length == 1) {
    addCloseCharacter (xcode[0], ycode[0], (byte)cost);
    return;
  }
  // Store this in the rules that start that character
  TLexRules.CProps   x0 = getChar (xcode[0]);
  TLexRules.MRule    mustMove = x0.mistRules;
  TLexRules.MRule    mustMoveAfter = null;
  // A character's rule list is ordered by length of its first item, longest first; the scan stops
  // at the first rule that is shorter or holds exactly this sequence, while mustMoveAfter trails
  // one behind as insertion point.
  while (mustMove != null) {
    int s = mustMove.itemSize (0);
    if (s < xcode.length)
      break;
    else if (s == xcode.length && mustMove.itemEquals (0, xcode))
      break;
    mustMoveAfter = mustMove;
    mustMove = mustMove.next;
  }
  // Create a new rule or insert in an existing rule
  if (mustMove == null || !mustMove.itemEquals (0,xcode)) {
    // Not there: create a new rule
    TLexRules.MRule nr = new TLexRules.MRule (xcode, mustMove);
    // The new rule is linked in before the stopping rule, either as list head or after
    // mustMoveAfter.
    if (mustMoveAfter == null)
      x0.mistRules = nr;
    else
      mustMoveAfter.next = nr;
    mustMove = nr;
  }
  // The replacement is added to the existing or newly created rule for x.
  mustMove.addItem (ycode, cost);
}
/**
 * Always throws; the message carries the line number and text last set by parseRules.
 */
private void parseError (String s) throws SpellException {
  throw new SpellException
    (" [" + lineNum_ + "] " + s + " in: " + line_, lineNum_);
}


//========================================================================
// Write to file
//========================================================================


private int save () throws IOException {
  // Everything written here follows the 256-byte placeholder written by generate.
  int	start_of_indexes = (int)dataOut_.getFilePointer();
  int	i, l;
  TLexRules.CProps	p;

  // One record per slot in slot order: 2-byte value, code byte, flag byte, close-character array,
  // 2-byte rule count and each rule's data; an empty slot is a lone 2-byte zero.
  for ( i = 0 ; i < 256 ; i++ ) {
    p = charTable_[i];
    if (p != null) {
      dataOut_.fixedInt (p.xvalue, 2);
      dataOut_.write (p.code);
      dataOut_.write (p.flags);
      dataOut_.byteArray (p.closeFriends);
      l = 0;
      for ( TLexRules.MRule mr = p.mistRules ; mr != null ; mr = mr.next )
	l++;
      dataOut_.fixedInt (l, 2);
      for ( TLexRules.MRule mr = p.mistRules ; mr != null ; mr = mr.next ) {
	dataOut_.byteArray (mr.data);
      }
    } else {
      dataOut_.fixedInt (0, 2);
    }
  }
  // The main trie is written while suffixEnabled_ is still true, so subtrees kept by shareSuffixes
  // are skipped there and referenced by suffix code.
  generateTree (tree_);

  // Sharing is switched off first, since generateTree would otherwise return at once on each
  // instance, whose own shareKey is in the map; each is then written in full once.
  suffixEnabled_ = false;
  for ( i = 0 ; i < suffixes_.length ; i++ ) {
    Suffix  suffix = suffixes_[i];
    generateTree (suffix.instance);
    suffix.offset = suffix.instance.offset_;
  }

  // Shares table: a 4-byte count, then one 4-byte offset per suffix in suffix-code order.
  int	  shares_offset = (int)dataOut_.getFilePointer();
  dataOut_.fixedInt (suffixes_.length, 4);
  for ( i = 0 ; i < suffixes_.length ; i++ ) {
    dataOut_.fixedInt (suffixes_[i].offset, 4);
  }

  // Store offset for tree head
  int	  tree_offset = (int)dataOut_.getFilePointer();
  // Tail of three 4-byte offsets: trie root, character table start, shares table; the tail's own
  // position is returned for the header.
  dataOut_.fixedInt (tree_.offset_, 4);
  dataOut_.fixedInt (start_of_indexes, 4);
  dataOut_.fixedInt (shares_offset, 4);

  return tree_offset;
}

void  dumpWords (java.io.Writer stream) {
  dumpWords (tree_, stream);
}

/**
 * Children are written before their parent, so every child offset is below the parent's and
 * kidCoding can store a positive distance.
 */
private void generateTree (Node n) throws IOException {
  Node  child;
  int	nchild = 0, ncode = 0;
  int	i, code, codeSize, dataSize = 0;

  // Recursive call
  if (n.kids_ == null)
    return;
  // A node whose shareKey is still in suffixMap_ is not written here; its parent stores a suffix
  // code and save writes the subtree once later.
  Suffix  suffix = null;
  if (suffixEnabled_ && n.shareKey != null 
      && (suffix = (Suffix)suffixMap_.get(n.shareKey)) != null)
  {
    return;
  }
  for ( child = n.kids_ ; child != null ; child = child.next_ ) {
    generateTree (child);
    nchild++;
  }
  
  // Store the starting offset for node 'n'
  n.offset_ = (int)dataOut_.getFilePointer();

  // Store header (size vector + node type)
  dataOut_.write (nchild);
  // First pass writes each child's character and finds the byte width its code needs; ncode
  // becomes the widest, which all children then use.
  for ( child = n.kids_ ; child != null ; child = child.next_ ) {
    dataOut_.write (child.ch_);
    code = kidCoding (child, n);
    // For example, a code of 300 needs 2 bytes and 70000 needs 3.
    if (code < 256) codeSize = 1;
    else if (code < 65536) codeSize = 2;
    else if (code < (1<<24)) codeSize = 3;
    else codeSize = 4;
    if (codeSize > ncode)
      ncode = codeSize;
    dataSize += codeSize;
  }
  // Type goes in the upper bits and width minus one in the lower two: type 1 with a widest code of
  // 2 bytes writes (1<<2)+1 = 5.
  dataOut_.write ((n.type_ << 2) + ncode - 1);

  // Store the data
  for ( child = n.kids_ ; child != null ; child = child.next_ ) {
    code = kidCoding (child, n);
    // Second pass writes each code at the common width, in the same order as the character list.
    dataOut_.fixedInt (code, ncode);
  }
  // Padding: the bytes by which narrower codes are widened to ncode.
  wasted_ += ncode*nchild - dataSize;
}


/**
 * The low bits tell references apart: 11 for a shared subtree holding its suffix code, 01 for a
 * leaf holding its type, 0 for an inner node holding its distance back. Needs parent.offset_
 * already set.
 */
private int kidCoding (Node child, Node parent) {
  // Other node is shared?
  Suffix  suffix;
  if (suffixEnabled_ && child.shareKey != null
      && (suffix = (Suffix)suffixMap_.get(child.shareKey)) != null) 
  {
    if (trace_>1) {
      System.err.println (" shared node -> " + suffix.code);
      dumpWords (child, new BufferedWriter
		        (new OutputStreamWriter (System.err)));
    }
    return (suffix.code << 2) + 3;
  }
  // Next node is a terminal?
  if (child.kids_ == null)
    return (child.type_ << 2) + 1;
  // Next node is a normal child
  int	  code = parent.offset_ - child.offset_;
  // A parent at 5000 and a child at 4200 give 800, stored as 1600.
  return code << 1;
}

/**
 * Lists the words below n as decoded characters, one per line; I/O errors surface as
 * RuntimeException. While uncompact is true the word type does not change the output.
 */
void dumpWords (Node n, Writer stream) {
  try {
    Iterator	iter = new Iterator (n);
    byte[]	word = new byte[200];
    int		wlen;
    int		c;
    int		type, i;
    boolean	uncompact = true;
    while ((wlen = iter.getNextWord (word)) >= 0) {
      type = getWordType (iter.getFlags());
      for ( i = 0 ; i < wlen ; i++ ) {
	c = decode (word[i]);
	if (uncompact)
	  stream.write (c);
	else if (type == 2 || (type == 1 && i == 0))
	  stream.write (Character.toUpperCase(c));
	else
	  stream.write (c);
      }
      stream.write ('\n');
    }
  } catch (IOException e) {
    throw new RuntimeException (e.toString());
  }
}

/**
 * Depth-first walk over one node's subtree; stack_[0] is the start node, so words are spelled
 * relative to it and exclude its own character.
 */
static class Iterator {
  /**
   * Path from the start node to the current node; sp_ is its length.
   */
  Node[]	stack_;
  int		sp_;
  int		wtype_;
Iterator (Node n)  {
  stack_ = new Node[100];
  stack_[0] = n;
  sp_ = 0;
}

// Gets a word in CODE, dont decode it.
int getNextWord (byte[] buf) {   // Returns length of word on buf
  Node	n;
  // Advances until a node whose type marks an actual word, or until the walk ends.
  for (n=next(); n!=null && !actualWord(n.type_) ; n=next()) ;
  if (n==null)
    return -1;
  // The word is the characters of stack_[1] to stack_[sp_-1]; a word at the start node gives
  // length 0.
  for ( int i = 1 ; i < sp_ ; i++ ) {
    buf[i-1] = stack_[i].ch_;
  }
  wtype_ = n.type_;
  return sp_-1;
}
int	getFlags () { return wtype_; }
/**
 * Preorder step: the start node, then the first child, else the next sibling, else back up to an
 * ancestor with a sibling; backing up to the start node's level ends the walk.
 */
Node next () {  // Next node in depth-first visit
    if (sp_ == 0) {
	sp_ = 1;
	return stack_[0];
    }
    Node n = stack_[sp_-1];
    if (n.kids_ != null)
	return stack_[sp_++] = n.kids_;
    if (n.next_ != null)
	return stack_[sp_-1] = n.next_;
    while (true) {
	if (--sp_ <= 1)
	    return null;
	n = stack_[sp_-1];
	if (n.next_ != null)
	    return stack_[sp_-1] = n.next_;
    }
}
} //* class Iterator

// Subtree sharing


static class Suffix {
  /**
   * Words of the subtree with their flags; subtrees with equal keys are treated as
   * interchangeable.
   */
  String  key;
  Node	  instance;
  /**
   * Number of subtrees seen with this key; the first one found is the instance.
   */
  int	  frequency = 1;
  int	  offset;
  /**
   * Position in suffixes_ and in the shares table, embedded in shared references.
   */
  int	  code;
}

/**
 * Must run before save: it fills suffixMap_ and suffixes_, which generateTree, kidCoding and save
 * read.
 */
private void shareSuffixes () throws IOException {
  // Fill in the shareKey field in the nodes and detect suffixes
  detectSharing (tree_, 0);

  // Create an array with the suffixes 
  Suffix[] allsuffixes = new Suffix[suffixMap_.size()];
  java.util.Iterator	itr = suffixMap_.values().iterator();
  int		k = 0;
  while (itr.hasNext()) {
    allsuffixes[k++] = (Suffix)itr.next();
  }
  // Sort it: more repetitive suffixes are first
  QuickSort.sort (allsuffixes, new QuickSort.Compare () {
    public int compare (Object x, Object y) {
      Suffix	suffix1 = (Suffix)x;
      Suffix	suffix2 = (Suffix)y;
      // Sorted by estimated saving, key length times extra occurrences, largest first: a
      // 20-character key seen 4 times scores 60, any key seen once scores 0.
      return suffix2.key.length()*(suffix2.frequency - 1) 
	   - suffix1.key.length()*(suffix1.frequency - 1);
    }
  });

  // Create the final suffix array
  if (trace_>0)
    System.err.println (k + " suffixes found");
  // At most MAX_SUFFIX (128) subtrees are shared; a suffix's code is its position in this order.
  int nkept = k<MAX_SUFFIX ? k : MAX_SUFFIX;
  suffixes_ = new Suffix[nkept];
  int i = 0;
  while (i < nkept && i < MAX_SUFFIX) {
    Suffix  suffix = allsuffixes[i];
    if (trace_ > 1) {
      System.out.println (suffix.key + "\t" + suffix.frequency + "\t" 
		+ suffix.key.length()*(suffix.frequency - 1));
    }
    suffixes_[i] = suffix;
    suffix.code = i;
    i++;
  }

  // Remove (from map) ignored suffixes so they are not encoded as shared
  while (i < k) {
    // Dropping the rest from the map makes generateTree and kidCoding write those subtrees in
    // place, though their nodes still carry a shareKey.
    Suffix  suffix = allsuffixes[i];
    suffixMap_.remove (suffix.key);
    i++;
  }	
}

/**
 * Returns the word count under n, n included and each leaf counted as 1, and gives a shareKey to
 * children at depth two or more whose subtree holds 3 to 49 words.
 */
private int detectSharing (Node n, int level) {
  int	  total = 0;
  if (n.kids_ == null)
    return 1;
  byte[] buf = new byte[100];

  for ( Node child = n.kids_ ; child != null ; child = child.next_ ) {
    // only compare minimum size suffixes
    int kids = detectSharing (child, level + 1);
    total += kids;
    if (kids > 2 && kids < 50 && level > 0) {
      // Compute a suffix code
      Iterator	iter = new Iterator (child);
      int	i, wlen;
      int	lastlen = 0;
      suffixBuffer_.setLength (0);
      // The key lists each word of the child subtree as decoded characters, then '0' plus its
      // flags, then '/', in walk order; words "ed" and "s" with flags 1 give "ed1/s1/".
      while ((wlen = iter.getNextWord (buf)) >= 0) {
	for ( i = 0 ; i < wlen ; i++ ) {
	  suffixBuffer_.append (decode (buf[i]));
	}
	suffixBuffer_.append ((char)('0'+iter.getFlags()));
	suffixBuffer_.append ('/');
      }
      String  key = suffixBuffer_.toString();
      Suffix  xfix = (Suffix)suffixMap_.get(key);
      // A repeated key only counts up and points the child at the existing key; the first subtree
      // found stays the one written.
      if (xfix != null) {
	xfix.frequency++;
	child.shareKey = xfix.key;
      } else {
	xfix = new Suffix();
	suffixMap_.put (key, xfix);
	xfix.instance = child;
	xfix.key = key;
	child.shareKey = key;
      }
    }
  }
  if (actualWord (n.type_)) {
    total++;
  }
  return total;
}

/**
 * Without a charset name, FileReader's platform default encoding is used.
 */
static LineNumberReader openFile (String fname, String cset) 
  throws IOException
{
    InputStreamReader  rdr = cset != null ?
      new InputStreamReader (new FileInputStream(fname), cset) : 
	    new FileReader  (fname);
  return new LineNumberReader (rdr);
}

/**
 * Returns false when the file cannot be loaded as a compiled dictionary, which main takes as the
 * cue to read it as text; once loaded, errors during the walk are printed and true is still
 * returned.
 */
boolean processCompiledFile (String fname, final boolean subtract) 
  throws SpellException 
{
  try {
    if (dman_ == null) {
      dman_ = new DictionaryManager (".");
    }
    if (fname.indexOf (':') < 2)
      fname = "file:" + fname;
    CompiledTLex d = (CompiledTLex)dman_.load (new URL(fname), null);
    try {
      // One buffer is refilled for each delivered word, and the dictionary's own type is passed to
      // addWord instead of recomputing it from capitalisation.
      final StringBufferCharSeq seq = new StringBufferCharSeq();
      d.visit (new TLex.Visitor () {
        public void getWord (char[] chars, int len, int type, int count) {
          seq.buffer.setLength (0);
          for ( int k = 0 ; k < len ; k++ ) {
            seq.buffer.append (chars[k]);
          }
          seq.length = len;
          if (subtract)
            subtractWord (seq);
          else if (!addWord (seq, (byte)type))
            System.err.println ("word rejected: " + seq.buffer);
        }
      });
    } 
    catch (Exception e) {
      System.err.println ("** error while reading compiled dictionary: " +
        e.getMessage());
    e.printStackTrace();
    }
  } 
  catch (Exception e) {
    return false;
  }
  return true;
}

/**
 * Words are whitespace-separated tokens; a '#' where a token would start skips the rest of the
 * line, while a '#' inside a token is kept.
 */
void processTextFile (String fname, String cset, boolean subtract) 
  throws IOException
{
  BufferedReader rdr = openFile (fname, cset);
  StringBuffer	buffer = new StringBuffer();
  int		c = rdr.read();
  while (c > 0) {
    if (Character.isWhitespace ((char)c))
      { c = rdr.read(); continue; }
    if (c == '#') {
      while (c > 0 && c != '\n')  // eat this line
	c = rdr.read();
      continue;
    }
    buffer.setLength (0);
    while (c > 0 && !Character.isWhitespace((char)c)) {
      buffer.append ((char)c);
      c = rdr.read();
    }
    if (subtract)
      subtractWord (new StringBufferCharSeq(buffer));
    else if (!addWord (buffer))
      System.err.println ("word rejected: " + buffer);
  }
  rdr.close();
}

private static String	USAGE = "builder <options> <files>.. [ -sub <files>... ]\n"
  + "  options:\n"
  + "	-rules <rule_file>\n"
  + "	-freq <frequent_word_file>\n"
  + "	-prefixes <prefix_file>\n"
  + "	-cs <coding_system>\n"
  + "	-dump <dump_file>\n"
  + "	-o <output.cdi>\n"
;

/**
 * Any exception is printed and the process exits with status 1.
 */
public static void main (String[] args) {
  try {
    String[]		files = args;
    String		outFile = null;
    String		charset = null;
    String		dumpFile = null;
    LineNumberReader	rules = null;
    LineNumberReader	freqFile = null;
    LineNumberReader	prefFile = null;
    String		rulesName = null;
    String		freqName = null;
    String		prefName = null;
    int			trace = 0;
    int			ifile = 0;
    int		verbose = 0;

    CLOptions	opts = new CLOptions (args, USAGE);
    while (opts.more()) {
      if (opts.withArg ("-o"))
	outFile = opts.getArg();
      else if (opts.withoutArg ("-trace"))
	trace = 1;
      else if (opts.withArg ("-verbose"))
	verbose = opts.getIntArg();
      else if (opts.withArg ("-cs"))
	charset = opts.getArg();
      else if (opts.withArg ("-dump"))
	dumpFile = opts.getArg();
      else if (opts.withArg ("-rules") || opts.withArg ("-hints"))
	rulesName = opts.getArg();
      else if (opts.withArg ("-freq"))
	freqName = opts.getArg();
      else if (opts.withArg ("-prefixes"))
	prefName = opts.getArg();
      else
	files[ifile++] = opts.next();
    }
    if (ifile == 0)
      opts.usage();
    if (rulesName != null)
      rules = openFile (rulesName, charset);
    if (freqName != null)
      freqFile = openFile (freqName, charset);
    if (prefName != null)
      prefFile = openFile (prefName, charset);

    // Rules are parsed before any word file because encoding depends on the characters they
    // define.
    CompiledTLexBuilder builder = new CompiledTLexBuilder();
    if (rules != null)
      builder.parseRules (rules);
    builder.trace_ = trace;

    boolean  subtract = false;
    for ( int i = 0 ; i < ifile ; i++ ) {
      // "-sub" switches all later files to subtraction; nothing switches back.
      if (files[i].equals ("-sub"))
	subtract = true;
      else {
	  String fname = files[i];
	  // Each file is first tried as a compiled dictionary and read as text only if that load
	  // fails.
	  if (!builder.processCompiledFile (fname, subtract))
	      builder.processTextFile (fname, charset, subtract);
	System.err.println ("file " + fname + " read");
      }
    }

    // Frequent marks need the words present, so they come after all word files; each line is one
    // trimmed word.
    if (freqFile != null) {
      String word;
      while ((word = freqFile.readLine()) != null) {
	if (!builder.frequentWord (word.trim()) && verbose>0)
	  System.err.println ("unknown frequent word: " + word + "|");
      }
    }
    if (prefFile != null) {
      String word;
      while ((word = prefFile.readLine()) != null) {
	builder.prefixWord (word.trim());
      }
    }
    if (dumpFile != null) {
      BufferedWriter	dumpStream = new BufferedWriter 
	(charset != null ?
	     new OutputStreamWriter 
	     (new FileOutputStream (dumpFile), charset) :
	     new FileWriter (dumpFile));
      builder.dumpWords (dumpStream);
      dumpStream.close();
    }

    // Without -o nothing is compiled, so a dump alone is possible.
    if (outFile != null)
      builder.generate (outFile);

  } catch (Exception e) {
    e.printStackTrace();
    System.err.println ("** " + e);
    System.exit (1);
  }
}


//========================================================================
// Generation of CDIC file
//========================================================================

void generate (String fname) throws IOException {
  // Node.tcount counts nodes created by getChild; the root is not included.
  System.out.println (Node.tcount + " nodes");

  // Trie sharing
  shareSuffixes();

  dataOut_ = new obnotor.util.DataWriter (fname);
  dataOut_.setLength (0);
  // Zero bytes reserve room for the header, which needs the tail offset known only after save.
  dataOut_.write (new byte[256]);	// dummy header
  int  tree_offset = save();
  // Header: MAGIC, the bytes 1 and 3, then the tail offset and compoundMin_ as 4-byte values.
  dataOut_.seek (0);
  dataOut_.write (CompiledTLex.MAGIC);
  dataOut_.write (1);
  dataOut_.write (3);	// type
  dataOut_.fixedInt (tree_offset, 4);
  dataOut_.fixedInt (compoundMin_, 4);
  dataOut_.close();
}


//========================================================================
// Trie sharing
//========================================================================

  HashMap		  suffixMap_ = new HashMap();
  /**
   * Scratch buffer reused for each key built in detectSharing.
   */
  StringBuffer		  suffixBuffer_ = new StringBuffer (100);
  /**
   * True while the main trie is written; save turns it off for the shared subtrees.
   */
  boolean		  suffixEnabled_ = true;
  int			  trace_ = 0;
  /**
   * Padding bytes counted by generateTree.
   */
  int                     wasted_;

  static final byte WORD_SHARED = 4;
  static final int  MAX_SUFFIX = 128;

  /**
   * Scratch for one encoded word in addWord, 100 codes long.
   */
  byte[]   encodedWord_ = new byte[100];


//========================================================================
// some data structures
//========================================================================

protected static class Node {
  /**
   * Next sibling; siblings stay in ascending order of ch_.
   */
  Node	next_;
  /**
   * First child; null for a leaf.
   */
  Node	kids_;
  byte	ch_;
  /**
   * Word type and mark bits; 0 means the node only lies on a path.
   */
  byte	type_ = 0;
  /**
   * File position, set when generateTree writes the node.
   */
  int	offset_ = 0;
  String	shareKey;  // used during the sharing process

  static int tcount = 0;

  Node (byte c) { ch_ = c; }
  /**
   * Stops at the first larger code, comparing signed bytes; with create set the new node is linked
   * in at that point, keeping the order, otherwise null is returned.
   */
  Node getChild (byte code, boolean create) {
    Node  n = kids_;
    Node  k = null;
    while (n != null) {
      if (n.ch_ == code)
	return n;
      else if (n.ch_ > code)
	break;
      k = n;
      n = n.next_;
    }
    if (!create)
      return null;
    tcount++;
    Node nn = new Node (code);
    if (k == null)
      kids_ = nn;
    else
      k.next_ = nn;
    nn.next_ = n;
    return nn;
  }
}

void defineWordChars (String chars, int what) throws SpellException 
{
  for ( int i = 0 ; i < chars.length() ; i++ ) {
    TLexRules.CProps	p = defineWordChar (chars.charAt (i));
    // Flags accumulate, so a character named in several calls keeps the union.
    p.flags |= (byte)what;
  }
}


} //* class CompiledTLexBuilder
