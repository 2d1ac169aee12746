package obnotor.engine;

import obnotor.util.CoreReader;
import obnotor.util.Logger;
import obnotor.util.QuickSort;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handles dictionaries indexing and loading.
 *
 * This class can identify dictionaries in two ways:
 * - based on a direct class.getResource() call on the active classloader
 * - based on archive files found in an access directory
 *
 * By default, the access path is a "dicts" directory found
 * next to an entry of the class path.
 */
public class DictionaryManager {

    protected String dictPath;

    /**
     * Creates an instance with the default access path.
     */
    public DictionaryManager()
        throws IOException {
        this(null);
    }


    /**
     * Creates an instance with a preset access path.
     *
     * When no path is given, a "dicts" directory along the class path
     * is used; if none is found, only the default dictionaries are defined.
     *
     * @param accessPath directory holding dictionary archives, or null
     */
    public DictionaryManager(String accessPath)
        throws IOException {

        if (accessPath == null) {
            accessPath = dictsDir();
        }
        if (accessPath != null) {
            setAccessPath(accessPath);
        } else {
            defaultDictionaries();
        }
    }


    /**
     * Defines a dictionary as a specific URL.
     *
     * @param name Language/dictionary prefix for the dictionary.
     * @param location Dictionary location; can be null.
     */
    public void defineDictionary(String name, URL location) throws IOException {
        log("defineDictionary " + name + " as " + location);

        // Names without slashes are allowed but become default.
        if (name.indexOf('/') < 0) {
            name += DEFAULT_DICT;
        }
        // Verify location. null is allowed but tries internal lookup.
        if (location == null) {
            URL tryRsrc = getClass().getResource("/" + name);
            if (tryRsrc == null) {
                throw new IOException("dictionary name '" + name
                                      + "' not locatable as a resource");
            }
            location = tryRsrc;
        }
        // Make dictionary handler
        DictionaryManagerItem dma = new DictionaryManagerItem(name);
        dma.location = location;
        // Store final result.
        dictBindings.put(name, dma);
        // Search language info
        DictionaryManagerItem lang = (DictionaryManagerItem)
            langInfo.get(getLanguage(name));
        if (lang != null) {
            dma.english = lang.english;
            dma.local = lang.local;
            dma.encoding = lang.encoding;
        }
    }


    /**
     * Defines an access path for finding dictionaries.
     *
     * If the path is a directory, cached data is dropped and every
     * file in it is scanned as a dictionary archive. The default
     * dictionaries are then defined.
     *
     * @param accessPath path to the directory holding the archives
     */
    public synchronized void setAccessPath(String accessPath)
        throws IOException {
        log("setAccessPath " + accessPath);

        if (accessPath == null) {
            throw new IllegalArgumentException(
                "dictPath argument must not be null");
        }
        dictPath = accessPath;
        try {
            File directory = new File(accessPath);
            if (directory.isDirectory()) {
                unloadDictionaries();
                File[] dirFiles = directory.listFiles();
                for (int i = 0; i < dirFiles.length; ++i) {
                    scanArchive(dirFiles[i]);
                }
            }
        } catch (Exception e) {
            log("setAccessPath: Security!");
        }
        defaultDictionaries();
    }


    public void defaultDictionaries() {
        defLocate("en",    "English", "English", "ISO8859_1");
        defLocate("en-CA", "English (CA)", "English (CA)", "ISO8859_1");
        defLocate("en-GB", "English (GB)", "English (GB)", "ISO8859_1");
        defLocate("en-US", "English (US)", "English (US)", "ISO8859_1");
        defLocate("fr",    "French", "Français", "ISO8859_1");
        defLocate("fr-BE", "French (BE)", "Français (BE)", "ISO8859_1");
        defLocate("fr-CA", "French (CA)", "Français (CA)", "ISO8859_1");
        defLocate("fr-CH", "French (CH)", "Français (CH)", "ISO8859_1");
        defLocate("de",    "German", "Deutsch", "ISO8859_1");
        defLocate("es",    "Spanish", "Español", "ISO8859_1");
        defLocate("it",    "Italian", "Italiano", "ISO8859_1");
        defLocate("pt-PT", "Portuguese (PT)", "Português (PT)", "ISO8859_1");
        defLocate("pt-BR", "Portuguese (BR)", "Português (BR)", "ISO8859_1");
        defLocate("nl",    "Dutch", "Vlaams", "ISO8859_1");
    }

    private String dictsDir() {
        // Looks for a "dicts" directory next to each class path entry.
        try {
            int idx;
            String dictPath = System.getProperty("java.class.path");
            for (int prev = 0; prev < dictPath.length(); prev = idx + 1) {
                idx = dictPath.indexOf(File.pathSeparatorChar, prev);
                if (idx < 0) {
                    idx = dictPath.length();
                }
                if (idx != prev) {
                    File loc = new File(dictPath.substring(prev, idx));
                    if (!loc.isDirectory()) {
                        loc = loc.getParentFile();
                    }
                    loc = new File(loc, "dicts");
                    if (loc.isDirectory()) {
                        return loc.getCanonicalPath();                    
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Class path not available: no default directory.
        }
        return null;
    }


    protected void scanArchive(File archiveFile) {
        try {
            ZipFile zip = new ZipFile(archiveFile);
            Enumeration entries = zip.entries();
            URL rootDir = new URL("jar:file:" + archiveFile.getCanonicalPath()
                + "!/");
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                String eName = entry.getName();
                if (eName.endsWith("/" + LANGUAGE_FILE)
                    || eName.endsWith("/") || eName.endsWith(COMPILED_DICT_EXT)
                    || eName.startsWith("META")) { 
                    continue;
                }
                autoLocated.put(eName, new URL(rootDir, eName));
            }
            zip.close();
        } catch (IOException e) {
        }
    }


    private void defLocate(String name, String english, String local, String encoding) {
        DictionaryManagerItem dma = new DictionaryManagerItem(name);
        dma.english = english;
        dma.local = local;
        dma.encoding = encoding;
        langInfo.put(name, dma);
        String dictName = name + DEFAULT_DICT;
        URL dictURL
            = getClass().getResource("/" + dictName);
        if (dictURL == null) {
            // Fall back to dictionaries found in scanned archives.
            dma.location = autoLocated.get(dictName);
            if (dma.location == null) {
                if (logger != null) log(dictName + " not located! ");
                return;
            }
            if (logger != null) log(dictName + " auto: " + dma.location);
        } else {
            dma.location = dictURL;
            if (logger != null) log(dictName + " as resource: "
                + dictURL);
        }
        dictBindings.put(dictName, dma);
    }


    /**
     * Sets a single access path; paths lists are not supported.
     */
    public synchronized void addAccessPaths(String dictPath)
        throws IOException {

        if (dictPath.indexOf(File.pathSeparatorChar) > 1) {
            throw new IllegalArgumentException("deprecated method");
        }
        setAccessPath(dictPath);
    }


    public String getAccessPath() {
        return dictPath;
    }


    /**
     * Returns the list of defined languages.
     *
     * Sorted in order of Local name.
     */
    public synchronized DictionaryManagerItem[] listLanguages()
        throws IOException {
        DictionaryManagerItem[] result = new DictionaryManagerItem[dictBindings.size()];
        Enumeration enm = dictBindings.elements();
        int i = 0;
        while (enm.hasMoreElements()) {
            result[i++] = (DictionaryManagerItem) enm.nextElement();
        }
        QuickSort.sort(result, new QuickSort.Compare() {
            public int compare(Object so1, Object so2) {
                DictionaryManagerItem dma1 = (DictionaryManagerItem)so1;
                DictionaryManagerItem dma2 = (DictionaryManagerItem)so2;
                return dma1.local.compareTo(dma2.local);
            }
        });
        return result;
    }



    /**
     * Returns language infos for pre-existing language.
     *
     * @param name Language code.
     */
    public DictionaryManagerItem getLanguageInfo(String name) {
        return (DictionaryManagerItem)langInfo.get(name);
    }
    
        
    /**
     * Unloads all dictionaries, hopes to free memory.
     *
     * Maintains dictionary resolving state,
     * but forgets any pre-loaded data.
     */
    public synchronized void unloadDictionaries() {
        cdiCache = new Hashtable();
    }
    
    
    /**
     * Forgets all known dictionaries.
     */
    public synchronized void clear() {
        unloadDictionaries();
        dictBindings = new Hashtable();
        dictPath = null;
    }
    

    /**
     * Builds a dictionary handler for a preselected dictionary.
     *
     * @param caption dictionary name, "language" or "language/dicname".
     * @param hints lex needed to load text dictionaries.
     */
    public synchronized TLex load(String caption, TLex hints)
                                      throws IOException, SpellException {
                                          
        // Caption must be of the form "language/dicname".
        // If missing, we mean "language/default"
        if (caption.indexOf('/') < 0) {
            caption += "/default";
        }
        // If caption not bound to an existing dict, flag error.
        DictionaryManagerItem source
            = (DictionaryManagerItem) dictBindings.get(caption);
        if (source == null) {
            throw new SpellException("undefined dictionary name: " + caption);
        }
        return load((URL) source.location, hints);
    }
    
    
    /**
     * Performs low-level load of the data at nominal URL location url.
     *
     * @param url Dictionary source.
     */
    public synchronized TLex load(URL url, TLex hints)
                                      throws IOException, SpellException {
        byte[] data = getDataFromCache(url);
        if (data != null) {
            CompiledTLex lex = new CompiledTLex(url);
            lex.setReader(new CoreReader(data));
            return lex;
        }
        InputStream input = url.openStream();
        if (input == null) {
            throw new IOException("empty or unreachable dictionary: " + url);
        }
        byte[] contents = readDataBlock(0, input);
        input.close();
        if (contents.length > 2
            && contents[0] == CompiledTLex.MAGIC[0]
            && contents[1] == CompiledTLex.MAGIC[1]) {
            // Compiled dico
            CompiledTLex lex = new CompiledTLex(url);
            lex.setReader(new CoreReader(contents));
            putInCache(url, contents);
            return lex;
        }
        if (contents.length > 1
            && contents[0] == MULTILINK_MAGIC[0]
            && contents[1] == MULTILINK_MAGIC[1]) {
            CompositeTLex lex = new CompositeTLex(url);
            BufferedReader rdr = new BufferedReader(
                new InputStreamReader(
                new ByteArrayInputStream(contents)));
            if (url == null) {
                throw new IllegalArgumentException(
                    "base URL needed for loading composite dictionaries");
            }
            rdr.readLine(); // skip magic
            String line;
            while ((line = rdr.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0
                    || line.charAt(0) == '#') {
                    if (line.startsWith("##Copyright: ")) {
                        lex.setCopyright(line.substring(13));
                    }
                    continue;
                }
                // A leading '?' marks an optional member: load errors are ignored.
                TLex subDic = null;
                boolean logEx = true;
                if (line.charAt(0) == '?') {
                    logEx = false;
                    line = line.substring(1);
                }
                if (logEx) {
                    subDic = load(new URL(url, line), hints);
                } else {
                    try {
                        subDic = load(new URL(url, line), hints);
                    } catch (Exception e) {
                    }
                }
                if (subDic != null) {
                    lex.addMember(subDic);
                }
            }
            return lex;
        }
        if (hints == null) {
            throw new SpellException(
                "cannot load text dictionary without hints");
        }
        String encoding = encodingFor(url);
        BufferedReader reader = new BufferedReader(encoding == null
            ? new InputStreamReader(new ByteArrayInputStream(contents))
            : new InputStreamReader(new ByteArrayInputStream(contents), encoding));
        EditableTLex lex
            = new EditableTLex((url == null ? "?" : url.toString()), hints);
        lex.load(reader, true);
        return lex; 
    }


    protected synchronized void reloadCompiledDictionary(CompiledTLex tlex)
        throws IOException,
        SpellException {
        URL location = (URL)tlex.getLocation();
        byte[] data = getDataFromCache(location);
        if (data == null) {
            InputStream input = location.openStream();
            data = readDataBlock(0, input);
            input.close();
            putInCache(location, data);
        }
        tlex.setReader(new CoreReader(data));
    }


    /** Caches compiled dictionary data read for one user. */
    private void putInCache(URL location, byte[] data) {
        Entry entry = new Entry();
        entry.softref = new SoftReference(data);
        entry.refs++;
        entry.data = data;
        cdiCache.put(location, entry);
    }


    byte[] getDataFromCache(URL location)
        throws IOException {
        Entry cent = (Entry)cdiCache.get(location);
        if (cent == null) {
            return null;
        }
        ++cent.refs;
        byte[] data = cent.data;
        if (data == null) {
            if (cent.softref != null) {
                data = (byte[])cent.softref.get();
            }
        }
        if (data != null) {
            return data;
        }
        
        // Data was collected: read it again.
        InputStream input = location.openStream();
        data = readDataBlock(0, input);
        input.close();
        cent.softref = new SoftReference(data);;
        cent.data = data;
        return data;
    }


    synchronized boolean releaseCompiledDictionary(Object loc) {
        Entry cent = (Entry)cdiCache.get(loc);
        if (cent != null) {
            if (cent.refs == 0) {
                return false;
            }
            --cent.refs;
            // Last user gone: keep only the soft reference.
            if (cent.refs == 0) {
                cent.data = null;
            }
            return true;
        }
        return false;
    }




    /**
     * Reads the whole stream into one array,
     * preceded by size zero bytes.
     */
    byte[] readDataBlock(int size, InputStream reader) throws IOException {
        byte[] data = null;
        int blockSize = 65536;
        Vector vector = new Vector();
        if (size > 0) {
            vector.add(new byte[size]);
        }
        byte[] bytes;
        while (true) {
            bytes = new byte[blockSize];
            int offset = 0;
            int read = 0;
            while ((read = reader.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += read;
                if (offset >= bytes.length) {
                    break;
                }
            }
            if (offset <= 0) {
                break;
            }
            size += offset;
            vector.add(bytes);
        }
        int copied = 0;
        data = new byte[size];
        for (int i = 0; i < vector.size(); ++i) {
            byte[] block = (byte[])vector.get(i);
            System.arraycopy(block, 0, data, copied,
                             Math.min(size, block.length));
            size -= block.length;
            copied += block.length;
        }
        return data;
	}



    protected boolean checkMagic(byte[] magic1, byte[] magic2) {
        for (int i = 0; i < magic1.length; ++i) {
            if (magic2[i] != magic1[i]) {
                return false;
            }
        }
        return true;
    }


    static String getLanguage(String code) {
        int pos = code.indexOf('/');
	return pos < 0 ? code : code.substring(0, pos);
    }


    private String encodingFor(URL url) {
        Enumeration enm = dictBindings.elements();
        while (enm.hasMoreElements()) {
            DictionaryManagerItem dma = (DictionaryManagerItem) enm.nextElement();
            if (url != null && url.equals(dma.location) && dma.encoding != null) {
                return dma.encoding;
            }
        }
        return null;
    }


    private void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }


    public void setLogger(Logger logger) {
        this.logger = logger;
    }



    protected Hashtable dictBindings = new Hashtable(); // keys Dic Name

    protected Hashtable autoLocated = new Hashtable(); // ZIPed dicts
    protected Hashtable langInfo = new Hashtable(); // keys language code
   
    

    static final byte[] MULTILINK_MAGIC = new byte[] { 64, 109, 117, 108, 116, 105, 108, 105, 110, 107, 58 }; // @multilink:
    static final String DEFAULT_DICT = "/default";
    static final String LANGUAGE_FILE = "language";
    static final String DICT_ARCHIVE_EXT = ".dar";
    static final String COMPILED_DICT_EXT = ".cdi";
    
    Logger logger;
    protected Hashtable cdiCache = new Hashtable(); // keys URL, values cache entries


    private static class Entry {
        int refs;
        byte data[];
        SoftReference softref;
    }

}
