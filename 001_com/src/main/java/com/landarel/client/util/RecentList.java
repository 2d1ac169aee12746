/*
 * Keeps a most-recently-used list of RecentListItem entries, persisted as an XML file of Item
 * elements with type, name and optional id attributes. The singleton loads the file once, when it
 * is first requested and only if the file exists. Each public change (addAndStore, removeAndStore,
 * clearAndStore) updates the in-memory list and then rewrites the whole file, except when the
 * ipad.test system property is set. Items count as the same entry when their type and name are
 * equal, whatever their id.
 */
package com.landarel.client.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * List of recent items of different types. Modeled as MRU list.
 * 
 * 
 */
public class RecentList {

    private static final int DEFAULT_MAX_SIZE = 10;
    /**
     * Resolved once when the class is initialized; load and store both use this path.
     */
    private static File file = new File(Resources.getFileName(Resources.RECENT_FILES));
    private static final String ID_ATTR = "id";
    private static RecentList Instance;

    private static final String ITEM_ELEMENT = "Item";
    private static final String NAME_ATTR = "name";
    private static final String ROOT_ELEMENT = "RecentItems";
    private static final String TYPE_ATTR = "type";

    /**
     * @return Returns the Instance.
     */
    public static RecentList getInstance() {
        if (Instance == null) {
            Instance = new RecentList();
        }
        return Instance;
    }

    private ArrayList list = new ArrayList();
    private int maxSize = DEFAULT_MAX_SIZE;

    private RecentList() {
        if (file.exists()) {
            load();
        }
    }

    private void add(RecentListItem item) {
        if (item == null) {
            return;
        }
        // Removing an equal item first moves a re-added entry to the front instead of duplicating
        // it.
        remove(item);
        list.add(0, item);
        // At most one item is dropped per add. With maxSize 10 and ten entries, a new item makes
        // eleven and the oldest is removed. Lowering maxSize does not shrink the list until later
        // adds, which remove one entry each.
        if (list.size() > maxSize) {
            list.remove(list.size() - 1);
        }
    }

    public void addAndStore(RecentListItem item) {
        add(item);
        store();
    }

    public void clearAndStore() {
        list.clear();
        store();
    }

    public RecentListItem get(int index) {
        return (RecentListItem) list.get(index);
    }

    public RecentListItem getItemById(String type, Long id) {
        for (int i = 0; i < list.size(); i++) {
            RecentListItem item = (RecentListItem) list.get(i);
            // The id argument must be non-null; items without an id never match.
            if (id.equals(item.getId()) && type.equals(item.getType())) {
                return item;
            }
        }

        return null;
    }

    public RecentListItem getItemByName(String name) {
        for (int i = 0; i < list.size(); i++) {
            // Returns the first match by name, regardless of type.
            if (((RecentListItem) list.get(i)).getName().equals(name)) {
                return (RecentListItem) list.get(i);
            }
        }
        return null;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getSize() {
        return list.size();
    }

    private void load() {
        try {
            // don't resolve external entities
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            FileReader reader = new FileReader(file);
            List items;
            try {
                // Every child of the root is read as an item, whatever its element name.
                items = builder.build(reader).getRootElement().getChildren();
            }
            finally {
                reader.close();
            }
            for (int i = 0; i < items.size(); i++) {
                Element element = (Element) items.get(i);
                String type = element.getAttributeValue(TYPE_ATTR);
                String name = element.getAttributeValue(NAME_ATTR);
                // A missing id attribute gives null, which produces an item without an id.
                String id = element.getAttributeValue(ID_ATTR, (String) null);
                RecentListItem anItem;
                if (id == null) {
                    anItem = new RecentListItem(type, name);
                }
                else {
                    anItem = new RecentListItem(type, name, Long.valueOf(id));
                }
                list.add(anItem);
            }
        }
        catch (Exception e) {
            // Any failure, including a non-numeric id, is logged, and the items added before it
            // are kept.
            LogUtils.getLogger().error("Reading recent file", e);
        }
    }

    private void remove(RecentListItem item) {
        int index = list.indexOf(item);
        if (index >= 0) {
            list.remove(index);
        }
    }

    public void removeAndStore(RecentListItem item) {
        remove(item);
        store();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    private void store() {
        // Under tests the file is left untouched, though the in-memory list still changes.
        if (System.getProperty("ipad.test") != null) {
            return;
        }
        Element root = new Element(ROOT_ELEMENT);
        Document doc = new Document(root);
        for (int i = 0; i < list.size(); i++) {
            Element element = new Element(ITEM_ELEMENT);
            RecentListItem item = get(i);
            if (item.getId() != null) {
                element.setAttribute(ID_ATTR, item.getId().toString());
            }
            element.setAttribute(TYPE_ATTR, item.getType());
            element.setAttribute(NAME_ATTR, item.getName());
            root.addContent(element);
        }
        try {
            FileWriter writer = new FileWriter(file);
            try {
                new XMLOutputter(Format.getPrettyFormat()).output(doc, writer);
            }
            finally {
                writer.close();
            }
        }
        catch (IOException ex) {
            // A write failure is only logged; the in-memory list keeps the change.
            LogUtils.getLogger().error("Storing recent file", ex);
        }
    }
}
