/*
 * Keeps a menu tree in an XML file and mirrors it as a Swing tree whose node user objects are
 * OpenFileAction instances. The constructor loads the file once, creating it as an empty menu
 * element if absent, and save writes the tree back, turning Dir nodes into nested menu elements
 * and other nodes into item elements. sync and setModel replace the tree in memory and save at
 * once, so the file follows every replacement. A load failure is only logged, which leaves the
 * model null.
 */
package com.landarel.client.menu;

import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Shortcut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlOpenFileMenuProvider {

    public static final String MENU_ELEMENT = "menu";
    public static final String ITEM_ELEMENT = "item";

    public static final String NAME_ATTR = "name";
    public static final String CLASS_NAME_ATTR = "className";
    public static final String ID_ATTR = "id";
    public static final String ENTITY_ID_ATTR = "entityId";
    public static final String ENTITY_CLASS_NAME_ATTR = "entityClassName";

    private String fileName;
    /**
     * Root of the menu tree; the root's own user object stays null, so only its descendants carry
     * actions and get written out.
     */
    private DefaultMutableTreeNode menuModel;

    /** Creates a new instance of XmlOpenFileMenuProvider */
    public XmlOpenFileMenuProvider(String fileName) {
        this.fileName = fileName;
        try {
            // Any IO or parse failure is logged and swallowed, so the instance is still built but
            // getMenuModel then returns null.
            loadMenuModel();
        } catch (Exception ex) {
            LogUtils.log(ex);
        }
    }

    public DefaultMutableTreeNode getMenuModel() {
        return menuModel;
    }

    private void loadMenuModel() throws IOException, JDOMException {
        File file = new File(fileName);
        // A missing file is first written as an empty root menu element, so a first run parses
        // into a root with no children instead of failing.
        if (!file.exists()) {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write("<" + MENU_ELEMENT + "/>");
            } finally {
                writer.close();
            }
        }
        Reader reader = new FileReader(file);
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities from the menu file
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Element root = builder.build(reader).getRootElement();
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
            loadRecursivelly(root, rootNode);
            // Assigned only after the whole tree is built, so a parse error leaves the previous
            // value in place.
            menuModel = rootNode;
        } finally {
            reader.close();
        }
    }

    /**
     * Adds child nodes in document order: all menu children first, each followed by a recursive
     * pass over its own children, then all item children as leaves.
     */
    private void loadRecursivelly(Element element, DefaultMutableTreeNode node) {
        List list = element.getChildren(MENU_ELEMENT);
        for (int i = 0; i < list.size(); i++) {
            Action action = new OpenFileAction((Element) list.get(i));
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(action);
            node.add(child);
            loadRecursivelly((Element) list.get(i), child);
        }
        list.clear();
        // Item elements never recurse, so anything nested below an item in the file is ignored.
        list = element.getChildren(ITEM_ELEMENT);
        for (int i = 0; i < list.size(); i++) {
            Action action = new OpenFileAction((Element) list.get(i));
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(action);
            node.add(child);
        }
    }

    public synchronized void save() throws IOException {
        Element root = new Element(MENU_ELEMENT);
        saveRecursivelly(root, (DefaultMutableTreeNode) menuModel.getRoot());
        // The stream is closed in the finally block even when output fails.
        OutputStream os = new FileOutputStream(fileName);
        try {
            (new XMLOutputter(Format.getPrettyFormat())).output(root, os);
        } finally {
            os.close();
        }
    }

    private void saveRecursivelly(Element element,
            DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            // Each child must hold an OpenFileAction; a null user object skips that node and its
            // whole subtree.
            OpenFileAction action = (OpenFileAction) child.getUserObject();
            if (action != null) {
                // The element kind follows the entity type: a Dir becomes a menu element, which is
                // what lets loadRecursivelly restore nesting, and anything else becomes an item.
                Element childElement = new Element(action.getFile() instanceof Dir ? MENU_ELEMENT : ITEM_ELEMENT);
                Object name = action.getValue(Action.NAME);
                if (name != null) {
                    childElement.setAttribute(NAME_ATTR, name.toString());
                }
                Object file = action.getFile();
                // The id comes from Utilities for a JDOM Element and from getId for an
                // IFileEntity, and is left out for other types.
                childElement.setAttribute(CLASS_NAME_ATTR, file.getClass().getName());
                if (file instanceof Element) {
                    childElement.setAttribute(ID_ATTR, Utilities.getElementId((Element) file).toString());
                } else if (file instanceof IFileEntity) {
                    childElement.setAttribute(ID_ATTR, ((IFileEntity) file).getId().toString());
                }
                // A Shortcut also stores the id and class name of its target entity; only a Dir
                // recurses, so children under any other node kind are not written.
                if (file instanceof Shortcut) {
                    Shortcut shortcut = (Shortcut) file;
                    childElement.setAttribute(ENTITY_ID_ATTR, shortcut.getEntityId().toString());
                    childElement.setAttribute(ENTITY_CLASS_NAME_ATTR, shortcut.getEntityClassName());
                } else if (file instanceof Dir) {
                    saveRecursivelly(childElement, child);
                }
                element.addContent(childElement);
            }
        }
    }

    /**
     * Rebuilds the tree node for node from a data tree whose user objects are IFileEntity
     * instances, replaces the model and saves; a save failure is only logged.
     */
    public synchronized void sync(DefaultMutableTreeNode dataRoot) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        syncRecursivelly(root, dataRoot);
        menuModel = root;
        try {
            save();
        } catch (IOException ex) {
            LogUtils.log(ex);
        }
    }

    /**
     * Unlike sync, this takes the given tree as is, so its nodes must already hold OpenFileAction
     * objects for save to accept them.
     */
    public void setModel(DefaultMutableTreeNode root){
        menuModel = root;
        try {
            save();
        } catch (IOException ex) {
            LogUtils.log(ex);
        }
    }

    private void syncRecursivelly(DefaultMutableTreeNode node,
            DefaultMutableTreeNode dataNode) {
        // an empty root (a user without favourites) is no file
        if (dataNode.getChildCount() == 0 && dataNode.getUserObject() != null) {
            Action action = new OpenFileAction((IFileEntity) dataNode.getUserObject());
            node.setUserObject(action);
        } else {
            Object file = dataNode.getUserObject();
            // Inner nodes get an action only when their user object is an IFileEntity; a non-root
            // node left without one is later skipped by save together with its children.
            if (file instanceof IFileEntity) {
                Action action = new OpenFileAction((IFileEntity) file);
                node.setUserObject(action);
            }
            for (int i = 0; i < dataNode.getChildCount(); i++) {
                DefaultMutableTreeNode child = new DefaultMutableTreeNode();
                DefaultMutableTreeNode dataChild = (DefaultMutableTreeNode) dataNode.getChildAt(i);
                node.add(child);
                syncRecursivelly(child, dataChild);
            }
        }
    }
}
