/*
 * Maps integer keys to file and folder paths that are relative to an application home directory,
 * and turns those keys into absolute paths. The constructor fills a key-to-relative-path table and
 * resolves the home once. The home comes from the ipad.home system property, with a %user.home%
 * prefix expanded, or else from the working directory. A single lazily created instance holds both
 * the table and the home. Every public static method goes through getInstance, so both are fixed
 * after the first call and later changes to system properties are not seen.
 */
package com.landarel.client.util;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.SystemUtils;

public class Resources
{
	//config
	public static Integer STYLES = createId();
	/**
	 * Each key takes the next counter value as the static initializers run top to bottom: STYLES
	 * gets 0, this one 1, and so on. The values serve only as map keys.
	 */
	public static Integer DOCUMENT_TEMPLATE = createId();
	
	public static Integer LOG_PROPERTIES = createId();
		
	public static Integer RECENT_FILES = createId();
	public static Integer FAVORITES  = createId();
	
	//logs
	public static Integer SYSTEM_INFO = createId();
	
	public static Integer ERROR_LOG = createId();
	
	//Folders
	public static Integer DOC_FOLDER = createId();
	public static Integer AUTOSAVE_FOLDER = createId();
	public static Integer BACKUP_FOLDER = createId();
	
	//config	
	public static Integer CONFIG = createId();
	public static Integer CONFIG_LOCAL = createId();	
	public static Integer AUTOINSERTION = createId();
	public static Integer QUERIES_FOLDER = createId();
	public static Integer ATTACHMENTS_CACHE_FOLDER = createId();
	
	public static Integer INSERT_SYMBOL_DESCRIPTION = createId();
	
	public static final Integer MIME_TYPES = createId();
	
	public static Integer LIST_CONFIG = createId();
	
	public static Integer EXT_APPLICATIONS = createId();
	public static Integer EXT_APP_PARAMETERS = createId();
	
	public static Integer PERMISSION_EITOR_REGISTRY = createId();
	public static Integer COMPOSITE_PERMISSION_EITOR_SPEC = createId();
	
	public static Integer TEMPLATE_FILES_DIR = createId();
	
	public static Integer CONFIDENCE_FILES = createId();
	
	/**
	 * Declare new keys above this field. Its own initializer runs after theirs and sets the
	 * counter back to 0, so a key declared below it would reuse a value already in props.
	 */
	private static int currentId = 0;
	private static Integer createId()
	{
		return new Integer(currentId++);
	}
	/**
	 * HashMap with resources files
	 */
	private HashMap props = new HashMap();
	
	/**
	 * Picks the platform parameters file from the commons-lang OS flags; any system that is
	 * neither Mac nor Windows gets the unix file.
	 */
	private String getAppParametersFileName()
	{
		if (SystemUtils.IS_OS_MAC)
		{
			return "app-mac.properties";
		}
		else if (SystemUtils.IS_OS_WINDOWS)
		{
			return "app-win.properties";
		}
		else
		{
			return "app-unix.properties";
		}
	}

	/**
	 * Entries are relative to the home directory and are joined to it by getFileName. Most are
	 * built with File.separator, while the permission and template entries are written with '/'.
	 */
	private Resources()
	{
		initHome();
		
		
		//Files
		props.put(AUTOINSERTION, "config"+File.separator+"autoinsert.xml");
		
		props.put(STYLES, "config"+File.separator+"styles.properties");
		props.put(DOCUMENT_TEMPLATE, "config"+File.separator+"new.template.xml");
		
		props.put(RECENT_FILES, "config"+File.separator+"recent.xml");
		props.put(FAVORITES, "config"+File.separator+"favorites.xml");
		
		props.put(CONFIG, "config"+File.separator+"config.properties");
		props.put(CONFIDENCE_FILES, "config"+File.separator+"confidence.properties");
		props.put(CONFIG_LOCAL, "config"+File.separator+"config-local.properties");
		
		props.put(INSERT_SYMBOL_DESCRIPTION, "config"+File.separator+"insert-symbol.xml");
		
		props.put(MIME_TYPES, "config"+File.separator+"mime.xml");
		

		props.put(LOG_PROPERTIES, "config"+File.separator+"log4j.properties");

		
			
		props.put(LIST_CONFIG, "config"+File.separator+"lists.xml");
		
		props.put(EXT_APPLICATIONS, "config"+File.separator+"applications.properties");
		props.put(EXT_APP_PARAMETERS, "config"+File.separator+getAppParametersFileName());
		//LOGS
		props.put(SYSTEM_INFO, "logs"+File.separator+"info.txt");
		props.put(ERROR_LOG, "logs"+File.separator+"ipad.log");
		
		//Folders
		props.put(DOC_FOLDER, "doc");
		props.put(AUTOSAVE_FOLDER, "doc"+File.separator+"autosave");
		props.put(BACKUP_FOLDER, "doc"+File.separator+"backup");
		
		props.put(QUERIES_FOLDER, "doc"+File.separator+"queries");
		
		props.put(ATTACHMENTS_CACHE_FOLDER, "doc"+File.separator+"cache");
		
		props.put(PERMISSION_EITOR_REGISTRY,"config/permissions/permissionEditors.xml");
		props.put(COMPOSITE_PERMISSION_EITOR_SPEC,"config/permissions/compositePermissionEditorSpec.xml");
		
		props.put(TEMPLATE_FILES_DIR,"config/i18n/templates/");
	}
	
	private static final String 
		USER_HOME = "%user.home%", 
		HOME = "user.home";
	//Home
	private String ipadHome;
	
	private void initHome()
	{
		// Example: with ipad.home set to %user.home%/ipad and user.home /home/u, the prefix is cut
		// to leave /ipad. No separator is added because the rest already starts with one, so the
		// home becomes /home/u/ipad; %user.home%ipad gives the same with the separator inserted.
		// Without ipad.home the working directory is the home.
		String value = System.getProperty("ipad.home");
		if(value != null )
		{
			String userHome = System.getProperty(HOME);
			
			if(value.startsWith(USER_HOME))
			{
				value = value.substring(value.indexOf(USER_HOME)+USER_HOME.length());
				
				if(!userHome.endsWith(File.separator))
					if(!value.startsWith(File.separator))
						userHome += File.separator;
				
				value = userHome + value;
			}
			ipadHome = value;
		}
		else
			ipadHome = System.getProperty("user.dir");
	}

	private static Resources Instance;
	
	/**
	 * Creates the single instance on first use, and with it the resolved home and the path table.
	 */
	private static Resources getInstance()
	{
		if(Instance == null)
			Instance = new Resources();
		
		return Instance;
	}
	
	public static String getIpadHome()
	{
		return getInstance().ipadHome;
	}
	
	/**
	 * Joins the home and the key's relative path, e.g. home /opt/app and CONFIG give
	 * /opt/app/config/config.properties. A key with no entry yields a path ending in the text
	 * null.
	 */
	public static String getFileName(Integer key)
	{
		return getIpadHome()+File.separator+(String)getInstance().props.get(key);
	}
	
	/**
	 * Resolves a name inside the config folder under the home without going through the key table,
	 * for files that have no key.
	 */
	public static String getConfigFileName(String name)
	{
		return correctFileName("config"+File.separator+name);
	}
	
	public static String correctFileName(String fileName)
	{
		return getInstance().ipadHome+File.separator+fileName;
	}
	
	/**
	 * Unlike the other paths built here, this one ends with a separator.
	 */
	public static String getTestFolder()
	{
		return getInstance().ipadHome+File.separator+"doc"+File.separator+"test"+File.separator;
	}
}
