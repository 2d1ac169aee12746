/*
 * Carries one result from FullTextIndex's iterator: the element id, -1 when the stored id could
 * not be parsed, and the rank, the Lucene score times 100 truncated to an int; the no-argument
 * constructor leaves both 0.
 */
package com.landarel.server.services.fulltext;

public class FullTextIndexHit
{
    /**
     * Идентификатор найденного элемента.
     */
    protected long fElementId;
    /**
     * Поисковый ранг.
     */
    protected int fRank;
    /**
     * Создает новое найденное вхождение.
     */
    public FullTextIndexHit()
    {
    }
    /**
     * Создает новый объект,
     * @param elementId идентификатор страницы.
     * @param rank ранк.
     */
    public FullTextIndexHit(long elementId, int rank)
    {
        fElementId = elementId;
        fRank = rank;
    }
    /**
     * Возвращает идентификатор страницы.
     */
    public long getElementId()
    {
        return fElementId;
    }
    /**
     * Возвращает числовой ранг страницы.
     */
    public int getRank()
    {
        return fRank;
    }
}
