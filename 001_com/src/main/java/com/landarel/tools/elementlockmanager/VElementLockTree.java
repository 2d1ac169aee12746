/*
 * Shows element locks as a tree rooted at the given node and computes, once, the path text for
 * each lock from the file service. Locks directly under the root display the element's full path;
 * locks nested under another lock display a path starting just before their parent lock's element.
 * Tooltips appear only for locks whose element id is in the shared disabled list.
 */
package com.landarel.tools.elementlockmanager;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.entity.ElementLock;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class VElementLockTree extends JTree {
    private List disabledElementIds;
    private DefaultMutableTreeNode root;

    public VElementLockTree(DefaultMutableTreeNode root, List disabledElementIds) {
        this.root = root;
        this.disabledElementIds = disabledElementIds;
        prepare();
        // Without this registration Swing never asks getToolTipText for a tip.
        ToolTipManager.sharedInstance().registerComponent(this);

    }
    private Map getElementIdtoPathMap() {
        Map elementIdToPathMap = new HashMap();
        // Only children and grandchildren of the root get text; deeper nodes have no map entry.
        for(int i=0; i<root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
            putTreeElementLockText(elementIdToPathMap, node);
            for(int j=0; j<node.getChildCount(); j++) {
                putTreeElementLockText(elementIdToPathMap, (DefaultMutableTreeNode)node.getChildAt(j));
            }
        }

        return elementIdToPathMap;
    }
    private void putTreeElementLockText(Map elementIdToPathMap, DefaultMutableTreeNode node) {
        try {
            elementIdToPathMap.put(((ElementLock)node.getUserObject()).getId(), getTreeElementLockText(node));
        } catch (ServerSideException e1) {
            e1.printStackTrace();
        }
    }
    private Object[] getEntityPathFromFile(Object[] path, Object file) {
        List pathList = new ArrayList();
        Long idFile = ((ElementLock)file).getElementId();
        int i=0;
        // Finds the first JDOM element whose ipad_id equals the parent lock's element id; if none
        // matches, i ends at path.length and only the last path item is kept. Example: a match at
        // index 2 of [a, b, c, d] returns [b, c, d].
        for(i=0; i<path.length; i++){
            if(path[i] instanceof Element
                    && Long.valueOf(((Element)path[i]).getAttributeValue("ipad_id")).equals(idFile)) break;
        }
        for(int j=i-1; j<path.length; j++) {
            pathList.add(path[j]);
        }
        return pathList.toArray(new Object[pathList.size()]);
    }
    public String getToolTipText(MouseEvent event) {
        try {
            // Pointing at empty space yields a null path; the resulting exception, like any other
            // here, is caught and no tooltip is shown.
            TreePath path = getPathForLocation(event.getX(), event.getY());
            if(((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject().equals("Locked Tags")) return "";
            ElementLock lock = (ElementLock)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();

            if(!disabledElementIds.contains(lock.getElementId())) return "";
            return Inter.get("toolTip.editLock");
        } catch(Exception exc) {
            return "";
        }
    }
    private String getTreeElementLockText(DefaultMutableTreeNode node) throws ServerSideException {
        Object[] path = FileService.getEntityPath(com.landarel.entity.Element.class, ((ElementLock)node.getUserObject()).getElementId());
        // For top-level locks the parent is the root heading; otherwise the parent's user object
        // is an ElementLock whose element trims the path.
        return (((DefaultMutableTreeNode)node.getParent()).getUserObject().equals("Locked Tags"))
            ? Utilities.generatePath(path)
            : Utilities.generatePath(getEntityPathFromFile(path, ((DefaultMutableTreeNode)node.getParent()).getUserObject()));
    }
    protected void prepare() {
        setModel(new DefaultTreeModel(root));
        setCellRenderer(new ElementLockTreeCellRenderer(getElementIdtoPathMap(), disabledElementIds));
    }
}
