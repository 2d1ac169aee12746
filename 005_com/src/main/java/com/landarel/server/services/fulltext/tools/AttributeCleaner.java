/*
 * Flattens an element's attribute values into a text buffer for indexing, each value preceded by a
 * space. One overload reads the entity Element's attribute value set, the other a JDOM element's
 * attributes; a null collection appends nothing.
 */
package com.landarel.server.services.fulltext.tools;

import com.landarel.entity.Attribute;
import com.landarel.entity.Element;
import com.landarel.entity.PossibleAttributeValue;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AttributeCleaner
{
    public static void appendAttributes(Element element,
            StringBuffer tmp)
    {
        Set attrs = element.getAttributesValues();
        if (attrs != null)
        {
            for (Iterator it = attrs.iterator(); it.hasNext(); )
            {
                Attribute av = (Attribute)it.next();
                String value = av.getFreeText();
                PossibleAttributeValue possibleAttributeValue =
                		av.getPossibleAttributeValue();
                // When the attribute refers to a possible value whose isFree is FALSE, that
                // value's text replaces the free text; a null isFree counts as free.
                if (possibleAttributeValue != null && 
                		Boolean.FALSE.equals(possibleAttributeValue.getIsFree()))
                    value = av.getPossibleAttributeValue().getText();
                tmp.append(" ");
                tmp.append(value);
            }
        }
    }
    public static void appendAttributes(org.jdom.Element element,
            StringBuffer tmp)
    {
        List attrs = element.getAttributes();
        if (attrs != null)
        {
            for (Iterator i = attrs.iterator(); i.hasNext(); )
            {
                org.jdom.Attribute av = (org.jdom.Attribute)i.next();
                String value = av.getValue();
                tmp.append(" ");
                tmp.append(value);
            }
        }
    }
    protected AttributeCleaner()
    {
    }
}
