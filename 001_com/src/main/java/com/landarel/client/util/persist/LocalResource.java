package com.landarel.client.util.persist;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The class is a representation of local resource (for example, images)
 * that was attached to document.
 * <br>
 * Each local resource holds by one or more nodes of the document. But
 * all nodes of this resource should hold the same URL.
 */
public class LocalResource {

    private boolean isOwn;

    /**
     * Gets resouce from collection or creates and returns a new resource.
     *
     */
    public static LocalResource getResource(Collection resources, String resourceUrl) throws MalformedURLException{
        return getResource(resources, resourceUrl, true);
    }
    /**
     * Gets resouce from collection or creates and returns a new resource.
     *
     */

    public static LocalResource getResource(
            Collection resources, String resourceUrl, boolean isOwn)
            throws MalformedURLException {
        for(Iterator it = resources.iterator(); it.hasNext(); ) {
            LocalResource localResource = (LocalResource) it.next();
            String url = localResource.getResourceUrl();

            if(url.equals(resourceUrl)) {
                return localResource;
            }
        }

        LocalResource resource = new LocalResource(resourceUrl, isOwn);
        resources.add(resource);
        return resource;
    }

    /**
     * Returns a list of all nodes that have links to the resource.
     */
    private List nodeLinkList = new ArrayList();
    /**
     * URL of the resource.
     */
    private String resourceUrl;
    
     /**
     * Creates, initializes and returns a new object for tis class.
     */
    public LocalResource(String resourceUrl) {
        this(resourceUrl, true);
    }

    public LocalResource(String resourceUrl, boolean isOwn) {
        this.resourceUrl = resourceUrl;
        this.isOwn = isOwn;
    }

    /**
     * Adds a link to the resource.
    */
    public void addNodeLink(NodeLinkToResource nodeLinkToResource) {
        nodeLinkList.add(nodeLinkToResource);
    }

    public int getLinkNumber(){
        return nodeLinkList.size();
    }

    public NodeLinkToResource getNodeLink(int i){
        return (NodeLinkToResource) nodeLinkList.get(i);
    }
    /**
     * @return a string representing a URL of resource.
     */
    public String getResourceUrl() {
        return resourceUrl;
    }
    /**
     * @return true if resource is own, Otherwise false.
     */
    public boolean isOwn() {
        return isOwn;
    }
    /**
     * Sets the URL of the resource and updates all node links.
     */
    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
        // synchronize all node links
        for(int i=0; i<nodeLinkList.size(); i++) {
            NodeLinkToResource linkToResource = (NodeLinkToResource) nodeLinkList.get(i);
            linkToResource.getNode();
            linkToResource.setAttributeValue(resourceUrl);
        }
    }
}
