/*
 * Reads settings from config.properties at the classpath root. getProperty loads the file again on
 * every call and fails with IOException when the key is absent; the other two methods parse
 * specific keys on top of it.
 */
package com.landarel.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Config
{
    public static String getProperty (String key)
        throws IOException
    {
        InputStream in = Config.class.getResourceAsStream("/config.properties");
        if (in == null)
            throw new IOException("Can't find config.properties");
        Properties properties = new Properties();
        try
        {
            properties.load(in);
        }
        finally
        {
            in.close();
        }
        String result = (String) properties.get(key);
        // A missing key is reported as IOException, the same type callers get when the file cannot
        // be read.
        if (result == null)
            throw new IOException("Can't get index directory name");
        return result;
    }

    public static String[] getSpecialGroupNames() throws IOException
    {
        String groups = getProperty("specialgroups.login");
        List list = new ArrayList();
        StringBuffer buf = new StringBuffer("");
        // Each name must end with ';'. For example "a;b;" gives a and b, text after the last ';'
        // is not returned, and ";;" yields two empty names.
        for(int i=0; i<groups.length(); i=i+1)
        {
        	if(groups.charAt(i) == ';')
        	{
        		list.add(buf.toString());
        		buf = new StringBuffer("");
        	}
        	else
        	{
        		buf.append(groups.charAt(i));
        	}
        }
        return (String[])list.toArray(new String[list.size()]);
    }

    public static int getMaxNumberSearch()
    {
        try
        {
            String result = getProperty("maximum.number.tag.search");
            return Integer.parseInt(result);
        }
        catch (IOException e)
        {
            // A read failure or a missing key falls back to 200. A value that is not an integer
            // still throws NumberFormatException.
            return 200;
        }

    }
}
