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
    public static FullTextIndex getFullTextIndexInstance() throws IOException
    {
        if (fInstance != null)
            return fInstance;
        synchronized (FullIndexTextFactory.class)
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
