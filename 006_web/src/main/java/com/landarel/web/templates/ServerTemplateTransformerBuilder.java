/*
 * Picks and builds a ServerTemplateTransformer for a schema URI. The lookup uses static
 * URI-to-template maps and a default template location that TemplatesConfigurator fills from its
 * configuration file. createTransformerByUri first makes sure that configuration has been read. It
 * then chooses the structure or content map by type and loads the mapped template. If the mapping
 * is missing or fails, it loads the default template file, and if that also fails, it builds a
 * transformer with null template maps. All instances share the static state.
 */
package com.landarel.web.templates;

import com.landarel.util.templates.TemplateTransformer;
import com.landarel.util.templates.TemplateTransformerBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class reading templates file, creating and initializing template maps and
 * creating a <code>ServerTemplateTransformer</code> classes for transforming tag elements
 * to HTML or text according to template file.
 * Based on <code>TemplateTransformerBuilder</code>.
 */
public class ServerTemplateTransformerBuilder extends TemplateTransformerBuilder {
  private static Logger logger = Logger.getLogger(ServerTemplateTransformerBuilder.class.getName());

  /**
   * Structure-template paths keyed by schema URI. Paths are loaded as class-loader resources by
   * getReader.
   */
  private static Map structureTemplateFileMap = new HashMap();
  private static Map templateFileMap = new HashMap();
  /**
   * Null until a "default" element with a non-empty template attribute is configured.
   */
  private static String templatesFileName;

  /**
   * Adds structure schema specific business content template passed in parameter
   * to mapping of structure templates  
   * @param uri corresponding structure schema uri
   * @param templatePath path to template
   */
  public static void addStructureTemplateLocation(String uri, String templatePath) {
    structureTemplateFileMap.put(uri, templatePath);
  }

  /**
   * Adds business content schema template to mapping of templates
   * @param uri corresponding content schema uri
   * @param templatePath path to template
   */
  public static void addTemplateLocation(String uri, String templatePath) {
    templateFileMap.put(uri, templatePath);
  }

  /**
   * Sets default template location
   * @param location path to the template file used by default
   */
  public static void setDefaultTemplateLocation(String location) {
    templatesFileName = location;
  }

  private ServerTemplateTransformer createContentTransformer(String uri, Map map) {
    // A null URI, a URI with no mapping, or a template that fails to load all fall through to the
    // default template.
    if (uri != null) {
      String location = (String) map.get(uri);
      if (location != null) {
        try {
          return createTransformer(location);
        } catch (Exception e) {
          e.printStackTrace();
          logger.error("template for uri " + uri + " can't be created", e);
        }
      }
    }

    return createDefaultTemplate();
  }

  private ServerTemplateTransformer createDefaultTemplate() {
    try {
      return createTransformer(templatesFileName);
    } catch (Exception e) {
      e.printStackTrace();
      logger.error("default template can't be created", e);
      // Last resort when the default template cannot be loaded: a transformer built with null
      // template maps.
      return (ServerTemplateTransformer) createTransformer(null, null);
    }
  }

  protected TemplateTransformer createTransformer(HashMap openTemplateMap, HashMap closeTemplateMap) {
    return new ServerTemplateTransformer(openTemplateMap, closeTemplateMap);
  }
  /**
   * Constructs transformer based on <code>file</code>
   * @param templatesFileName of the templates file
   * @return constructed transformer
   */
  public ServerTemplateTransformer createTransformer(String templatesFileName) throws Exception {
    // The cast assumes the base class builds its result through the createTransformer(HashMap,
    // HashMap) override in this class, which returns a ServerTemplateTransformer.
    return (ServerTemplateTransformer) createTransformerInternally(templatesFileName);
  }

  /**
   * Constructs transformer based on <code>uri</code>,
   * used when structure tags should be rendered.
   * Mapping will be used to get template file name
   * @param uri     template uri
   * @param type    template type: 1 - structure template; otherwise business content template
   * @return constructed transformer
   */
  public ServerTemplateTransformer createTransformerByUri(String uri, int type) {
    // Reads the configuration before the maps are used. If reading fails, the error is only
    // logged, the maps stay empty, and every request falls back to the default template.
    ensureInitialized();
    // A type of 1 selects structure templates, and any other value selects content templates.
    Map map = (type == 1) ? structureTemplateFileMap : templateFileMap;
    return createContentTransformer(uri, map);
  }

  private void ensureInitialized() {
    // The flag becomes true only after a successful read, so a failed read is tried again on the
    // next call.
    synchronized (ServerTemplateTransformerBuilder.class) {
      if (!TemplatesConfigurator.isInitialized()) {
        try {
          new TemplatesConfigurator().config();
        } catch (Exception ex) {
          logger.error("Templates configuration reading error: ", ex);
        }
      }
    }
  }

  protected Reader getReader(String templatesFileName) throws IOException {
    // Resolves the path on the class loader. A missing resource gives a null stream, the reader
    // construction then fails, and the callers' fallbacks handle it.
    return new InputStreamReader(getClass().getClassLoader().getResourceAsStream(templatesFileName));
  }
}
