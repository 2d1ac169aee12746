/*
 * Turns a free-form search string into Lucene query syntax. buildQuery skips spaces and reads
 * tokens with getNextToken, which returns the next position, or for a quoted phrase or a word
 * ended by % or - that position encoded as -(1 + i). Plain words get a trailing *, phrases get
 * double quotes, and AND, OR or NOT in any case become the operator joining later tokens.
 */
package com.landarel.server.services.fulltext.tools;

public class ParamSplitter
{
    private static final String DEFAULT_OPERATION = "AND";
    
    public static String buildQuery(String queryString)
    {
        StringBuffer result = new StringBuffer();
        char[] chars = queryString.toCharArray();
        int i = 0;
        // The operator persists until another keyword appears: "a OR b c" gives "a* OR b* OR c*";
        // a keyword at the start or end adds nothing.
        String operation = "AND";
        // Цикл разбора
        while (i < chars.length)
        {
            i = removeSpaces(chars,i);
            if (i >= chars.length)
                break;
            StringBuffer sb = new StringBuffer();
            i = getNextToken(chars,i,sb);
            boolean simpleToken = true;
            if (i < 0)
            {
                simpleToken = false;
                // Decodes the position, e.g. -5 becomes 4.
                i = -(1 + i);
            }
            String token = null;
            if (simpleToken) // Одинарное слово
            {
                // Проверяет на ключевое слово
                if (isKeyword(sb))
                {
                    operation = sb.toString();
                    continue;
                }
                // Вставляет звездочку, если ее нет
                if (sb.lastIndexOf("*") != (sb.length() - 1))
                    sb.append("*");
                // Преобразует в звездную строку
                token = sb.toString();
            }
            else
            {
                token = "\"" + sb.toString().replace('"','\'') + "\"";
            }
            if (result.length() > 0)
            {
                result.append(" ");
                result.append(operation);
                result.append(" ");
            }
            result.append(token);
        }
        return result.toString();
    }
    protected static int getNextToken(char[] buf, int i, StringBuffer result)
    {
        result.delete(0,result.length());
        boolean quoted = false;
        boolean slash = false;
        if ((i < buf.length) && (buf[i] == '"'))
        {
            quoted = true;
            char q = buf[i];
            i++;
            while ((i < buf.length) && ((slash) || (buf[i] != q)))
            {
                // A backslash is dropped and lets the next character, even a closing quote, be
                // kept as text.
                slash = (buf[i] == '\\');
                if (!slash)
                    result.append(buf[i]);
                i++;
            }
            // The closing quote is skipped when present; an unterminated phrase runs to the end of
            // the input.
            if (i < buf.length)
                i++;
        }
        else
        {
            while (i < buf.length)
            {
                if ((!slash) && ((Character.isSpaceChar(buf[i])) || (buf[i] == '"')))
                    break;
                // % and - end the word, are consumed, and mark it as a phrase: "foo-bar" yields
                // the quoted phrase foo, then bar*, joined by AND.
                if ((!slash) && ((buf[i] == '%') || (buf[i] == '-')))
                {
                    i++;
                    quoted = true;
                    break;
                }
                slash = (buf[i] == '\\');
                if (!slash)
                    result.append(buf[i]);
                i++;
            }
        }
        // Adding 1 before negating keeps position 0 distinguishable: it is returned as -1.
        if (quoted)
            i = -(1 + i);
        return i;
    }
    protected static boolean isKeyword(StringBuffer result)
    {
        String test = result.toString();
        boolean isKeyword = ("AND".equalsIgnoreCase(test)) ||
                ("OR".equalsIgnoreCase(test)) ||
                ("NOT".equalsIgnoreCase(test));
        if (isKeyword)
        {
            result.delete(0,result.length());
            result.append(test.toUpperCase());
        }
        return isKeyword;
    }
    /**
     * isSpaceChar covers Unicode space, line and paragraph separators but not tabs or newlines,
     * which stay inside tokens.
     */
    protected static int removeSpaces(char[] buf, int i)
    {
        while ((i < buf.length) && (Character.isSpaceChar(buf[i])))
            i++;
        return i;
    }
}
