/*
 * Wraps a Query entity for the file browser. It gives a fixed "query" code name, a query icon, the
 * query's name as title and an empty description, and returns the query itself as the source file.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.entity.Query;

import javax.swing.Icon;

public class QueryPresentation implements IFilePresentation {
    private Query query;

    public QueryPresentation(Query query) {
        this.query = query;
    }

    public String getCodeName() {
    	return "query";
    }
    
    public String getDescription() {
		return "";
    }
    
    /**
     * @see IFilePresentation#getTypeUri()
     */
    public String getTypeUri() {
        // Queries carry no type URI, so any call to this method fails with IllegalStateException.
        throw new IllegalStateException();
    }

    /**
     * @see IFilePresentation#getIcon()
     */
    public Icon getIcon() {
        return Images.getIcon("iconQuery");
    }

    /**
     * @see IFilePresentation#getSourceFile()
     */
    public Object getSourceFile() {
        return query;
    }

    /**
     * @see IFilePresentation#getTitle()
     */
    public String getTitle() {
        return query.getName();
    }
}
