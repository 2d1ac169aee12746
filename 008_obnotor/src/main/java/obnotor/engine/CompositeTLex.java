package obnotor.engine;

import java.util.Vector;

/**
 * Composition of TLex members, searched together as one lexicon.
 */
public class CompositeTLex extends TLex {
    
    /**
     * Creates an empty composite for the given location.
     */
    CompositeTLex(Object location) {
        super(location);
    }
    
    
    /**
     * Adds a new member to this aggregation.
     */
    void addMember(TLex member) {
        shareRules(member);
        members_.add(member);
    }
    
    /**
     * Returns a member of the composite.
     */
    TLex getMember(int n) {
        return members_.size() == 0 ? null : (TLex)members_.get(n);
    }
   
    
    /**
     * The minimal size of a compound part.
     * Returns the value of the first member.
     */
    int getCompoundMin() {
        return members_.size() == 0 ? 0 : getMember(0).getCompoundMin();
    }
    
    
    /**
     * Standard lookup; keeps the result with the lowest word type.
     */
    int simpleSearch(obnotor.util.CharSequence sequence, int offset, int length)
                       throws SpellException {
        int bestFlags = 4;
        int bestResult = -1;
        for (int i = 0; i < members_.size(); ++i) {
            TLex dico = getMember(i);
            int result = dico.simpleSearch(sequence, offset, length);
            if (actualWord(result) && getWordType(result) < bestFlags) {
                bestFlags = getWordType(result);
                bestResult = result;
            }
            if (bestFlags == 0) {
                break;
            }
        }
        return bestResult;
    }
    
    
    /**
     * Collects suggestions from all members.
     */
    void approximateSearch(obnotor.util.CharSequence box, int offset, int length,
			   SuggestionBox suggestions, int type)
	throws SpellException {
	    
	for (int i = 0; i < members_.size(); ++i) {
	    getMember(i).approximateSearch(box, offset,
		length, suggestions, type);
	}
    }
    

    /**
     * Check if an unknown word can be found as a compound.
     *
     * With compounds, the word is split at a hyphen or, if compoundMin
     * is positive, anywhere into two valid words.
     * With prefixes, the word is split into a prefix and a valid word.
     */
    boolean compoundSearch(obnotor.util.CharSequence sequence, int offset, int length,
                           boolean compounds, boolean prefixes) throws SpellException {
        int type = TLexRules.capType(sequence, offset, length);

        if (compounds) {
            // Split at a hyphen.
            for (int i = 1; i < length - 1; ++i) {
                if (sequence.charAt(offset + i) == '-') {
                    int left = simpleSearch(sequence, offset, i);
                    if (!actualWord(left) || getWordType(left) > type) {
                        continue;
                    }
                    int right = simpleSearch(sequence,
                        offset + i + 1, length - (i + 1));
                    if (!actualWord(right)
                        || getWordType(right)
                        > TLexRules.capType(sequence, offset + i + 1, length - (i + 1))) {
                        continue;
                    }
                    return true;
                }
            }

            // Split anywhere, both parts at least compoundMin long.
            int compoundMin = getCompoundMin();
            if (compoundMin > 0) {
                for (int j = compoundMin; j <= length - compoundMin; ++j) {
                    int left = simpleSearch(sequence, offset, j);
                    if (!actualWord(left) || getWordType(left) > type) {
                        continue;
                    }
                    int right = simpleSearch(sequence, offset + j, length - j);
                    if (!validWord(right, 1)) {
                        continue;
                    }
                    return true;
                }
            }
        }

        if (prefixes) {
            for (int i = 2; i < length - 2; ++i) {
                int pre = simpleSearch(sequence, offset, i);
                if (!actualWord(pre) || !isaPrefix(pre)) {
                    continue;
                }
                int post = simpleSearch(sequence, offset + i, length - i);
                if (actualWord(post)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
   
    
    /**
     * List of all TLex managed.
     */
    Vector members_ = new Vector();
}
