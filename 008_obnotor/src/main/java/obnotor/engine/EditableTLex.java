/*
 * Keeps an editable dictionary as a character trie in the nodes_ vector, where index 0 stands for
 * "not found", index 1 is the root, and each node links to its first child and next sibling, with
 * siblings in ascending character-code order. addWord and removeWord walk the encoded word with
 * haveNode (which creates missing nodes) or step (which does not), and keep a type, flags and an
 * optional value on the last node. lookup, addWord and removeWord each call encodeWord first, then
 * read the word_ and wLength_ fields it fills in TLex. load turns a tab-separated text format into
 * addWord calls. save writes the same format back through fullVisit, a depth-first walk that hands
 * each stored word to a Visitor, and getEditableWords uses the same walk.
 */
package obnotor.engine;

import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Extended TLex structure.
 */
public class EditableTLex extends TLex
{
    /**
     * Entry types kept in Node.type; load and save map them to the markers '!', '?', '%' and '@'
     * after the tab, and E_PLAIN has no marker.
     */
    static final byte    E_PLAIN       = 0;
    static final byte    E_REPLACE     = 1;
    static final byte    E_SUGGESTIONS = 2;
    static final byte    E_BANNED      = 3;
    static final byte    E_FILEEXT     = 4;

    // Public: dumping, lookups

    EditableTLex (String   charset, TLexRules carules)
    {
        super(charset);
        shareRules(carules);
        // 0 is used as a marker "node not found"
        nodes_.add(null);
        // make shortcut for the root node
        rootNode_ = 1;
        // create the root node
        nodes_.add(new Node());
    }

    /**
     * Copy of a node's value and type returned by lookup, so callers never hold the Node itself.
     */
    static class Entry
    {
        String   value;
        byte     type;
    }

    Entry lookup(obnotor.util.CharSequence   word, int   wOffs, int   wLen)
         throws  SpellException
    {
        encodeWord(word, wOffs, wLen);

        // A searchItem result of 0 or below makes getNode return null, so lookup reports a missing
        // word as null rather than as an empty Entry.
        Node   n = getNode(searchItem(rootNode_, word_, 0, wLength_));

        if  (n == null)
            return  null;

        Entry   e = new Entry();
        e.value = n.value;
        e.type = n.type;

        return  e;
    }

    // this adds a dictionary entry, overwriting any existing info
    int addWord(String   newWord, byte   type, String   value)
        throws  SpellException
    {
        return  addWord(newWord, type, value, true);
    }

    // this adds a dictionary entry, overwriting existing info only if doOverwrite is set;
    // still the dictionary entry is added if its node did not exist yet (a removed word keeps its node)
    int addWord(String   newWord, byte   type, String   value, boolean   doOverwrite)
        throws  SpellException
    {
        // wLen is what encodeWord returns and only feeds TLex.wordFlags below; the walk itself
        // uses wLength_, set by the same call.
        int wLen = encodeWord(new StringCharSeq(newWord), 0, newWord.length());

        // add the nodes
        int    cn = rootNode_;
        int    nodeCount = nodes_.size();
        // For an empty word this loop does nothing and the root itself receives the entry.
        for (int   i = 0; i < wLength_; i++)
            cn = haveNode(cn, word_[i]);

        // if there is something here, update it
        Node   n = getNode(cn);
        // Once one node is created on the path, every later one is created too, because a fresh
        // node has no children, so growth of the vector means the final node is new.
        boolean   isNew = nodes_.size() > nodeCount;
        // Suggestion entries grow a tab-separated list even when doOverwrite is false: with value
        // "a\tb", adding "b" returns at once and adding "c" gives "a\tb\tc".
        if  (type == E_SUGGESTIONS && n.value != null)
        {
            StringTokenizer   st = new StringTokenizer(n.value, "\t");
            while  (st.hasMoreTokens())
                if  (st.nextToken().equals(value))
                    return  cn;

            n.value += "\t" + value;
        }
        else if  (doOverwrite || isNew)
            n.value = value;
        if (doOverwrite || isNew)
        {
            // removeWord zeroes these flags, and an existing node only gets them back when
            // overwriting, so a non-overwriting load does not restore a removed word.
            n.flags = TLex.wordFlags(wLen);
            n.type  = type;
        }

        return  cn;
    }

    boolean removeWord(String   remWord)
        throws  SpellException
    {
        encodeWord(new StringCharSeq(remWord), 0, remWord.length());

        int    cn = rootNode_, i;
        // step never creates nodes; once a character is missing, cn becomes -1 and the loop stops.
        for (i = 0; i < wLength_ && cn >= 0; i++)
            cn = step(cn, word_[i]);

        // no such node...
        if      (cn < 0)
            return  false;

        // reset the flags and the value - nothing else would be trimmed
        Node   n = getNode(cn);
        // Only value and flags are cleared; type and the trie nodes stay, so a later addWord finds
        // the node existing rather than new.
        n.value = null;
        n.flags = 0;

        return  true;
    }

    void load(BufferedReader   rd, boolean   doOverwrite)
            throws  IOException, SpellException
    {
        String   line;

        for ( ; ; )
        {
            line = rd.readLine();
            if  (line == null)
                break;

            int     llen = line.length();
            // Empty lines and lines starting with '#' are skipped as comments.
            if      (llen == 0 || line.charAt(0) == '#')
                    continue;

            // The word is everything before the first tab and the character after it picks the
            // type: "teh\t!the" gives word "teh", E_REPLACE and value "the", while "foo\t" or
            // "foo" gives E_PLAIN with a null value.
            int     t = line.indexOf('\t');
            if      (t < 0)
            {
                // allow empty values at end of line
                t = llen;
            }

            byte    type = E_PLAIN;
            String  value = null;

            if (t + 1 < llen)
            {
                // An unknown marker leaves the line plain with a null value; only '?' and '!'
                // carry a value, taken from just after the marker.
                switch (line.charAt(t + 1))
                {
                case  '?':
                    type = E_SUGGESTIONS;
                    value = line.substring(t + 2);
                    break;
                case  '!':
                    type = E_REPLACE;
                    value = line.substring(t + 2);
                    break;
                case  '@':
                    type = E_FILEEXT;
                    break;
                case  '%':
                    type = E_BANNED;
                    break;
                }
            }

            // doOverwrite decides whether an entry already present is changed, except for
            // suggestion lists that already hold a value, which addWord extends either way.
            this.addWord(line.substring(0, t), type, value, doOverwrite);
        }
    }

    void save(final  BufferedWriter   out)
            throws  IOException
    {
        // Each word becomes one line in the format load reads: the word, a tab, then the marker
        // and value for its type. Plain words end right after the tab, which load reads back as
        // E_PLAIN.
        fullVisit(new Visitor()
        {
            public void getWord(char[]   word, int   wLen, int   type, int   curNOde)
            {
                try
                {
                    Node   n = getNode(curNOde);
                    for (int   i = 0; i < wLen; i++)
                    {
                        char   c = word[i];

                        // type 2: all capitals, type 1: first letter capitalized
                        if  (type == 2 || (i == 0 && type == 1))
                            c = Character.toUpperCase(c);
                        out.write(c);
                    }

                    out.write('\t');
                    switch (n.type)
                    {
                    case  E_REPLACE:
                        out.write("!");
                        out.write(n.value);
                        break;
                    case  E_FILEEXT:
                        out.write("@");
                        break;
                    case  E_BANNED:
                        out.write("%");
                        break;
                    case  E_SUGGESTIONS:
                        out.write("?");
                        out.write(n.value);
                        break;
                    }

                    out.write('\n');
                }
                catch(IOException   e)
                {
                    // Visitor.getWord cannot throw IOException, so it is rethrown unchecked and
                    // carries only the message.
                    throw  new RuntimeException(e.getMessage());
                }
            }
        });
    }

    EditableWord[] getEditableWords()
        throws  SpellException
    {
        final  Vector     v = new Vector();

        fullVisit(new Visitor()
        {
            public void getWord(char[]   word, int   wLen, int   type, int   curNOde)
            {
                Node   n = getNode(curNOde);
                EditableWord   w = new EditableWord();

                // Unlike save, the word is kept exactly as decoded from the trie, without applying
                // the capitalization type.
                w.word  = new String(word, 0, wLen);
                w.type  = n.type;
                w.value = n.value;

                v.add(w);
            }
        });

        return  (EditableWord[])v.toArray(new EditableWord[0]);
    }

    void fullVisit(Visitor   vis)
    {
        // One shared 100-character buffer holds the path from the root, so the walk assumes no
        // stored word is longer than 100 characters.
        fullVisit(vis, new char[100], 0, rootNode_);
    }

    private void fullVisit(Visitor   vis, char[]   wrdb, int   wLen, int   curNOde)
    {
        Node   node = getNode(curNOde);

        // A node's own word is reported before its children, and children come in ascending code
        // order, so each prefix comes before its extensions.
        if  (TLex.actualWord(node.flags))
            vis.getWord(wrdb, wLen, TLex.getWordType(node.flags), curNOde);

        KEnum  ke = (KEnum)newKEnum(curNOde);
        while  (ke.next())
        {
            // Each child overwrites position wLen, so sibling subtrees reuse the same buffer slot
            // and a visitor must copy the characters before returning.
            wrdb[wLen] = decode(ke.getCurrentChar());

            int    cn = ke.getCurrentNode();

            if      (cn > 0)
                fullVisit(vis, wrdb, wLen + 1, cn);
            else if (cn == 0)
                vis.getWord(wrdb, wLen + 1, TLex.getWordType(getFlags(cn)), cn);
        }
    }

    // Private: node storage

    Vector       nodes_ = new Vector();

    /**
     * Indices 0 and -1 both map to null: 0 is the not-found marker and -1 ends child and sibling
     * chains.
     */
    Node getNode(int   curNOde)
    {
        if  (curNOde <= 0)
            return  null;

        return  (Node)nodes_.get(curNOde);
    }

    /**
     * Returns -1 for missing nodes, non-plain entries and nodes whose flags TLex.actualWord
     * rejects; negative flags are what SuggestionBox.storeWord discards.
     */
    int getFlags(int   curNOde)
    {
        Node   n = getNode(curNOde);

        if  (n == null || n.type != E_PLAIN)
            return  -1;

        return  actualWord(n.flags) ? n.flags : -1;
    }

    /**
     * Scans curNOde's sorted children and gives up as soon as a code above chCode appears. Codes
     * compare as signed bytes here and in haveNode alike, so both agree on the order.
     */
    int step(int   curNOde, byte   chCode)
    {
        Node   n = getNode(curNOde);

        int    cn = n.children;

        while  (cn >= 0)
        {
            Node   cand = getNode(cn);

            if  (cand.charCode == chCode)
                return  cn;
            if  (cand.charCode > chCode)
                break;

            cn = cand.next;
        }

        return  -1;
    }

    /**
     * Same scan as step, but a miss links a new node between prevcn and cn: with children coded 3
     * then 7 and chCode 5, the new node's next is 7's index and 3's next points to it; with no
     * smaller sibling it becomes the first child.
     */
    int haveNode(int   curNOde, byte   chCode)
    {
        Node   n = getNode(curNOde);

        int    cn = n.children, prevcn = -1;
        Node   cand = null;

        // see if this node is already here
        while  (cn >= 0)
        {
            cand = getNode(cn);

            if  (cand.charCode == chCode)
                return  cn;
            if  (cand.charCode > chCode)
                break;

            prevcn = cn;
            cn = cand.next;
        }

        // no, create it, and put it before 'cand'
        cand = new Node();
        cand.charCode = chCode;
        cand.next = cn;
        // The index is taken before nodes_.add so that it matches the slot the node is appended
        // to.
        cn = nodes_.size();

        if (prevcn < 0)
            n.children = cn;
        else
            getNode(prevcn).next = cn;

        nodes_.add(cand);

        return  cn;
    }

    /**
     * One trie node: children is the index of its first child and next that of its following
     * sibling, each -1 when absent; flags, type and value describe the word ending here.
     */
    static class Node
    {
        byte    charCode;
        byte    flags = 0;
        byte    type;
        int     children = -1;
        int     next = -1;
        String  value;
    }

    // K E N U M
    TLex.KEnum newKEnum(int   curNOde)
    {
        return  new KEnum(curNOde);
    }

    /**
     * Iterates over one node's children: the first next() moves to the first child and later calls
     * follow the next links. Once -1 is reached it keeps returning false, and getCurrentChar is
     * only valid after next() has returned true.
     */
    class KEnum implements TLex.KEnum
    {
        KEnum(int   curNOde)
        {
            curNOde_ = curNOde;
            atStart_ = true;
        }

        int           curNOde_;
        boolean       atStart_ = true;

        public boolean   next()
        {
            if  (atStart_)
                curNOde_ = getNode(curNOde_).children;
            else if (curNOde_ >= 0)
                curNOde_ = getNode(curNOde_).next;
            atStart_ = false;

            return  (curNOde_ >= 0);
        }
        public int      getCurrentNode()
        {
            return  curNOde_;
        }
        public byte      getCurrentChar()
        {
            return  getNode(curNOde_).charCode;
        }
    }
}
