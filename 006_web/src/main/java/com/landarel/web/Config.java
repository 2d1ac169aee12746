/*
 * Loads config.properties from the classpath when the lazily created singleton is first used, and
 * exposes its values through static getters. The constructor parses the two locale settings and
 * makes the interface locale the JVM default, so the first read of any setting also sets the
 * default locale. The project name and attachment URL are computed on first request and cached in
 * instance fields. Other values are read from the properties on every call, with defaults for the
 * two lifetimes and the path separator.
 */
package com.landarel.web;

import com.landarel.util.CommonUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Keeps web application configuration properties and should be used instead of
 * reading configuration file (located in "config.properties") through
 * properties class.
 *
 */
public class Config {
  private static final String CONFIG_FILE_NAME = "config.properties";
  private static Config Instance;

  public static String getAttachmentUrl() {
    if (getInstance().attachmentUrl == null) {
      // Built as "/" + project name + "/pages/attachment.jsp" and cached. For example, project
      // "ipad" gives "/ipad/pages/attachment.jsp".
      getInstance().attachmentUrl = "/" + getProjectName() + "/" +
              "pages/attachment.jsp";
    }
    return getInstance().attachmentUrl;
  }

  public static int getCacheLifeTime() {
    // An absent property gives 30, but a non-integer value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(getInstance().props.getProperty("cache.life.time", "30"));
  }

  public static Config getInstance() {
    if (Instance == null) {
      Instance = new Config();
    }
    return Instance;
  }

  public static Locale getInterfaceLocale() {
    return getInstance().interfaceLocale;
  }

  public static String getPathSeparator() {
    return getInstance().props.getProperty("path.separator", File.separator);
  }

  public static String getProjectName() {
    if (getInstance().projectName == null) {
      getInstance().projectName = getInstance().props.getProperty("project.name");
    }
    return getInstance().projectName;
  }

  public static String getServerUrl() {
    return getInstance().props.getProperty("ipad.server.baseurl");
  }

  public static int getSessionLifeTime() {
    return Integer.parseInt(getInstance().props.getProperty("session.life.time", "60"));
  }

  public static Locale getTagLocale() {
    return getInstance().tagLocale;
  }

  private String attachmentUrl;

  private Locale interfaceLocale;

  private String projectName;
  private Properties props = new Properties();
  private Locale tagLocale;

  /**
   * Constructor. If configuration file can't be loaded, it produces error.
   */
  private Config() {
    try {
      try (InputStream in = getClass().getClassLoader().getResourceAsStream(CONFIG_FILE_NAME)) {
        props.load(in);
      }
      interfaceLocale = CommonUtilities.createLocale(props.getProperty("interface.language", "system"));
      tagLocale = CommonUtilities.createLocale(props.getProperty("tag.language", "system"));
      // This changes the default locale for all code in the JVM, not only for this class.
      Locale.setDefault(interfaceLocale);
    } catch (final IOException ex) {
      System.err.println("Can`t load configuration file.");
      ex.printStackTrace();
    }
  }
}
