package obnotor.engine;

/**
 * Interface describing checks based on individual characters.
 */
public interface CharChecker {

    /**
     * check if char c is part of a word.
     */
    public boolean isWordChar(char c);
    
    /**
     * check if char c can start a word.
     */
    public boolean isWordStart(char c);
    
    
    /**
     * check if char c can end a word.
     */
    public boolean isWordEnd(char c);
}
