package com.landarel.client.util;

import com.landarel.entity.Document;
import com.landarel.entity.Query;

/**
 * Item in the recent list. It contains name and type of an item that has
 * recently been accessed.
 * 
 * 
 */
public class RecentListItem {

    public static RecentListItem createDocumentItem(Document doc, String path) {
        String name = (path == null) ? doc.getName() : path;
        return new RecentListItem(DOCUMENT_TYPE, name, doc.getId());
    }

    public static RecentListItem createElementItem(Long elementId, String path) {
        return new RecentListItem(ELEMENT_TYPE, path, elementId);
    }

    public static RecentListItem createFileItem(String fileName) {
        return new RecentListItem(FILE_TYPE, fileName);
    }

    public static RecentListItem createQueryItem(Query query, String path) {
        String name = (path == null) ? query.getName() : path;
        return new RecentListItem(QUERY_TYPE, name, query.getId());
    }

    public static final String DOCUMENT_TYPE = "doc";
    public static final String ELEMENT_TYPE = "tag";
    public static final String FILE_TYPE = "file";
    public static final String QUERY_TYPE = "query";
    private Long id;

    private String name;

    private String type;

    public RecentListItem(String type, String name) {
        this(type, name, null);
    }

    public RecentListItem(String type, String name, Long id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }

    /**
     * just checks to see if type and name are equal
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecentListItem)) {
            return false;
        }
        RecentListItem item = (RecentListItem) o;
        if (type.equals(item.type) && name.equals(item.name)) {
            return true;
        }
        return false;
    }

    /**
     * hash based on type and name, consistent with equals
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int result = (type == null) ? 0 : type.hashCode();
        return 31 * result + ((name == null) ? 0 : name.hashCode());
    }

    /**
     * @return Returns the id.
     */
    public Long getId() {
        return id;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * visible name
     */
    public String toString() {
        return name;
    }

}
