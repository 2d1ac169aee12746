package com.landarel.client.util;

import com.landarel.search.SearchRequest;

import java.awt.Window;

/**
 * Holds a search request together with the file or query it was loaded from
 * or saved to.
 */
public interface ISearchRequestContainer {
    Object getSearchRequestContainer();

    SearchRequest getSearchRequest();

    Window getOwner();

    void setSearchRequestContainer(Object container);
}
