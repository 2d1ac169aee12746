/*
 * Reads "templates.xml" from the class path and registers what it declares. Each root child is
 * dispatched by name: "format-schema" URIs go to TemplatesHTMLGenerator, "schema" elements go to
 * the builder's content and structure template maps, and "default" sets the builder's default
 * template location. Call config before the builder's maps are used.
 * ServerTemplateTransformerBuilder does this on demand through isInitialized.
 */
package com.landarel.web.templates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TemplatesConfigurator {
  private static final String DEFAULT_ELEMENT = "default";
  private static final String FORMAT_SCHEMA_ELEMENT = "format-schema";
  /**
   * True only after a complete, successful config call.
   */
  private static boolean initialized = false;
  private static final String SCHEMA_ELEMENT = "schema";
  private static final String STRUCTURE_TEMPATE_ATTR = "structure-template";
  private static final String TEMPATE_ATTR = "template";
  private static final String TEMPLATES_FILE_NAME = "templates.xml";
  private static final String URI_ATTR = "uri";

  public static boolean isInitialized() {
    return initialized;
  }

  public void config() throws IOException, JDOMException {
    InputStream stream = getClass().getClassLoader().getResourceAsStream(TEMPLATES_FILE_NAME);
    try {
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The reader uses the platform default charset, because no charset is passed.
      Document doc = builder.build(new BufferedReader(new InputStreamReader(stream)));
      parseRootElement(doc.getRootElement());
      // Set last, so a parse failure leaves the flag false and the next builder call retries.
      initialized = true;
    } finally {
      if (stream != null) {
        stream.close();
      }
    }
  }

  private void handleDefaultElement(Element element) {
    String template = element.getAttributeValue(TEMPATE_ATTR, "");
    // A missing or empty attribute leaves any earlier default location in place.
    if (template.length() > 0) {
      ServerTemplateTransformerBuilder.setDefaultTemplateLocation(template);
    }
  }

  private void handleFormatSchemaElement(Element element) {
    // The "uri" value is passed on as is, so a missing attribute passes null.
    TemplatesHTMLGenerator.addFormatSchemaUri(element.getAttributeValue(URI_ATTR));
  }

  private void handleTemplateElement(Element element) {
    String uri = element.getAttributeValue(URI_ATTR, "");
    String template = element.getAttributeValue(TEMPATE_ATTR, "");
    String structureTempate = element.getAttributeValue(STRUCTURE_TEMPATE_ATTR, "");
    // A "schema" element may register a content template, a structure template or both, and each
    // needs a non-empty uri. A later element with the same uri overwrites the earlier path.
    if ((uri.length() > 0) && (template.length() > 0)) {
      ServerTemplateTransformerBuilder.addTemplateLocation(uri, template);
    }

    if ((uri.length() > 0) && (structureTempate.length() > 0)) {
      ServerTemplateTransformerBuilder.addStructureTemplateLocation(uri, structureTempate);
    }
  }

  private void parseRootElement(Element rootElement) {
    List elementList = rootElement.getChildren();
    for (int i = 0; i < elementList.size(); i++) {
      Element element = (Element) elementList.get(i);
      String elementName = element.getName();
      // Children are handled in document order, and children with any other name are ignored.
      if (elementName.equals(FORMAT_SCHEMA_ELEMENT)) {
        handleFormatSchemaElement(element);
      } else if (elementName.equals(SCHEMA_ELEMENT)) {
        handleTemplateElement(element);
      } else if (elementName.equals(DEFAULT_ELEMENT)) {
        handleDefaultElement(element);
      }
    }
  }
}
