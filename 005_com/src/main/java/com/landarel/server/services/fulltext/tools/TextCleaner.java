/*
 * Prepares raw element text for indexing in three passes: removeBlocks drops the content between
 * pairs of IPAD_SYS_DELIMITER markers, removeTags keeps only the character data of any markup by
 * parsing it with SAX, and a last removeBlocks pass removes every "&nbsp;". Null or empty input
 * yields an empty buffer.
 */
package com.landarel.server.services.fulltext.tools;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextCleaner
{
    public static StringBuffer cleanContent(String rawContent)
            throws ParserConfigurationException, SAXException, IOException
    {
        // Заменяет пробелом все, что находится между разделителями
        // IPAD_SYS_DELIMITER
        StringBuffer cleanContent = removeBlocks(
                rawContent, "IPAD_SYS_DELIMITER", true);
        // Удаляет XML-теги, оставляя только текст
        cleanContent = removeTags(cleanContent);
        // Убирает &nbsp;
        cleanContent = removeBlocks(cleanContent.toString(), "&nbsp;", false);
        return cleanContent;
    }
    protected static StringBuffer removeBlocks(String sb, String delim,
            boolean indexHack)
    {
        StringBuffer result = new StringBuffer();
        // Это чистая страница?
        if ((sb == null) || (sb.length() == 0))
            return result;
        int pos = 0;
        int deltaPos = 0;
        int index = 0;
        while (true)
        {
            pos = sb.indexOf(delim, deltaPos);
            // Разделителей больше нет - добавляет остаток строки
            if (pos < 0)
            {
                result.append(sb.substring(deltaPos, sb.length()));
                return result;
            }
            // Блоки между парами разделителей заменяются пробелом
            if (indexHack && ((index % 2) != 0))
            {
                // With indexHack each odd segment, between the 1st and 2nd, 3rd and 4th delimiters
                // and so on, becomes one space: "aDxDb" with delimiter D gives "a b", and without
                // indexHack "axb". Text after an unpaired delimiter is kept.
                result.append(" ");
            }
            else
            {
            	// Добавляет исходное содержимое
                result.append(sb.substring(deltaPos, pos));
            }
            index++;
            deltaPos = pos + delim.length();
        }
    }
    protected static StringBuffer removeTags(StringBuffer sb)
            throws ParserConfigurationException, SAXException, IOException
    {
        // Тегов нет - возвращает содержимое как есть
        if (sb.indexOf("<") < 0)
            return sb;
        // Text is parsed only when it contains '<'. Wrapping it in one root element lets fragments
        // with several top-level elements or bare text parse; this changes the caller's buffer
        // too.
        sb.insert(0, "<root>");
        sb.append("</root>");
        final StringBuffer result = new StringBuffer();
        String source = sb.toString();
        Reader reader = new StringReader(source);
        InputSource in = new InputSource(reader);
        DefaultHandler handler = new DefaultHandler()
        {
            public void characters(char[] ch, int start, int length)
                    throws SAXException
            {
                // Character data is joined with no separator, so "<b>a</b><i>b</i>" gives "ab";
                // markup that is not well-formed makes parse throw SAXException.
                result.append(ch, start, length);
            }
        };
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();
        saxParser.parse(in, handler);
        return result;
    }
    protected TextCleaner()
    {
    }
}
