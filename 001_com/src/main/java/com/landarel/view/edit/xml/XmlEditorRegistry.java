/*
 * Fills an editor registry from an XML file whose root holds editor elements, each naming an
 * entityClass and an editorClass; every pair is loaded by class name and registered, making one
 * editor instance per element. Parse or read errors are only logged, leaving the registry empty.
 */
package com.landarel.view.edit.xml;

import com.landarel.client.util.LogUtils;
import com.landarel.view.edit.EditorRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XmlEditorRegistry extends EditorRegistry {

  private static final String EDITOR_CLASS_ATTRIBUTE = "editorClass";

  private static final String EDITOR_ELEMENT = "editor";

  private static final String ENTITY_CLASS_ATTRIBUTE = "entityClass";

  public XmlEditorRegistry(String resourceName) {
    super();
    try {
      readXml(resourceName);
    } catch (JDOMException ex) {
      LogUtils.log(ex);
    } catch (IOException ex) {
      LogUtils.log(ex);
    }
  }

  protected void readXml(String resourceName) throws JDOMException, IOException {
    final SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document = builder.build(new File(resourceName));
    Element root = document.getRootElement();
    List editorElements = root.getChildren(EDITOR_ELEMENT);
    for (int i = 0; i < editorElements.size(); i++) {
      Element element = (Element) editorElements.get(i);
      try {
        String entityClassName = element.getAttributeValue(ENTITY_CLASS_ATTRIBUTE);
        String editorClassName = element.getAttributeValue(EDITOR_CLASS_ATTRIBUTE);
        // Both names must resolve or the element is skipped; a repeated entityClass replaces the
        // editor registered before it, so the last element wins.
        registerEditor(Class.forName(entityClassName), Class.forName(editorClassName));
      } catch (ClassNotFoundException ex) {
        LogUtils.log(ex);
      }
    }
  }

}
