package obnotor.engine;

/**
 *  Controllers cannot be forced to know anything about the engine,
 * so they are supplied by this interface with the information they need.
 */
public interface Suggestions
{
    // the word searched for
    public String getWord();
    // number of suggestions
    public int getCount();
    public String getSuggestion(int   ix);
    // Make plain array
    public String[] toArray();
    // Check whether the suggestions contain a given word, only examining
    // the firstCount of suggestions, if firstCount >= 0
    public boolean contain(String   sug, int   firstCount);
    // show how costly the suggestions are
    public int getSuggestionPenalty(int   ix);
}
