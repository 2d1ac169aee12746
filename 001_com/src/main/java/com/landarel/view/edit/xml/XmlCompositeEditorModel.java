/*
 * Builds a composite editor model from an XML file: each page element under the root becomes one
 * page, titled by its descriptionKey attribute and holding the editors the given registry returns
 * for the entityClass attribute of its editor children. Parse and read errors are only logged,
 * leaving a model with no pages.
 */
package com.landarel.view.edit.xml;

import com.landarel.client.util.LogUtils;
import com.landarel.view.edit.DefaultCompositeEditorModel;
import com.landarel.view.edit.EditorRegistry;
import com.landarel.view.edit.IEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XmlCompositeEditorModel extends DefaultCompositeEditorModel {

  private static final String DESCRIPTION_KEY_ATTRIBUTE = "descriptionKey";
  private static final String EDITOR_ELEMENT = "editor";
  private static final String ENTITY_CLASS_ATTRIBUTE = "entityClass";
  private static final String PAGE_ELEMENT = "page";
  private EditorRegistry editorRegistry;

  public XmlCompositeEditorModel(String resourceName, EditorRegistry editorRegistry) {
    // Set before readXml because readEditorList looks editors up in it.
    this.editorRegistry = editorRegistry;
    try {
      readXml(resourceName);
    } catch (JDOMException ex) {
      LogUtils.log(ex);
    } catch (IOException ex) {
      LogUtils.log(ex);
    }
  }

  protected void readEditorList(List editorElements, List editorList) {
    for (int i = 0; i < editorElements.size(); i++) {
      Element element = (Element) editorElements.get(i);
      String entityClassName = element.getAttributeValue(XmlCompositeEditorModel.ENTITY_CLASS_ATTRIBUTE);
      try {
        Class entityClass = Class.forName(entityClassName);
        // The registry returns one shared instance per entity class, so two editor elements naming
        // the same class share one editor, which the later element initializes again.
        IEditor editor = editorRegistry.getEditor(entityClass);
        editor.initialize(entityClass);
        String editorDescriptionKey = element.getAttributeValue(DESCRIPTION_KEY_ATTRIBUTE, "");
        // An absent or empty descriptionKey leaves the editor's current key unchanged.
        if (editorDescriptionKey.length() > 0) {
          editor.setDescriptionKey(editorDescriptionKey);
        }
        editorList.add(editor);
      } catch (ClassNotFoundException ex) {
        LogUtils.log(ex);
      } catch (IllegalArgumentException ex) {
        LogUtils.log(ex);
      }
    }
  }

  protected void readPage(Element pageElement) {
    String pageTitle = pageElement.getAttributeValue(DESCRIPTION_KEY_ATTRIBUTE);
    List editorElements = pageElement.getChildren(EDITOR_ELEMENT);

    List editorList = new ArrayList(editorElements.size());
    readEditorList(editorElements, editorList);
    registerPage(pageTitle, (IEditor[]) editorList.toArray(new IEditor[editorList.size()]));
  }

  protected void readXml(String resourceName) throws JDOMException, IOException {
    final SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document document = builder.build(new File(resourceName));
    Element root = document.getRootElement();

    List pageElements = root.getChildren(PAGE_ELEMENT);
    for (int i = 0; i < pageElements.size(); i++) {
      readPage((Element) pageElements.get(i));
    }
  }

}
