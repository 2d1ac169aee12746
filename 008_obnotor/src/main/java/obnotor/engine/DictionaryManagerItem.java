package obnotor.engine;

/**
 * Dictionary binding kept by DictionaryManager.
 * Keeps track of necessary dictionary infos.
 */
public class DictionaryManagerItem {

    /** Internal name / direct path / dir name of the dictionary source. **/
    public String name;
    /** Language name as in English. **/
    public String english = "?";
    /** Language name in its own language. **/
    public String local = "?";
    /** Character encoding needed **/
    public String encoding;
    /** Location. */
    public Object location;


    DictionaryManagerItem(String code) {
        local = code;
        english = code;
        name = code;
    }
}
