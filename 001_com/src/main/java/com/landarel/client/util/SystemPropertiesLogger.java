/*
 * Writes every JVM system property, with a header comment, into the file Resources maps to
 * SYSTEM_INFO. The file is overwritten on each call, and the class is reached through a lazily
 * created single instance.
 */
package com.landarel.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SystemPropertiesLogger
{
	private static SystemPropertiesLogger Instance;
	
	public static SystemPropertiesLogger getInstance()
	{
		if(Instance == null)
			Instance = new SystemPropertiesLogger();
		
		return Instance;
	}
	
	private SystemPropertiesLogger()
	{
	}
	
	public void writeSystemSettings()
	{
		Properties pr = System.getProperties();
		// Any failure, such as a missing logs folder, is printed and swallowed; the stream is
		// closed only when it was opened.
		File info = new File(Resources.getFileName(Resources.SYSTEM_INFO));
		
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(info);
			pr.store(out, "JavaVM properties");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
