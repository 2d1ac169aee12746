/*
 * Gathers spelling suggestions while a search builds candidate words one encoded byte at a time in
 * currentWord_, with cursor_ as its length and cost_ as the running penalty, checked against
 * costMax_. back rewinds cursor and cost for backtracking. storeWord turns the current bytes into
 * text with capitalization and any suffix, and add keeps at most 100 distinct words, each at its
 * lowest cost. selectBestSuggestions then sorts by cost, then alphabetically, and cuts the list
 * that the Suggestions methods read.
 */
package obnotor.engine;

import obnotor.util.QuickSort;

/**
 *  An implementation of the Suggestions interface. Also encapsulates the
 * internal search engine structures into this class.
 */
public class SuggestionBox     implements Suggestions
{
    public String getWord()
    {
        return  targetWord_;
    }

    public int getCount()
    {
        return  suggestCnt_;
    }
    public String getSuggestion(int   ix)
    {
        return  suggestions_[ix].word;
    }
    public int getSuggestionPenalty(int   ix)
    {
        return  suggestions_[ix].cost;
    }
    public boolean contain(String   sug, int   firstCount)
    {
        // A negative or too-large firstCount means every suggestion is checked.
        int    cnt = (firstCount >= 0 && firstCount <= suggestCnt_) ?
                                            firstCount : suggestCnt_;
        for (int  i = 0; i < cnt; i++)
            if  (suggestions_[i].word.equals(sug))
                return  true;
        return  false;
    }

    public String[] toArray()
    {
        String[]  a = new String[suggestCnt_];

        for (int   i = 0; i < suggestCnt_; i++)
            a[i] = getSuggestion(i);
        return  a;
    }

    SuggestionBox()
    {
        suggestCnt_ = 0;
        // All 100 Items are created up front and reused; currentWord_ also has 100 bytes, which
        // bounds the length of a candidate.
        suggestions_ = new Item[SUGGEST_MAX];
        for (int   i = 0; i < SUGGEST_MAX; i++)
            suggestions_[i] = new Item();

        currentWord_ = new byte[SUGGEST_MAX];
    }

    void setWord(obnotor.util.CharSequence   word, int   start, int   length)
    {
        // speed-up a bit
        char[]   chars = new char[length];
        for (int   i = 0; i < length; i++)
            chars[i] = word.charAt(start + i);

        targetWord_ = new String(chars);
        // targetCap_ is the capitalization class of the word being corrected, which storeWord
        // later applies to suggestions.
        targetCap_ = TLexRules.capType(word, start, length);
    }
    void mustCapitalize()
    {
        // Raises an uncapitalized target to class 1, first letter upper case; other classes are
        // left as they are.
        if  (targetCap_ == 0)
            targetCap_ = 1;
    }
    void setCostMaximum(int   newCost)
    {
        costMax_ = newCost;
    }

    void selectBestSuggestions(int   max)    // and sort
    {
        QuickSort.Compare   comp = new QuickSort.Compare()
        {
            public int compare(Object   o1, Object   o2)
            {
                Item   i1 = (Item)o1;
                Item   i2 = (Item)o2;
                // Example: (b,5), (a,5), (c,2) sorts to c, a, b; with max 2 only c and a are kept.
                int    dif = i1.cost - i2.cost;
                if  (dif != 0)
                    return  dif;
                return  i1.word.compareTo(i2.word);
            }
        };
        QuickSort.sort(suggestions_, 0, suggestCnt_ - 1, comp);

        if  (suggestCnt_ > max)
            suggestCnt_ = max;
    }

    int getCursor()
    {
        return  cursor_;
    }
    int getCost()
    {
        return  cost_;
    }
    void back(int   cursor, int   cost)
    {
        cursor_ = cursor;
        cost_ = cost;

        // The split count resets only when rewinding to the very start with zero cost, which marks
        // a fresh search.
        if  (cursor_ == 0 && cost_ == 0)
            splitCount_ = 0;
    }
    boolean put(byte   ch)
    {
        currentWord_[cursor_++] = ch;
        // put never changes cost_; it only reports whether the cost so far is still within
        // costMax_.
        return  (cost_ <= costMax_);
    }
    /**
     * Copies chs[start..end) after the cursor and advances it by the copied count.
     */
    boolean put(byte[]   chs, int   start, int   end)
    {
        for (int   i = start; i < end; i++)
            currentWord_[cursor_ + i - start] = chs[i];

        cursor_ += end - start;
        return  (cost_ <= costMax_);
    }
    void dumpCurWord(int   magic)
    {
        for (int i = 0; i < cursor_; i++)
        {
            // Debug output: a ':' marks position magic in the decoded word.
            if  (i == magic)
                System.out.print(":");
            System.out.print(rules_.decode(currentWord_[i]));
        }
        System.out.println();
    }
    boolean checkCost(int   delta)
    {
        return  (cost_ + delta <= costMax_);
    }
    void putCost(int   delta)
    {
        cost_ += delta;
    }
    int split(int   delta)
    {
        return  (splitCount_ += delta);
    }
    void storeWord(int   flags)
    {
        // Negative flags, as getFlags returns for missing or non-plain entries, produce no
        // suggestion.
        if  (flags < 0)
            return;

        // penalty for capitalized words in split suggestions
            int    ht = TLex.getWordType(flags);
            // A capitalized dictionary word inside a split suggestion costs 27 more. cost_ itself
            // is changed here and by flag 8 below, so the change lasts until the caller rewinds
            // with back.
            if      (ht > 0 && splitCount_ > 0)
                cost_ += 27;

        // The target's capitalization wins when it is stronger, except class 3, which is never
        // copied: target "Teh" (class 1) with dictionary type 0 gives "The".
        if (ht < targetCap_ && targetCap_ != 3)
            ht = targetCap_;

        boolean doCapFirst = false, doCapAll = false;
        if      (ht == 1)
        {
            doCapFirst = true;
        }
        else if (ht == 2)
            doCapAll = true;

        sbuffer_.setLength(0);

        int    ncaps = 0;
        // copy the word back
        for (int   i = 0; i < cursor_; i++)
        {
            char   ch = rules_.decode(currentWord_[i]);

            if  (ch == ' ')
            {
                int    afterSpace = i + 1;
            }

            ch = (doCapAll || (doCapFirst && i == 0)) ?
                                    Character.toUpperCase(ch) : ch;
            sbuffer_.append(ch);
        }

        // add suffix, if any
        if  (suffix_ != null)
        {
            // A leading dash on the suffix is dropped when the word already ends with one, so
            // "self-" with "-made" gives "self-made".
            if	(suffix_.charAt(0) == '-'
                  && sbuffer_.charAt(sbuffer_.length() - 1) == '-')
                sbuffer_.append(suffix_.substring(1));
            else
                sbuffer_.append(suffix_);
        }

        String w = new String(sbuffer_);

        // flag 8 lowers the cost
        if  ((flags & 8) != 0)
            cost_ -= 3;

        add(w, cost_);
    }

    public void setSuffix(String   suffix)
    {
        suffix_ = suffix;
    }

    public void add(String   item, int   delta)
    {
        // A word already present keeps the lower of its two costs instead of being listed twice.
        for (int   i = suggestCnt_ ; --i >= 0; )
            if  (suggestions_[i].word.equals(item))
            {
                if      (suggestions_[i].cost > delta)
                    suggestions_[i].cost = delta;
                return;
            }

        // When full, the costliest entry is replaced only if the new cost is lower: with a worst
        // cost of 40, a word at 30 replaces it and one at 50 is dropped.
        if  (suggestCnt_ >= SUGGEST_MAX)
        {
            // box is full: replace the costliest entry if it costs more
            int    worst = 0;
            for (int   i = suggestCnt_; --i >= 0; )
                 if  (suggestions_[i].cost > suggestions_[worst].cost)
                    worst = i;
            if  (suggestions_[worst].cost > delta)
            {
                suggestions_[worst].word = item;
                suggestions_[worst].cost = delta;
            }
        }
        else if (suggestCnt_ < SUGGEST_MAX)
        {
            suggestions_[suggestCnt_].word = item;
            suggestions_[suggestCnt_++].cost = delta;
        }
    }

    void setRules(TLex   rules)
    {
        rules_ = rules;
        // Caches the encoded space and dash codes of the given rules.
        eSpace = rules_.encode(' ');
        eDash = rules_.encode('-');
    }

    // Private: engine interface

    static class Item
    {
        String     word;
        int        cost;
    }

    protected String     targetWord_;
    protected byte       targetCap_;
    protected byte       eSpace, eDash;
    protected TLex       rules_;

    protected int        suggestCnt_;
    protected Item[]     suggestions_;

    static final int     SUGGEST_MAX = 100;

    protected byte[]     currentWord_;
    protected int        cursor_, cost_, costMax_, splitCount_ = 0;
    protected String     suffix_;
    protected StringBuffer   sbuffer_ = new StringBuffer();
}
