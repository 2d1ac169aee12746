/*
 * Pairs a Document with two maps keyed by element id, one holding child ids as Long[] and one
 * holding child modification dates as Date[]; each lookup reads its map and casts the stored
 * value.
 */
package com.landarel.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class SavedDocumentInfo implements Serializable{
    static final long serialVersionUID = 9182369097327509149L;

    private Map elementIdToChildrenIdsMap;
    private Map elementIdToChildrenDatesMap;
    private Document document;

    /**
     * The maps are kept by reference, so later changes to them show through the getters.
     */
    public SavedDocumentInfo (Document _document, Map _elementIdToChildrenIdsMap, Map _elementIdToChildrenDatesMap){
        document = _document;
        elementIdToChildrenIdsMap = _elementIdToChildrenIdsMap;
        elementIdToChildrenDatesMap = _elementIdToChildrenDatesMap;
    }

    public Document getDocument(){
        return document;
    }

    /**
     * Returns null when the map has no entry for elementId.
     */
    public Long[] getElementChildrenIds(Long elementId){
        return ((Long[])elementIdToChildrenIdsMap.get(elementId));
    }

    public Date[] getElementChildrenModificationDates (Long elementId){
        return ((Date[])elementIdToChildrenDatesMap.get(elementId));
    }

    public void setDocument (Document _document){
        document = _document;
    }
}
