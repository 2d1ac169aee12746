/*
 * Checked exception for spell-engine failures, with an int detail that stays 0 unless given.
 */
package obnotor.engine;

public class SpellException extends Exception
{
    public int     detail;
    
    public SpellException(String msg, int detail)
    {
        super(msg);
        this.detail = detail;
    }
    public SpellException(String msg)
    {
        super(msg);
    }
}
