/*
 * Walks an XML Schema as SAX events in one of two modes, chosen by the addChildren flag, and
 * passes what it finds to abstract factory methods that subclasses implement. With addChildren
 * false, each element tag that has a name only triggers createElement. With addChildren true,
 * element and attribute tags are pushed onto stacks as start tags arrive and popped by the
 * matching end tags. The top of the element stack is the parent for the next child or attribute,
 * and the top of the attribute stack receives enumeration values. The flag must be set before
 * parsing, because it decides both which start tags build objects and whether end tags pop
 * anything.
 */
package com.landarel.util.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SchemaHandler extends DefaultHandler {
  private static final String ABSTRACT_ATTRIBUTE = "abstract";
  private static final String ATTRIBUTE_TAG = "attribute";
  private static final String DEFAULT_ATTRIBUTE = "default";
  private static final String ELEMENT_TAG = "element";
  private static final String ENUMERATION_TAG = "enumeration";
  private static final String MAX_OCCURS_ATTRIBUTE ="maxOccurs";
  private static final String MIN_OCCURS_ATTRIBUTE ="minOccurs";
  private static final String NAME_ATTRIBUTE ="name";
  private static final String REF_ATTRIBUTE = "ref";
  private static final String REQUIRED_VALUE = "required";
  private static final String TYPE_ATTRIBUTE = "type";
  private static final String USE_ATTRIBUTE = "use";
  private static final String VALUE_ATTRIBUTE = "value";

  /**
   * False builds one object per named element through createElement; true builds the nested
   * element and attribute structure.
   */
  private boolean addChildren = false;
  /**
   * Holds the objects returned by addAttribute; only the most recent one gets enumeration values.
   */
  private Stack attributeStack = new Stack();
  /**
   * Holds the objects returned by addChild, outermost at the bottom.
   */
  private Stack elementStack = new Stack();

  protected void addAtribute(String name, String type, boolean required, String defaultValue) {
    // An attribute seen while no element is open is dropped and not pushed.
    if (!elementStack.empty()) {
      Object parentSchema = elementStack.peek();
      Object attrSchema = addAttribute(name, type, required, defaultValue, parentSchema);
      attributeStack.push(attrSchema);
    }
  }

  protected abstract void addAtributeValue(Object attributeSchema, String value);

  protected void addAtributeValue(String value) {
    // Enumeration values outside any open attribute are ignored.
    if (!attributeStack.empty()) {
      Object attrSchema = attributeStack.peek();
      addAtributeValue(attrSchema, value);
    }
  }

  protected abstract Object addAttribute(String name, String type, boolean required, String defaultValue, Object parentSchema);

  protected void addChild(String elementName, int minOccurs, int maxOccurs) {
    Object parentSchema = null;
    // With no open element the parent passed on is null, so the new child is created at the root.
    if (!elementStack.empty()) {
      parentSchema = elementStack.peek();
    }
    Object currentElement = addChild(elementName, parentSchema, minOccurs, maxOccurs);
    // Pushed so that tags nested inside this element attach to it until its end tag pops it.
    elementStack.push(currentElement);
  }

  protected abstract Object addChild(String elementName, Object parentSchema, int minOccurs, int maxOccurs);

  protected void attributeFinished() {
    if (!attributeStack.empty()) {
      Object attrSchema = attributeStack.peek();
      // Called before the pop, so a subclass check sees the attribute with every enumeration value
      // already added.
      checkAttribute(attrSchema);
      attributeStack.pop();
    }
  }

  /**
   * Empty hook that subclasses may override to validate a finished attribute.
   */
  protected void checkAttribute(Object attrSchema) {

  }

  /**
   * This is called when entering an element in XML schema with
   * .name and .abstract attributes
   * @param name
   * @param isAbstract
   */
  protected abstract void createElement(String name, boolean isAbstract);

  protected void elementFinished() {
    // Guards against an end tag with no matching pushed element.
    if (!elementStack.empty()) {
      elementStack.pop();
    }
	}
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	  // End tags pop only in addChildren mode, because startElement pushes nothing in the other
	  // mode.
	  if (localName.equals(ELEMENT_TAG) && addChildren) {
	    elementFinished();
    }
	  else if (localName.equals(ATTRIBUTE_TAG) && addChildren) {
	    attributeFinished();
  }
  }

	public boolean isAddChildren() {
    return addChildren;
  }

	public void setAddChildren(boolean addChildren) {
    this.addChildren = addChildren;
  }

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (!addChildren) {
  		if (localName.equals("element")) {
        String name = attributes.getValue(NAME_ATTRIBUTE);
        String abstractValue = attributes.getValue(ABSTRACT_ATTRIBUTE);
        // Anything but the exact value "false" counts as abstract: a missing attribute or "true"
        // gives true, and only abstract="false" gives false.
        boolean isAbtract = (abstractValue == null || !abstractValue.equals("false"));
        if (name != null) {
          createElement(name, isAbtract);
        }
      }
    }
    else {
      if (localName.equals(ELEMENT_TAG)) {
        String name = attributes.getValue(NAME_ATTRIBUTE);
        // An element that references a global declaration has no name, so it is added under its
        // ref value.
        String elementName = name != null ? name : attributes.getValue(REF_ATTRIBUTE);
        int maxOccurs;
        try {
          String maxOccursStr = attributes.getValue(MAX_OCCURS_ATTRIBUTE);
          // Integer.parseInt throws NumberFormatException for null and for "unbounded", so a
          // missing maxOccurs and maxOccurs="unbounded" both become -1.
          maxOccurs = Integer.parseInt(maxOccursStr);
        }
        catch (NumberFormatException e) {
          maxOccurs = -1;
        }
        int minOccurs;
        try {
          String minOccursStr = attributes.getValue(MIN_OCCURS_ATTRIBUTE);
          // A missing minOccurs also becomes -1, not the XML Schema default of 1.
          minOccurs = Integer.parseInt(minOccursStr);
        }
        catch (NumberFormatException e) {
          minOccurs = -1;
        }
        addChild(elementName, minOccurs, maxOccurs);
      }
      else if(localName.equals(ATTRIBUTE_TAG)) {
        String name = attributes.getValue(NAME_ATTRIBUTE);
        String type = attributes.getValue(TYPE_ATTRIBUTE);
        String use = attributes.getValue(USE_ATTRIBUTE);
        String defaultValue = attributes.getValue(DEFAULT_ATTRIBUTE);
        // Calling equals on the constant keeps a missing use attribute from failing; it counts as
        // not required.
        boolean isRequired = REQUIRED_VALUE.equals(use);
        addAtribute(name, type, isRequired, defaultValue);
      }
      else if(localName.equals(ENUMERATION_TAG)) {
        String value = attributes.getValue(VALUE_ATTRIBUTE);
        addAtributeValue(value);
      }
    }
  }
}
