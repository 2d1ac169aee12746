/*
 * Holds one search condition as plain mutable state: a schema element id with its path, free text,
 * a from/to date pair, attribute ids mapped to optional free text, and a list of attribute value
 * ranges.
 */
package com.landarel.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.ToStringBuilder;

public class SimpleSearchCondition implements Serializable {

    /**
     * Created lazily on the first addAttributeValue call, so it stays null until then; as a
     * TreeMap it iterates keys in ascending id order.
     */
    private Map attrValuesMap;

    /**
     * Also created lazily, so getAttributeValuesRanges returns null until the first range is
     * added.
     */
    private List attrValuesRanges;

    private Date dateFrom;

    private Date dateTo;

    private Long schemaElementId;

    private List schemaPath;

    private String text;

    public void addAttributeValue(Long possibleAttributeId) {
        // Records the attribute id with no free text, stored as a null value.
        addAttributeValue(possibleAttributeId, null);
    }

    public void addAttributeValue(Long possibleAttributeId, String freeText) {
        if (attrValuesMap == null) {
            attrValuesMap = new TreeMap();
        }

        // Adding an id that is already present replaces its free text, so the map holds one entry
        // per id. A null id throws NullPointerException under TreeMap's natural ordering.
        attrValuesMap.put(possibleAttributeId, freeText);
    }

    public void addAttributeValuesRange(AttributeValuesRange attributesRange) {
        if (attrValuesRanges == null) {
            attrValuesRanges = new ArrayList();
        }

        attrValuesRanges.add(attributesRange);
    }

    /**
     * Returns the field itself, or null if nothing was added, so later additions show through the
     * returned map.
     */
    public Map getAttributeValuesMap() {
        return attrValuesMap;
    }

    public List getAttributeValuesRanges() {
        return attrValuesRanges;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public Long getSchemaElementId() {
        return schemaElementId;
    }

    public List getSchemaPath() {
        return schemaPath;
    }

    public String getText() {
        return text;
    }

    public void setDates(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public void setSchemaElementId(Long id) {
        this.schemaElementId = id;
    }

    /**
     * Sets the schema path; if no schema element id is set yet, the last
     * element of the path is taken as the id.
     */
    public void setSchemaPath(List list) {
        this.schemaPath = list;
        // Call order matters here: if setSchemaElementId ran first, its id is kept; otherwise a
        // path such as [5, 9, 12] sets the id to 12. Elements must be Longs. An empty list throws
        // IndexOutOfBoundsException after the path field has already been assigned.
        if (schemaElementId == null) {
            schemaElementId = (Long) list.get(list.size() - 1);
        }
    }

    public void setText(String string) {
        text = string;
    }

    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        // The output lists the id, path, attribute map, dates and text, but leaves out
        // attrValuesRanges.
        toStringBuilder = toStringBuilder.append("\nschemaElementId", schemaElementId).append(
                "\nschemaPath", schemaPath).append("\nattrValuesMap", attrValuesMap).append(
                "\ndateFrom", dateFrom).append("\ndateTo", dateTo).append("\ntext", text);

        return toStringBuilder.toString();
    }

}
