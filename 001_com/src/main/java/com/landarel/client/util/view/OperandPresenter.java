package com.landarel.client.util.view;

import com.landarel.client.util.Inter;
import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.NodeSchema;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.DateOperand;
import com.landarel.search.OperandCondition;
import com.landarel.search.RangeDateOperand;

import java.util.Iterator;
import java.util.List;

public class OperandPresenter {
    /**
     * This array is used to get titles of dates operands.
     */
    private static final String[] DATE_TYPE_TITLES = new String[] {
        "dateOperand.date",
        "dateOperand.today",
        "dateOperand.daysAgo",
        "dateOperand.weeksAgo",
        "dateOperand.monthsAgo"
    };

    /**
     * Returns a string representation that corresponds to the given date.
     *
     * @param operand the operand that is to be represented by the string.
     * @return string representation that corresponds to the given operand.
     * @see #toString(RangeDateOperand)
     * @see #toString(DateOperand)
     */
    public static String dateToString(Object operand) {
        if (operand instanceof DateOperand) {
            return toString((DateOperand) operand);
        } else if (operand instanceof RangeDateOperand) {
            return toString((RangeDateOperand) operand);
        }

        return "";
    }
    /**
     * Returns title of date type
     *
     * @param dateType index of date type
     * @return title of date type.
     */
    public static String getDateTypeTitle(int dateType) {
        return Inter.get(DATE_TYPE_TITLES[dateType]);
    }

    private static NodeSchema getNodeSchema(OperandCondition operand) {
        return NodeFactory.getNodeSchema(operand.getTagName(), operand.getUri());
    }

    public static String toHtmlString(AdvancedOperand operand) {
        String result = operand.getTagName() + " " + operand.getTagPath().toString();
        List operandList = operand.getOperandList();
        for (int i = 0; i < operandList.size(); i++) {
            result = result + "<BR>";
            result = result + Inter.get("file.description.condition") + (i + 1) + ": " + toHtmlString((OperandCondition) operandList.get(i));
        }
        return result;
    }

    /**
     * Convert this <code>OperandCondition</code> to a presentation <code>String</code>.
     *
     * @return a <code>String</code> showing this object's state.
     */
    public static String toHtmlString(OperandCondition operand) {
        StringBuffer str = new StringBuffer();
        boolean isNotFirst = false;

        str.append("<html>");
        /*
         * If the operand has the tag name, then we make a presentation of its tag name and attributes.
         */
        if (operand.getTagName() != null && operand.getTagName().length() > 0) {
            str.append("<font color=\"blue\"><b>Tag:</b></font> ");            

            // Get a corresponding NodeSchema
            NodeSchema nodeSchema = getNodeSchema(operand);

            // Append the node name to the presentation
            str.append(nodeSchema.getTranslatedName());

            isNotFirst = true;

            // If the operand has attributes conditions, then we presents them. 
            if (operand.getAttributes().size() > 0) {
                str.append("; ");
                str.append("<font color=\"blue\"><b>Attributes:</b></font> ");

                boolean isNotFirstAttribute = false;
                // Iterate through the list of all needed attributes.
                for (Iterator it = operand.getAttributes().keySet().iterator(); it.hasNext();) {
                    String name = (String)it.next();

                    // Get a corresponding AttributeSchema
                    AttributeSchema attrSchema = nodeSchema.getAttribute(name);

                    // Append the attribute name and it's value.
                    if (isNotFirstAttribute) {
                        str.append(", ");
                    }
                    
                    str.append(attrSchema.getTranslatedName());
                    str.append("=<i>");
                    
                    Object attr = operand.getAttributes().get(name);
                    String presentation;
                    if (attr instanceof DateOperand || attr instanceof RangeDateOperand) {
                        presentation = dateToString(attr);
                    } else {
                        presentation = attrSchema.getTranslatedValue(attr.toString(), true);
                    }

                    str.append(presentation);
                    str.append("</i>");
                    isNotFirstAttribute = true;
                }
            }
        }

        // Present keywords, if they are.
        if (operand.getKeywords() != null && operand.getKeywords().length() > 0) {
            if (isNotFirst) {
                str.append("; ");
            }

            str.append("<font color=\"blue\"><b>Keywords:</b></font> ");
            str.append(operand.getKeywords());

            isNotFirst = true;
        }

        if (operand.getDateList().size() > 0) {
            if (isNotFirst) {
                str.append("; ");
            }

            str.append("<font color=\"blue\"><b>Dates:</b></font> ");
            for (int i = 0; i < operand.getDateList().size(); i++) {
                Object dateOperand = operand.getDateList().get(i);
                if (i != 0) {
                    str.append(", ");
                }
                str.append(dateToString(dateOperand));
            }

            isNotFirst = true;
        }

        return str.toString();
    }

    /**
     * Returns a string representation that corresponds to the given date.
     *
     * @param operand operand that is tob e represented by the string.
     * @return string representation that corresponds to the given operand.
     * @see #toString(RangeDateOperand)
     */
    private static String toString(DateOperand operand) {
        int type = operand.getDateType();
        System.out.println(">> " + type);
        if (type == DateOperand.TODAY) {
            return getDateTypeTitle(type);
        } else if (type == DateOperand.EXACT_DATE) {
            return Inter.getDateFormatter().formatLocalized(operand.getDate());
        } else {
            System.out.println("!!! ");
            return operand.getPeriodsNumber() + " " + getDateTypeTitle(type);
        }
    }

    /**
     * Returns a string representation that corresponds to the given date.
     *
     * @param operand operand that is tob e represented by the string.
     * @return string representation that corresponds to the given operand.
     * @see #toString(DateOperand)
     */
    private static String toString(RangeDateOperand operand) {
        return toString(operand.getFromDate()) + " - " + toString(operand.getToDate());
    }
}
