package com.landarel.entity;

/**
 * <p>A transformation of query results: a file entity holding an XSLT text.</p>
 */
public class QueryTransformation extends AbstractFileEntity
{
    public static final int MAX_SIZE_NAME = 100;

    static final long serialVersionUID = 5319046785510128436L;

    private String text;

    /** <p>Constructor.</p> */
    public QueryTransformation()
    {
        super();
    }

    protected int getMaxNameLen()
    {
        return MAX_SIZE_NAME;
    }

    /**
     * <p>Get the XSLT text of the transformation.</p>
     * @return String
     */
    public String getText()
    {
        return text;
    }

    /**
     * <p>Set the XSLT text of the transformation.</p>
     * @param text
     */
    public void setText(String text)
    {
        this.text = text;
    }
}
