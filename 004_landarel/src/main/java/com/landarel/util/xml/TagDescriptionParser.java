/*
 * Reads a tag-description XML file with JDOM and passes one description per tag to a subclass. The
 * schema elements are filtered by namespace URI, and each tag's tagType and viewType strings are
 * turned into integer codes through two static lookup tables, falling back to defaults. A tag
 * named "*" is expanded to every key of the elementMap that the subclass supplies at construction.
 * Subclasses implement the per-tag setTagDescription and may override getReader to change where
 * the file is read from.
 */
package com.landarel.util.xml;

import com.landarel.util.Constants;
import com.landarel.util.ViewType;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public abstract class TagDescriptionParser {
  /**
   * Lookup tables filled once in the static initializer and shared by every parser.
   */
  private static Map tagTypeMap = new HashMap();
  
  private static Map viewTypeMap;
  
  private static void readSchemasElements(Element rootElement, String uri, TagDescriptionParser parser) {
    // Only children in the namespace whose URI is literally "tagDescription" are read.
    List schemaChildren = rootElement.getChildren("schema", Namespace.getNamespace("tagDescription"));
    for (int i = 0; i < schemaChildren.size(); i++) {
      Element schemaElement = (Element) schemaChildren.get(i);
      String namespaceURI = schemaElement.getAttributeValue("namespaceURI");
      // A null uri reads every schema; otherwise a schema is read only when its namespaceURI
      // equals uri, so a schema without that attribute is skipped.
      if (uri == null || uri.equals(namespaceURI)) {
        readTagElements(schemaElement, parser);
      }
    }
  }
  
  public static void readTagDescriptions(String fileName, String uri, TagDescriptionParser parser) throws IOException, JDOMException {
    SAXBuilder builder = new SAXBuilder();
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // The file is opened through the overridable getReader, which by default reads a file path
    // with FileReader.
    Document doc = builder.build(new BufferedReader(parser.getReader(fileName)));
    Element rootElement = doc.getRootElement();
    readSchemasElements(rootElement, uri, parser);
  }
  
  private static void readTagElements(Element schemaElement, TagDescriptionParser parser) {
    List children = schemaElement.getChildren("tag", Namespace.getNamespace("tagDescription"));
    for (int j = 0; j < children.size(); j++) {
      Element element = (Element) children.get(j);
      String tagName = element.getAttributeValue("name");
      // A missing tagType means "semantic" and a missing viewType means "paragraph".
      String tagTypeStr = element.getAttributeValue("tagType", "semantic");
      String viewTypeStr = element.getAttributeValue("viewType", "paragraph");
      String style = element.getChildText("style");
      Integer tagType = (Integer)tagTypeMap.get(tagTypeStr);
      // An unrecognized tagType string falls back to SEMANTIC_TAG.
      if (tagType == null) {
        tagType = new Integer(Constants.SEMANTIC_TAG); 
      }
      Integer viewType = (Integer)viewTypeMap.get(viewTypeStr);
      // An unrecognized string falls back to INLINE rather than to the paragraph default: an
      // absent viewType gives PARAGRAPH, while viewType="grid" gives INLINE.
      if (viewType == null) {
        viewType = new Integer(ViewType.INLINE);
      }
      // "*" applies the description to every tag name already known in elementMap.
      if (tagName.equals("*")) {
        parser.setTagDescription(tagType, viewType, style);
      } else {
        parser.setTagDescription(tagName, tagType, viewType, style);
      }
    }
  }
  
  static {
    tagTypeMap.put("semantic", new Integer(Constants.SEMANTIC_TAG));
    tagTypeMap.put("format", new Integer(Constants.FORMAT_TAG));

    viewTypeMap = new HashMap();
    viewTypeMap.put("paragraph", new Integer(ViewType.PARAGRAPH));
    viewTypeMap.put("block", new Integer(ViewType.BLOCK));
    viewTypeMap.put("inline", new Integer(ViewType.INLINE));
    viewTypeMap.put("unorderedList", new Integer(10));
    viewTypeMap.put("orderedList", new Integer(12));
    viewTypeMap.put("listElement", new Integer(11));
    viewTypeMap.put("image", new Integer(20));
    viewTypeMap.put("table", new Integer(30));
    viewTypeMap.put("tableRow", new Integer(31));
    viewTypeMap.put("tableCell", new Integer(32));
  }

  /**
   * Its keys are tag names, which are cast to String when the wildcard is expanded; the values are
   * not read here.
   */
  protected Map elementMap; 
  
  protected TagDescriptionParser(Map elementMap) {
    this.elementMap = elementMap;
  }
  
  protected Reader getReader(String fileName) throws IOException {
    return new FileReader(fileName);
  }
  
  protected void setTagDescription(Integer tagType, Integer viewType, String style) {
    // Tags are handled in file order, so a named tag that follows "*" calls setTagDescription
    // again for its own name after the wildcard has been applied.
    for (Iterator i = elementMap.keySet().iterator(); i.hasNext(); ) {
      String name = (String)i.next();
      setTagDescription(name, tagType, viewType, style);
    }
  }
  
  protected abstract void setTagDescription(String tagName, Integer tagType, Integer viewType, String style);  
}
