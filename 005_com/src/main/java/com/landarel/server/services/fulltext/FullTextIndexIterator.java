package com.landarel.server.services.fulltext;

import java.io.IOException;

/**
 * Интерфейс итератора, позволяющего обходить индексированные элементы
 * в поисковых результатах.
 */
public interface FullTextIndexIterator
{
    /**
     * Закрывает итератор.
     * @throws java.io.IOException если ошибка ввода-вывода.
     */
    public void close() throws IOException;
    /**
     * Загружает следующий хит (вхождение).
     * @return следующее вхождение.
     * @throws java.io.IOException если ошибка ввода-вывода.
     */
    public FullTextIndexHit loadNext() throws IOException;
}
