/*
 * Adapts one JDOM element to the template flow context. Raw attribute values come straight from
 * the element. Every schema question first finds the element's schema in SchemaCache by namespace
 * URI, then finds the schema element by local name. Nothing is cached, so each call repeats both
 * lookups. When a lookup fails with EntityNotFoundException, the stack trace is printed and a
 * fallback is returned (an empty iterator, "<unknown>", 0, false or the raw value), so rendering
 * carries on.
 */
package com.landarel.web.templates;

import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.util.CommonUtilities;
import com.landarel.util.templates.FlowContext;
import com.landarel.web.Config;
import com.landarel.web.SchemaCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jdom.Element;

/**
 * Contains a context operating in server way with current template processing.
 * Attribute names, display names and values are resolved through the schema
 * of the processed JDOM element.
 */
public class ServerFlowContext extends FlowContext {

  /**
   * The attribute type whose values getTranslatedValue turns into localized dates.
   */
  private static final String DATE_TYPE_NAME = "xs:date";

  private Element element;

  /**
   * Creates flow context to process method call
   *
   * @param element; data block in the scope of which templates will operate;
   * @param isNodeUsed defines whether will process template's node element or not
   * @param ignoreHtml passed to the base flow context
   */
  public ServerFlowContext(Element element, boolean isNodeUsed, boolean ignoreHtml) {
    super(isNodeUsed, ignoreHtml);
    this.element = element;
  }

  public Iterator getAttributeNames() {
    try {
      Set attributes = getSchemaElement().getAttributes();
      List attributeNameList = new ArrayList();
      Iterator i = attributes.iterator();
      while (i.hasNext()) {
        SchemaAttribute attribute = (SchemaAttribute) i.next();
        // Collects code names, not display names. getAttributeTranslatedName maps them to display
        // names on demand.
        attributeNameList.add(attribute.getCodeName());
      }
      return attributeNameList.iterator();
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return new ArrayList().iterator();
    }
  }

  public String getAttributeTranslatedName(String attrName) {
    try {
      return getSchemaElement().getAttributeByCodeName(attrName).getDisplayName();
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return "<unknown>";
    }
  }

  public String getAttributeValue(String attrName) {
    // Read from the element itself, not the schema, so attributes the schema does not declare can
    // still be read. JDOM returns null when the attribute is absent.
    return element.getAttributeValue(attrName);
  }

  public int getNodeSchemaAttributeCount() {
    try {
      // Resolves the schema element twice: once for the null check and once for the size. A
      // missing attribute set counts as 0.
      return (getSchemaElement().getAttributes() == null) ? 0 : getSchemaElement().getAttributes().size();
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return 0;
    }
  }

  public String getNodeTranslatedName() {
    try {
      return getSchemaElement().getDisplayName();
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return "<unknown>";
    }
  }

  /**
   * Shared lookup used by every schema-based method. The callers handle EntityNotFoundException
   * with their fallback values.
   */
  private SchemaElement getSchemaElement() throws EntityNotFoundException {
    Schema schema = SchemaCache.getInstance().getSchema(element.getNamespaceURI());
    return schema.getElementByCodeName(element.getName());
  }

  /**
   * Retrieves tag locale
   * @return current tag locale
   */
  public Locale getTagLocale() {
    return Config.getTagLocale();
  }

  public String getTranslatedValue(String attrName, String attrValue, boolean shortValue) {
    try {
      // Only attributes declared with type "xs:date" are localized, using the interface locale.
      // Any other type returns the value unchanged.
      if (!DATE_TYPE_NAME.equals(getSchemaElement().getAttributeByCodeName(attrName).getType())) {
        return attrValue;
      }

      return CommonUtilities.getLocalizedDate(attrValue, Config.getInterfaceLocale());
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return attrValue;
    }
  }

  public boolean hasNodeSchemaAttribute(String attrName) {
    try {
      return getSchemaElement().hasAttributeWithCodeName(attrName);
    } catch (EntityNotFoundException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  protected boolean isAttributeValueEmpty(String attrValue) {
    // Only null or zero length counts as empty, so a value of spaces is treated as present.
    return (attrValue == null) || (attrValue.length() == 0);
  }

  protected boolean isAttributeValueValid(String attrName, String attrValue) {
    // Every attribute value is accepted as valid.
    return true;
  }

}
