/*
 * Rebuilds the full-text index from scratch out of every Element in the database and reports
 * progress on the console. main builds a console monitor and calls rebuildIndex, which creates a
 * rebuilding index, opens it, starts a session, loads all elements through a Hibernate session and
 * indexes each as its attribute values followed by its cleaned text. doneIndexing, close and the
 * session close sit in nested finally blocks so each runs even when indexing fails.
 */
package com.landarel.server.services.fulltext.tools;

import com.landarel.entity.Element;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.fulltext.FullTextIndex;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.xml.sax.SAXException;

public class FullTextIndexBuilder
{
    public static void main(String[] args) throws HibernateException,
            ParserConfigurationException, SAXException, IOException
    {
        IIndexMonitor monitor = new IIndexMonitor()
        {
            long fBeginTime;
            int fCounter;
            long fEndTime;
            int fSize;
            private int getLineLen()
            {
                return 80;
            }
            public void onBeginElement(int counter, int size)
            {
                // The total is taken from the first callback only; with no elements it stays 0 and
                // the report shows a count of 0.
                if (fSize == 0)
                    fSize = size;
                System.out.print("#");
                fCounter = counter;
            }
            public void onEndElement(int counter, int size)
            {
                // A row ends after every 80th element with the running count, so element 160
                // prints "160" after the second row of #.
                if (fCounter % getLineLen() == 0)
                    System.out.println(fCounter);
            }
            public void onError(Exception e)
            {
                e.printStackTrace();
            }
            private void printLine()
            {
                int len = getLineLen();
                for (int i = 0; i < len; i++)
                {
                    // The ruler puts + at every tenth column and one more at the end: 80 columns
                    // plus a closing +.
                    char c = (i % 10 == 0) ? '+' : '-';
                    System.out.print(c);
                }
                System.out.print('+');
            }
            private void printReport(long duration, int size)
            {
                fEndTime = System.currentTimeMillis();
                // Despite its name, time holds elements per millisecond and speed elements per
                // second: 500 elements in 2000 ms give 0.25 and 250.0; a zero duration prints "?"
                // instead of Infinity or NaN.
                String time = duration > 0 ? String
                		.valueOf((float)size / duration)
                        : "?";
                String speed = duration > 0 ? String
                		.valueOf((float)size * 1000 / duration)
                        : "?";
                System.out.println(
                        "  Count: [" + size + "]");
                System.out.println("   Time: ["
                        + duration + "] msec. (" + "["
                        + (float)duration / 1000 + "] sec.)");
                System.out.println("  Speed: ["
                        + time + "] hit/msec (" + "["
                        + speed + "] hit/sec)");
            }
            public void start()
            {
                System.out.println("Database reindexation...");
                printLine();
                System.out.println();
                fBeginTime = System.currentTimeMillis();
            }
            public void stop()
            {
                int len = getLineLen();
                // Pads the last row to 80 columns so the final count lines up under earlier ones;
                // with 165 elements the row holds 5 marks, so 75 spaces follow.
                for (int i = fCounter % len;
                     i < len;
                     i++)
                    System.out.print(' ');
                System.out.println(fCounter);
                printLine();
                System.out.println();
                fEndTime = System.currentTimeMillis();
                // fSize is the list size seen at the first element, not a count of elements that
                // succeeded.
                printReport(fEndTime - fBeginTime, fSize);
            }
        };
        FullTextIndexBuilder builder = new FullTextIndexBuilder();
        builder.rebuildIndex(monitor);
    }
    protected void indexElement(FullTextIndex index, Element element)
            throws ParserConfigurationException, SAXException, IOException
    {
        StringBuffer tmpContent = new StringBuffer();
        // Добавляет в тело также и атрибуты элемента
        AttributeCleaner.appendAttributes(element, tmpContent);
        tmpContent.append(" ");
        String rawContent = element.getText();
        StringBuffer content = TextCleaner.cleanContent(rawContent);
        // Добавляет очищенный текст
        tmpContent.append(content);
        // Создает поток текста
        Reader reader = new StringReader(tmpContent.toString());
        // Индексирует элемент
        Long elementId = element.getId();
        index.indexElementById(elementId, reader);
    }
    public void rebuildIndex(IIndexMonitor monitor)
    {
        // rebuild true makes open delete the index directory and create a fresh index.
        FullTextIndex index = FullIndexTextFactory
                .newFullTextIndex(true);
        // start runs before open so the header is printed even if opening fails.
        monitor.start();
        try
        {
            // Индексирует все страницы
            index.open();
            try
            {
                index.initIndexing();
                try
                {
                    Session session = Sessions.openSession();
                    try
                    {
                        List list = session.find("from Element");
                        int size = list.size();
                        int counter = 0;
                        for (Iterator it = list.iterator(); it.hasNext(); )
                        {
                            counter++;
                            monitor.onBeginElement(counter, size);
                            try
                            {
                                Element element = (Element)it.next();
                                indexElement(index, element);
                            }
                            finally
                            {
                                // onEndElement runs in finally so the progress row stays in step,
                                // but the exception still propagates, ends the loop and reaches
                                // onError.
                                monitor.onEndElement(counter, size);
                            }
                        }
                    }
                    finally
                    {
                        Sessions.closeSession(session);
                    }
                }
                finally
                {
                    // doneIndexing runs even after a failure, so elements indexed so far are
                    // committed.
                    index.doneIndexing();
                }
            }
            finally
            {
                index.close();
            }
        }
        catch (Exception e)
        {
            monitor.onError(e);
        }
        finally
        {
            monitor.stop();
        }
    }
    /**
     * Callbacks arrive as start, then onBeginElement and onEndElement for each element with a
     * 1-based counter and the total, at most one onError, and stop last.
     */
    interface IIndexMonitor
    {
        void onBeginElement(int counter, int size);
        void onEndElement(int counter, int size);
        void onError(Exception e);
        void start();
        void stop();
    }
}
