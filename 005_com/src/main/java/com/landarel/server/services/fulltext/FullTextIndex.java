/*
 * Keeps a Lucene index in a file-system directory where each document holds an element id, a
 * per-session unique key and analysed text, and answers searches with an iterator of element ids
 * and ranks. Calls must run as open, then initIndexing, then any mix of indexElementById and
 * removeElementById, then doneIndexing or close; searches need only open. During a session two
 * sets collect ids to purge and keys written; doneIndexing commits the writer, then deletes each
 * document of a purged id whose key was not written this session, so re-indexing replaces old
 * copies.
 */
package com.landarel.server.services.fulltext;

import com.landarel.server.services.fulltext.tools.ParamSplitter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FullTextIndex {
    /**
     * Поле с индексируемым текстовым содержимым элемента.
     */
    private static final String FIELD_CONTENT = "content";
    /**
     * Поле, в котором хранится идентификатор элемента.
     */
    private static final String FIELD_ELEMENT_ID = "element_id";
    /**
     * Поле, в котором хранится уникальный ключ документа в рамках
     * сессии индексирования.
     */ 
    private static final String FIELD_UNIQUE_KEY = "element_key";
    /**
     * Возвращает список ключевых слов, вычленяя их из строки.
     */
    public static String[] splitKeywords(String keywords) {
        // Comma, space and semicolon are all delimiters and runs of them collapse, so "a,, b;c"
        // yields {"a", "b", "c"}; a string of only delimiters yields an empty array.
        StringTokenizer tok = new StringTokenizer(keywords,", ;");
        // countTokens sizes the array before any token is consumed, so the loop calls nextToken
        // exactly once per token.
        String[] list = new String[tok.countTokens()];
        for (int i=0; i<list.length; i++)
            list[i] = tok.nextToken();
        return list;
    }

    /**
     * Множество уникальных ключей документов, созданных в текущей сессии
     * индексирования.
     */
    protected Set fCreatedElementSet = new HashSet();
    /**
     * Текущий контекст индекс-файлов.
     */
    protected Directory fDirectory;
    /**
     * Полное имя индекса.
     */
    protected String fIndexName;
    /**
     * Писатель на полнотекстовый индекс.
     */
    private IndexWriter fIndexWriter;
    /**
     * Флаг пересоздания индексов.
     */
    private boolean fRebuild;

    /**
     * Множество идентификаторов элементов, старые документы которых
     * удаляются при завершении индексирования.
     */
    protected Set fRemovedElementSet = new HashSet();
    /**
     * Идентификатор текущей сессии индексирования.
     */
    protected String fWriteSessionId;
   
    public FullTextIndex()
    { this("index", false);
    }
    /**
     * @param name
     */
    public FullTextIndex(String name)
    { this(name, false);
    }
    /**
     * @param name
     * @param rebuild
     */
    public FullTextIndex(String name, boolean rebuild)
    { fIndexName = name;
        fRebuild = rebuild;
    }
    /**
     * Проверяет, что директория, в которой следует создавать индексы
     * существует. Если такая директория присутствует и задан флаг
     * пересоздания, она очищается.
     */
    protected void checkIndexDirectory()
    { File dir = new File(fIndexName);
        // With rebuild set the whole tree is deleted, so the open that follows finds no index and
        // creates a fresh one.
        if (dir.exists() && fRebuild)
            deleteFile(dir);
        dir.mkdirs();
    }
    /**
     * Проверяет, что индекс в текущий момент открыт на запись.
     * @throws NullPointerException если не вызывался метод initIndexing.
     */
    protected void checkWritingMode()
    { if (fIndexWriter == null)
        throw new NullPointerException("Indexing was not initialized.");
    }
    /**
     * Закрывает индекс.
     * @throws java.io.IOException если произошла ошибка ввода-вывода.
     */
    public void close() throws IOException
    { doneIndexing();
        // doneIndexing runs first so a pending session is optimized and its deletions applied
        // before the directory is released; fDirectory is still null if open never ran.
        if (fDirectory != null)
            fDirectory.close();
    }
    /**
     * Удаляет указанный файл.
     */
    protected void deleteFile(File f)
    { if (!f.exists())
        return;
        // Directories are emptied depth-first because File.delete cannot remove a directory that
        // still has entries; the results of delete are not checked.
        if (f.isDirectory())
        { File[] list = f.listFiles();
            int len = (list == null) ? 0 : list.length;
            for (int i=0; i<len; i++)
                deleteFile(list[i]);
        }
        f.delete();
    }
    /**
     * Завершает текущую сессию индексирования.
     * @throws java.io.IOException если возникла ошибка ввода-вывода.
     */
    public void doneIndexing() throws IOException
    { if (fIndexWriter == null)
        return;
        // optimize sits in a try so the writer is always closed and cleared, and a second
        // doneIndexing returns at once.
        try
        { fIndexWriter.optimize();
        }
        finally
        { fIndexWriter.close();
            fIndexWriter = null;
        }
        
        // Deletions go through an IndexReader opened only after the writer is closed, because
        // Lucene lets only one of them modify the index at a time.
        if (!fRemovedElementSet.isEmpty())
        { IndexReader index = IndexReader.open(fDirectory);
            try
            { for (Iterator it = fRemovedElementSet.iterator(); it.hasNext();)
                { String eid = (String)it.next();
                    // FIELD_ELEMENT_ID is an untokenized keyword field, so this term matches every
                    // copy of the element, old ones and the one added this session.
                    TermDocs docs = index.termDocs(new Term(FIELD_ELEMENT_ID,eid));
                    try
                    { while (docs.next())
                        { int docum = docs.doc();
                            Document doc = index.document(docum);
                            // A copy survives only if its key was written this session: element 42
                            // re-indexed under prefix "12345:" gets key "12345:42", so an older
                            // copy keyed "999:42" is deleted and the new one kept. After
                            // removeElementById its key is gone, so even the new copy is deleted.
                            if (!fCreatedElementSet.contains(
                                    doc.get(FIELD_UNIQUE_KEY)))
                                index.delete(docum);
                        }
                    }
                    finally
                    { docs.close();
                    }
                }
                fRemovedElementSet.clear();
                fCreatedElementSet.clear();
            }
            finally
            { index.close();
            }
        }
        fWriteSessionId = null;
    }
    /**
     * Выполняет запрос к индексу.
     * @param queryString строка запроса.
     * @return итератор по найденным вхождениям.
     * @throws java.io.IOException если не удалось прочитать индекс.
     * @throws org.apache.lucene.queryParser.ParseException если запрос
     * не удалось разобрать.
     */
    protected FullTextIndexIterator execQuery(String queryString)
        throws IOException, ParseException
    { if (queryString.length() == 0)
        return new FullTextIndexIterator()
            {
                // The empty-query iterator holds nothing: close does nothing and loadNext always
                // returns null, and no searcher is opened.
                public void close() throws IOException {}
                public FullTextIndexHit loadNext() throws IOException
                    {return null;}
            };
        // Each query opens its own searcher, released only when the caller closes the returned
        // iterator.
        Searcher searcher = new IndexSearcher(fDirectory);
        // The writer also uses StandardAnalyzer, so query words are split and normalized the same
        // way as indexed text.
        Analyzer analyzer = new StandardAnalyzer();
        Query query = QueryParser.parse(
            queryString.toString(),
            FIELD_CONTENT, analyzer);
        final Hits hits = searcher.search(query);
        return new FullTextIndexIterator()
            {
                int fPos;
                public void close() throws IOException
                { searcher.close();
                }
                // Element ids are stored as decimal strings; a missing or non-numeric value maps
                // to -1.
                private long getLong(String s)
                {
                    try
                    {
                        return Long.parseLong(s);
                    }
                    catch (Exception ignore)
                    {
                        return -1;
                    }
                }
                public FullTextIndexHit loadNext() throws IOException
                { if (fPos >= hits.length())
                    return null;
                    Document doc = hits.doc(fPos);
                    // Lucene normalizes Hits scores to at most 1.0, so this gives a percentage: a
                    // score of 0.734 becomes 73.4, then rank 73 once the int cast truncates it.
                    float score = hits.score(fPos) * 100;
                    long elementId = getLong(doc.get(FIELD_ELEMENT_ID));
                    FullTextIndexHit hit = 
                        new FullTextIndexHit(elementId, (int)score);
                    fPos++;
                    return hit;
                }
            };
    }
    /**
     * Возвращает итератор, по результатам поиска ключевых слов,
     * заданных в качестве параметра.
     * @param keywords слова, поисковые по индексу.
     * @return итератор по найденным вхождениям.
     * @throws java.io.IOException если система не смогла прочитать индекс.
     */
    public FullTextIndexIterator find(String keywords)
        throws IOException, ParseException
    { keywords = ParamSplitter.buildQuery(keywords);
        // ParamSplitter rewrites free text into query syntax, e.g. "cat dog" becomes "cat* AND
        // dog*".
        return execQuery(keywords);
    }
    /**
     * Поиск по последовательности ключевых слов (разделителями выступают
     * запятые, точки с запятой и пробелы).
     * @param keywords ключевые слова для поиска, разделенные запятыми и
     * точками с запятой.
     * @return итератор по хитам.
     * @throws java.io.IOException если файлы индекса не могут быть считаны.
     */
    public FullTextIndexIterator findKeywords(String keywords)
        throws IOException, ParseException
    { String[] list = splitKeywords(keywords);
        return findKeywords(list);
    }
    /**
     * Поиск по ключевым словам, заданным в качестве параметра.
     * @param keywords список ключевых слов, которые будут использоваться 
     * для поиска.
     * @return итератор на вхождения.
     * @throws java.io.IOException если не удалось прочитать файлы, 
     * содержащие индекс.
     */
    public FullTextIndexIterator findKeywords(String[] keywords)
        throws IOException, ParseException
    { int linit = ( keywords == null ) ? 0 : keywords.length;
        StringBuffer sb = new StringBuffer();
        // linit is 0 for a null array, which yields an empty query and so an empty iterator.
        for (int i=0; i<linit; i++)
        { String s = keywords[i];
            // Null and blank entries are skipped before the separator is added, so no dangling AND
            // appears.
            if (s == null)
                continue;
            s = s.trim();
            if ("".equals(s))
                continue;
            if (sb.length() > 0)
                sb.append(" AND ");
            // Double quotes become apostrophes so a keyword cannot end its surrounding quotes
            // early.
            s = s.replace('"', '\'');
            // Each keyword gets one trailing * and is quoted; {"foo", "bar*"} becomes "foo*" AND
            // "bar*" with the quotes kept.
            if (!s.endsWith("*"))
                s += "*";
            s = "\"" + s + "\"";
            sb.append(s);
        }
        return execQuery(sb.toString());
    }
    /**
     * Возвращает уникальный ключ для идентификатора элемента.
     * @param elementId идентификатор элемента.
     * @return уникальный ключ для элемента. Он получается путем задания
     * префикса, состоящего из количества милисекунд, полученных вызовом
     * System.currentTimeMillis(), возвращаемых во время вызова метода
     * initIndexing().
     */
    protected String getElementUniqueKey(long elementId)
    { return fWriteSessionId + elementId;
    }
    /**
     * Добавляет в индекс новую страницу.
     * @param elementId число, обозначающее номер страницы в БД.
     * @param content поток содержимого страницы.
     * @throws java.io.IOException если ошибка ввода-вывода.
     */
    public void indexElementById(long elementId, Reader content)
        throws IOException
    {   // Проверяет, что индекстрирование открыто
        checkWritingMode();
        // Помечает старые документы элемента на удаление
        fRemovedElementSet.add(String.valueOf(elementId));
        // Создает новый документ
        Document doc = new Document();
        // Добавляет поле с уникальным ключом документа
        String uniqueKey = getElementUniqueKey(elementId);
        doc.add(Field.UnIndexed(FIELD_UNIQUE_KEY, uniqueKey));
        // Recording the key lets doneIndexing keep this document while purging older copies with
        // the same id.
        fCreatedElementSet.add(uniqueKey);
        // Добавляет содержимое
        doc.add(Field.Text(FIELD_CONTENT,content));
        // Добавляет идентификатор элемента
        doc.add(Field.Keyword(FIELD_ELEMENT_ID,String.valueOf(elementId)));
        // Добавляет страницу на индексацию
        fIndexWriter.addDocument(doc);
    }
    /**
     * Инициирует индексирование. 
     * @throws java.io.IOException если не удалось открыть индекс. 
     */
    public void initIndexing() throws IOException
    { fIndexWriter = new IndexWriter(fDirectory,new StandardAnalyzer(),false);
        // The writer opens with create false, so the index must already exist, which open ensures.
        // The prefix is the time in milliseconds plus a colon; the colon keeps keys apart, since
        // prefix 123 with id 4 and prefix 12 with id 34 would both give 1234.
        fWriteSessionId = String.valueOf(System.currentTimeMillis())+":";
    }
    /**
     * Определяет, проиндексирована ли страница.
     * @param elementId идентификатор страницы.
     * @return возвращает true если страница с таким идентификатором
     * была проиндексирована.
     * @throws java.io.IOException если ошибка ввода-вывода.
     */
    public boolean isElementIndexed(long elementId) throws IOException
    { IndexReader ir = IndexReader.open(fDirectory);
        try
        { TermDocs docs = ir.termDocs(new Term(FIELD_ELEMENT_ID,
                String.valueOf(elementId)));
            try
            { if (!docs.next())
                return false;
                // Only the first matching document is examined: true when it exists and is not
                // marked deleted.
                return !ir.isDeleted(docs.doc());
            }
            finally
            { docs.close();
            }
        }
        finally
        { ir.close();
        }
    }
    /**
     * Создает или открывает индекс.
     * @throws java.io.IOException если произошла ошибка ввода-вывода.
     */
    public void open() throws IOException
    { checkIndexDirectory();
        try
        { fDirectory = FSDirectory.getDirectory(fIndexName,false);
            // The searcher is a probe: creating it fails if no readable index exists, and any
            // Throwable then leads to recreation.
            Searcher searcher = new IndexSearcher(fDirectory);
            searcher.close();
        }
        catch (Throwable e)
        {   // Индекс не открылся - создаем его заново
            fDirectory = FSDirectory.getDirectory(fIndexName,true);
            try
            { // Создаем индекс с начальным служебным документом
                Document doc = new Document();
                // The placeholder document has a single unindexed field, so no search ever matches
                // it.
                doc.add(Field.UnIndexed("$","init-"+System.currentTimeMillis()));
                IndexWriter iw = new IndexWriter(fDirectory,new StandardAnalyzer(),true);
                iw.addDocument(doc);
                try
                { iw.optimize();
                }
                finally
                { iw.close();
                    iw = null;
                }
            }
            finally
            { fDirectory.close();
            }
            // The creating handle is closed and the directory reopened without create, leaving
            // fDirectory as on the normal path.
            fDirectory = FSDirectory.getDirectory(fIndexName,false);
        }
    }
    /**
     * Удаляет элемент с определенным идентификатором.
     * @param elementId идентификатор удаляемого элемента.
     * @throws java.io.IOException если ошибка ввода-вывода.
     */
    public void removeElementById(long elementId) throws IOException
    { checkWritingMode();
        // The id is purged at doneIndexing, and its key for this session is dropped, so even a
        // document added for it earlier in the same session is deleted.
        fRemovedElementSet.add(String.valueOf(elementId));
        fCreatedElementSet.remove(getElementUniqueKey(elementId));
    }
    /**
     * @param dir
     */
    protected void setDirectory(Directory dir)
        { fDirectory = dir;
        }
}
