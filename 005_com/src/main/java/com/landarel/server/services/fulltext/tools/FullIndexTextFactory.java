/*
 * Supplies FullTextIndex instances whose directory comes from the "index.dir" configuration
 * property, falling back to "textindex" when reading it throws. getFullTextIndexInstance lazily
 * creates and opens one shared, non-rebuilding instance, checking again under a lock on this
 * class's Class object so concurrent first callers create only one.
 */
package com.landarel.server.services.fulltext.tools;

import com.landarel.server.services.fulltext.FullTextIndex;
import com.landarel.server.util.Config;

import java.io.IOException;

public class FullIndexTextFactory
{
    private static volatile FullTextIndex fInstance;
    static Class cachedClass;
    public static FullTextIndex getFullTextIndexInstance() throws IOException
    {
        if (fInstance != null)
            return fInstance;
        Class clazz;
        // The Class object is loaded by name once and cached; it serves only as the monitor for
        // the lock below.
        if ((clazz = cachedClass) == null)
        {
            try
            {clazz = Class.forName("com.landarel.server.services.fulltext.tools.FullIndexTextFactory");}
            catch (ClassNotFoundException e)
            {throw new NoClassDefFoundError(e.getMessage());}
            cachedClass = clazz;
        }
        synchronized (clazz)
        {
            if (fInstance != null)
                return fInstance;
            FullTextIndex index = newFullTextIndex(false);
            index.open();
            fInstance = index;
            return fInstance;
        }
    }
    public static FullTextIndex newFullTextIndex(boolean rebuild)
    {
        String indexDirPath;
        try
        {
            indexDirPath = Config.getProperty("index.dir");
        }
        catch (Exception e)
        {
            indexDirPath = "textindex";
        }
        FullTextIndex index = new FullTextIndex(indexDirPath, rebuild);
        return index;
    }
    protected FullIndexTextFactory()
    {
    }
}
