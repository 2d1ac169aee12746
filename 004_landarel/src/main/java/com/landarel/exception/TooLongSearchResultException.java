/*
 * A search found more hits than the server returns. It carries the part of the result made before
 * the limit: as a JDOM document inside the server, and as XML text when it is sent to a client (the
 * document is transient and does not cross RMI).
 */
package com.landarel.exception;

public class TooLongSearchResultException extends ServerException
{
    static final long serialVersionUID = -4137024183775920384L;

    private transient org.jdom.Document document;
    private String result;
    private int maxSize;

    public TooLongSearchResultException()
    {
        super("tooLongSearchResult");
    }

    public TooLongSearchResultException(org.jdom.Document document, int maxSize)
    {
        super("tooLongSearchResult: " + maxSize);
        this.document = document;
        this.maxSize = maxSize;
    }

    public TooLongSearchResultException(String result, int maxSize)
    {
        super("tooLongSearchResult: " + maxSize);
        this.result = result;
        this.maxSize = maxSize;
    }

    public org.jdom.Document getDocument()
    {
        return this.document;
    }

    /**
     * The partial result XML.
     */
    public String getResult()
    {
        return this.result;
    }

    public int getMaxSize()
    {
        return this.maxSize;
    }
}
