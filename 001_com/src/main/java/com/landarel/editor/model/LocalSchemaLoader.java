/*
 * Loads the schema configuration into LocalSchemasRegistry and writes it back. loadLocalSchemas
 * parses the main configuration file, then the local one if it exists, and turns each schema
 * element into a SchemaInfo. When an element names both a schema location and a description
 * location, loadSchema fills a node map from those files and AutoinsertionParser adds
 * autoinsertion data to it. The registry keys entries by URI, so a local entry with the same URI
 * replaces the main one. storeLocalSchemas serializes every registry entry through convertToXml
 * into the main file, and the static path and pos, fixed at class load, shape both the default
 * file names and the relative paths written out.
 */
package com.landarel.editor.model;

import com.landarel.client.util.Config;
import com.landarel.client.util.Resources;
import com.landarel.editor.model.xml.AutoinsertionParser;
import com.landarel.editor.model.xml.LocalSchemaParser;
import com.landarel.editor.model.xml.LocalTagDesciptionParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class LocalSchemaLoader {

  private static final String SP = File.separator; //$NON-NLS-1$
  /**
   * A config property can override the default relative path, and both file names pass through
   * Resources.correctFileName before use.
   */
  private static String schemasFileName =
      Resources.correctFileName(
          Config.getProperty("schema.config.file", "config" + SP + "schemas.xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  private static String localSchemasFileName =
      Resources
          .correctFileName(
              Config.getProperty("schema.config.local.file", "config" + SP + "schemas-local.xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  /**
   * Directory that holds the main configuration file, for example config under the default name;
   * default schema and description files sit in a subdirectory per schema below it.
   */
  private static String path = new File(schemasFileName).getParentFile().getPath();
  /**
   * Index of the last separator in path, or -1 if there is none. getRelativePath cuts everything
   * up to it, so with path /app/config pos is 4 and /app/config/doc/doc.xsd is stored as
   * config/doc/doc.xsd.
   */
  private static int pos = path.lastIndexOf(SP);

  /**
     * Returns default description file name for local schemas
     */
  public static String getDefaultDescriptionFileName(SchemaInfo schema) {
    // For a schema named doc this gives path/doc/doc.xml; getDefaultLocationFileName builds the
    // same path ending in .xsd.
    return path + SP +
           schema.getName() + SP +
           schema.getName() + ".xml"; //$NON-NLS-1$
  }

  /**
     * Returns default location file name for local schemas
     */
  public static String getDefaultLocationFileName(SchemaInfo schema) {
    return path + SP +
           schema.getName() + SP +
           schema.getName() + ".xsd"; //$NON-NLS-1$
  }

  /**
   * Builds a schema element in the layout loadLocalSchemas reads. Schema and description locations
   * must be non-null because getRelativePath dereferences them, while the other optional parts are
   * written only when set. The autoinsertion text is written as stored, without getRelativePath,
   * since loading keeps it uncorrected.
   */
  private Element convertToXml(SchemaInfo info) {

    Element e = new Element("schema"); //$NON-NLS-1$
    // the attributes loadLocalSchemas reads back
    if (info.getSchemaType() == SchemaInfo.FORMAT_SCHEMA) {
      e.setAttribute("type", "format"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    e.setAttribute("showInNewDocDialog", String.valueOf(info.isShowInNewDocDialog())); //$NON-NLS-1$
    // indexed by EDIT_VIEW_MODE, SHORT_VIEW_MODE, NO_TAG_VIEW_MODE and PLAIN_VIEW_MODE
    e.setAttribute("viewMode", new String[] {"edit", "short", "no-tag", "plain"}[info.getViewMode()]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    e.addContent(new Element("schema-name").setText(info.getName())); //$NON-NLS-1$
    if (info.getDescription() != null) {
      e.addContent(new Element("schema-description").setText(info.getDescription())); //$NON-NLS-1$
    }
    e.addContent(new Element("uri").setText(info.getUri())); //$NON-NLS-1$
    e.addContent(new Element("prefix").setText(info.getPrefix())); //$NON-NLS-1$
    e.addContent(new Element("location").setText(getRelativePath(info.getSchemaLocation()))); //$NON-NLS-1$
    e.addContent(new Element("description").setText(getRelativePath(info.getDescriptionLocation()))); //$NON-NLS-1$
    if (info.getAutoinsertionLocation() != null) {
      e.addContent(new Element("autoinsertion").setText(info.getAutoinsertionLocation())); //$NON-NLS-1$
    }
    if (info.getNewDocumentLocation() != null) {
      e.addContent(new Element("newDocument").setText(getRelativePath(info.getNewDocumentLocation()))); //$NON-NLS-1$
    }
    if (info.getFormatTemplateLocation() != null) {
      e.addContent(new Element("template").setText(getRelativePath(info.getFormatTemplateLocation()))); //$NON-NLS-1$
    }
    if (info.getTreeTemplateLocation() != null) {
      e.addContent(new Element("tree-template").setText(getRelativePath(info.getTreeTemplateLocation()))); //$NON-NLS-1$
    }

    return e;
  }

  /**
   * Drops the first pos + 1 characters without checking that the argument starts with path, so it
   * assumes every location lies under the parent of path.
   */
  private String getRelativePath(String path) {
    return path.substring(pos + 1);
  }

  /**
   * Returns true when the attribute is missing or cannot be read as a boolean, so a schema appears
   * in the new document dialog unless it is turned off explicitly.
   */
  private boolean getShowInNewDocDialogAttribute(Element schemaElement) {
    boolean showInNewDocDialog = true;
    Attribute schemaTypeAttribute = schemaElement.getAttribute("showInNewDocDialog"); //$NON-NLS-1$
    if (schemaTypeAttribute != null) {
      try {
        showInNewDocDialog = schemaTypeAttribute.getBooleanValue();
      } catch (DataConversionException e) {
        // invalid value: keep the default
      }
    }
    return showInNewDocDialog;
  }

  /**
   * Maps edit, short, no-tag and plain to 0, 1, 2 and 3. Matching is case-sensitive: a missing
   * attribute, PLAIN or any other text gives 1, the short mode.
   */
  private int getViewModeAttribute(Element schemaElement) {
    String viewModeAttribute = schemaElement.getAttributeValue("viewMode"); //$NON-NLS-1$
    if (viewModeAttribute == null) {
      return 1;
    }
    if (viewModeAttribute.equals("plain")) //$NON-NLS-1$
    {
      return 3;

    }
    if (viewModeAttribute.equals("edit")) //$NON-NLS-1$
    {
      return 0;
    }
    if (viewModeAttribute.equals("short")) //$NON-NLS-1$
    {
      return 1;
    }
    if (viewModeAttribute.equals("no-tag")) //$NON-NLS-1$
    {
      return 2;
    }
    return 1;
  }

  /**
   * The main file must exist, otherwise FileReader throws an IOException before any schema is
   * loaded. The local file is optional and is read second, so its entries replace main entries
   * that have the same URI.
   */
  public void loadLocalSchemas() throws IOException, JDOMException {
    loadLocalSchemas(schemasFileName);
    if (new File(localSchemasFileName).exists()) {
      loadLocalSchemas(localSchemasFileName);
    }
  }

  private void loadLocalSchemas(String fileName) throws IOException, JDOMException {
    SAXBuilder builder = new SAXBuilder();
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    // The reader is closed in finally so a failed parse does not leave the file open; such a
    // failure ends the call before any schema of this file is registered.
    BufferedReader reader = new BufferedReader(new FileReader(fileName));
    Document doc;
    try {
      doc = builder.build(reader);
    } finally {
      reader.close();
    }
    Element root = doc.getRootElement();
    // Only direct children named schema are read; any other element is ignored.
    List schemaElementList = root.getChildren("schema"); //$NON-NLS-1$

    // schemas are loaded into the registry one by one
    for (int i = 0; i < schemaElementList.size(); i++) {
      Element schemaElement = (Element) schemaElementList.get(i);

      boolean showInNewDocDialog = getShowInNewDocDialogAttribute(schemaElement);
      int viewMode = getViewModeAttribute(schemaElement);

      int schemaType = schemaType(schemaElement);
      // getChildText gives null for a missing child, so name, description, uri and prefix may be
      // null here, and a null uri then becomes the registry key.
      String name = schemaElement.getChildText("schema-name"); //$NON-NLS-1$
      String schemaDescription = schemaElement.getChildText("schema-description"); //$NON-NLS-1$
      String uri = schemaElement.getChildText("uri"); //$NON-NLS-1$
      String prefix = schemaElement.getChildText("prefix"); //$NON-NLS-1$

      SchemaInfo schemaInfo = new SchemaInfo(name, schemaDescription, uri, prefix);

      schemaInfo.setSchemaType(schemaType);
      schemaInfo.setShowInNewDocDialog(showInNewDocDialog);
      schemaInfo.setViewMode(viewMode);

      String newDocumentLocation = schemaElement.getChildText("newDocument"); //$NON-NLS-1$
      // An empty newDocument or template text is still corrected and stored, whereas an empty
      // tree-template is skipped below.
      newDocumentLocation = (newDocumentLocation == null) ? null : Resources.correctFileName(newDocumentLocation);
      schemaInfo.setNewDocumentLocation(newDocumentLocation);

      String formatTemplateLocation = schemaElement.getChildText("template"); //$NON-NLS-1$
      formatTemplateLocation = (formatTemplateLocation == null) ? null : Resources.correctFileName(formatTemplateLocation);
      schemaInfo.setFormatTemplateLocation(formatTemplateLocation);

      String treeTemplateLocation = schemaElement.getChildText("tree-template"); //$NON-NLS-1$
      if (treeTemplateLocation != null && treeTemplateLocation.length() != 0) {
        treeTemplateLocation = Resources.correctFileName(treeTemplateLocation);

        schemaInfo.setTreeTemplateLocation(treeTemplateLocation);
      }

      String location = schemaElement.getChildText("location"); //$NON-NLS-1$
      String description = schemaElement.getChildText("description"); //$NON-NLS-1$
      String autoinsertion = schemaElement.getChildText("autoinsertion"); //$NON-NLS-1$

      // The schema is parsed only when both location and description are non-empty. Otherwise the
      // SchemaInfo is registered without its locations or node map being set here, and any
      // autoinsertion entry is ignored.
      if (location != null && description != null &&
          location.length() != 0 && description.length() != 0) {
        String schemaLocation = Resources.correctFileName(location);
        String descriptionLocation = Resources.correctFileName(description);

        // An exception from either parser propagates out of the loop, so this schema and every
        // later one in the file stay unregistered.
        Map nodeMap = loadSchema(uri, schemaLocation, descriptionLocation);
        schemaInfo.setSchemaLocation(schemaLocation);
        schemaInfo.setDescriptionLocation(descriptionLocation);
        schemaInfo.setNodeMap(nodeMap);

        if (autoinsertion != null && autoinsertion.length() != 0) {

          // The raw text is kept so convertToXml writes it back unchanged; only the corrected name
          // goes to the parser, which adds autoinsertion data into nodeMap.
          schemaInfo.setAutoinsertioonLocation(autoinsertion);
          String autoinsertionLocation = Resources.correctFileName(autoinsertion);

          AutoinsertionParser.addAutoinsertion(autoinsertionLocation, nodeMap);
        }
      }

      // Entries are added in file order, and the registry's index order follows the first
      // insertion of each URI.
      LocalSchemasRegistry.getInstance().add(schemaInfo);
    }

  }

  /**
   * Builds the node map from the schema file first, because the tag description parser then writes
   * into that same map, which NodeFactory reads by tag name.
   */
  private Map loadSchema(String uri, String schemaLocation, String descriptionLocation) throws IOException, JDOMException {
    LocalSchemaParser parser = new LocalSchemaParser();
    Map nodeMap = parser.parseSchema(schemaLocation, uri);
    LocalTagDesciptionParser.readTagDescriptions(descriptionLocation, uri, nodeMap);
    return nodeMap;
  }

  /**
   * Returns 1 when the type attribute equals format in any letter case, and 0 otherwise, including
   * when the attribute is absent.
   */
  private int schemaType(Element schemaElement) {

    String schemaTypeAttrValue = schemaElement.getAttributeValue("type"); //$NON-NLS-1$
    int schemaType = 0;
    if (schemaTypeAttrValue != null && schemaTypeAttrValue.equalsIgnoreCase("format")) //$NON-NLS-1$
    {
      schemaType = 1;
    }
    return schemaType;
  }

  /**
   * Writes every registry entry, in index order, into the main configuration file, replacing its
   * contents; entries read from the local file end up there too. An IOException is printed and not
   * passed on to the caller.
   */
  public void storeLocalSchemas() {
    Element root = new Element("schemaConfig"); //$NON-NLS-1$

    for (int i = 0; i < LocalSchemasRegistry.getInstance().getSchemaInfoCount(); i++) {

      Element schemaElement = convertToXml(LocalSchemasRegistry.getInstance().getSchemaInfoAt(i));

      root.addContent(schemaElement);
    }

    Document doc = new Document(root);
    try {
      XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
      BufferedWriter writer = new BufferedWriter(new FileWriter(schemasFileName));
      try {
        out.output(doc, writer);
      } finally {
        writer.close();
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

  }
}
