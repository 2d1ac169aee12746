package obnotor.engine;

/**
 *  Extended word information - used by EditableTLex to return the data.
 */
public class EditableWord
{
    public String     word;
    public int        type;   // -1 - negative, aka 'remove from dictionary'
    public String     value;

    public static final int REMOVE = -1;
    public static final int PLAIN = 0;
    public static final int REPLACE = 1;
    public static final int BANNED = 3;
}
