/*
 * Search condition on a tag that can also require attribute values, keywords and a list of date
 * operands. Copying clones the attribute map shallowly and deep-clones the date list. equals
 * compares the tag name, attributes, keywords and dates, and leaves out anyAttributes, the tag
 * path and the URI. isNotEmpty decides whether the condition constrains anything at all.
 */
package com.landarel.search;

import com.landarel.util.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

public class OperandCondition extends Operand {


    static final long serialVersionUID = 4322884088062263553L;

    /**
     * Starts true, so a new condition with a tag name counts as having attributes even when the
     * map is empty.
     */
    protected boolean anyAttributes = true;

    protected HashMap attributes;
    protected ArrayList dateOperandList;
    protected String keywords;

    public OperandCondition() {
        attributes = new HashMap();
        dateOperandList = new ArrayList();
    }

    /**
     * This constructor creates no map or list of its own: a null map or list in the source, or a
     * failed deep clone, leaves that field null in the copy.
     */
    public OperandCondition(OperandCondition operand) {
        super(operand);
        if (operand.attributes != null) {
            attributes = (HashMap) operand.attributes.clone();
        }
        this.keywords = operand.keywords;
        this.anyAttributes = operand.anyAttributes;
        if (operand.dateOperandList != null) {
            try {
                this.dateOperandList = (ArrayList) CommonUtilities.deepClone(operand.dateOperandList);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Object clone() {
        return new OperandCondition(this);
    }

    /**
     * Null-safe equality: two nulls match, and a null against a value does not.
     */
    private boolean equal(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        else if (o1 == null) {
            return false;
        }
        else {
            return o1.equals(o2);
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OperandCondition)) {
            return false;
        }
        OperandCondition op = (OperandCondition) obj;

        if (
            equal(this.tagName, op.tagName) &&
            equal(this.attributes, op.attributes) &&
            equal(this.keywords, op.keywords) &&
            equal(this.dateOperandList, op.dateOperandList)
        ) {
            return true;
        }
        else {
            return false;
        }
    }

    public Map getAttributes() {
        return attributes;
    }

    public List getDateList() {
        return dateOperandList;
    }

    public String getKeywords() {
        return keywords;
    }

    public boolean isAnyAttributes() {
        return anyAttributes;
    }

    /**
     * A tag name counts only together with attributes, while keywords or any date operand suffice
     * alone. Example: tag "item" with anyAttributes false, an empty map, no keywords and no dates
     * gives false.
     */
    public boolean isNotEmpty() {
        boolean tagNameNotEmpty = (tagName != null && tagName.length() > 0);
        boolean hasAttributes = (anyAttributes || attributes.size() > 0);
        if ((tagNameNotEmpty && hasAttributes) || 
			(keywords != null && keywords.length() > 0) ||
			(dateOperandList.size() > 0))
		{
            return true;
        }
        return false;
    }


    public void setAnyAttributes(boolean anyAttributes) {
        this.anyAttributes = anyAttributes;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("attributes", attributes)
            .append("keywords", keywords)
            .append("dates", dateOperandList)
        .toString();
    }
}
