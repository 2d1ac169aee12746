/*
 * Builds the lock manager view: a tree of element locks above a row with lock time, lock owner and
 * an unlock button. Construction first collects ids of semantic read-write elements from every tab
 * of every open frame, then loads the lock tree from the lock service with those ids, so locks on
 * them are drawn greyed. Selecting a lock fills the labels and aims the unlock action at its
 * element; pressing unlock removes the selected node from the tree model.
 */
package com.landarel.tools.elementlockmanager;

import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.actions.ElementActions;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.ElementLockService;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.ElementLock;
import com.landarel.util.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class VElementLockManagerPanel extends JPanel implements LayoutConstants {
    JTree   tree;
    JButton unlockButton;
    JLabel  timeLabel;
    JLabel  userLabel;

    private class ElementTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
           // Covers both a cleared selection and the root, whose user object is the heading string
           // rather than an ElementLock; either way the controls are greyed and nothing is cast.
           if(tree.getSelectionPath() == null || ((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject().equals("Locked Tags")) {
              unlockButton.setEnabled(false);
              userLabel.setEnabled(false);
              timeLabel.setEnabled(false);
              return;
           }
           // The labels and the unlock target are filled before the disabled check, so a greyed
           // lock still shows who holds it and since when.
           ElementLock lock = (ElementLock)((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject();
           unlockButton.setEnabled(true);
           userLabel.setEnabled(true);
           timeLabel.setEnabled(true);
           ((ElementActions.UnlockElementAction)unlockButton.getAction()).setNodeId(lock.getElementId());
           timeLabel.setText(Inter.get("label.timeLocked")+"   "+lock.getTimeLocked());
           userLabel.setText(Inter.get("label.user")+"   "+
              CommonUtilities.getUserTitle(ServerUserCache.getInstance().getUserById(lock.getUserId())));
           // Locks on elements open read-write in a local editor stay visible but cannot be
           // unlocked from here.
           if(disabledElementIds.contains(lock.getElementId())) {
              unlockButton.setEnabled(false);
              userLabel.setEnabled(false);
              timeLabel.setEnabled(false);
              return;
           }
        }
    }

    /**
     * Initialised before the constructor body runs, so it exists when prepare fills it; holds Long
     * ids so contains() matches ElementLock.getElementId() values.
     */
    List disabledElementIds = new ArrayList();

    public VElementLockManagerPanel() {
        prepare();
        prepareListeners();
        // Row 0 is the root, so this selects the first displayed lock and fires the listener added
        // just before; the listener must be registered first for the controls to update.
        tree.setSelectionRow(1);
    }
    private void fillIds() {
        MainFrame[] frames = FrameManager.getInstance().getFrames();
        for(int i=0; i<frames.length; i++) {
            MainFrame frame = frames[i];
            TabbedContainer tabs = frame.getTabbedContainer();
            for(int j=0; j<tabs.getTabCount(); j++) {
                EditorTab tab = (EditorTab)tabs.getTab(j);
                TagNode root = tab.getIpDocument().getRootNode();
                // Tabs whose root id is 0 are skipped entirely, as are nodes with id 0 in
                // fillIdsRecursivelly.
                if(root.getId() == 0 ) continue;
                fillIdsRecursivelly(root);
            }
        }
    }
    private void fillIdsRecursivelly(TagNode root) {
        if(root.isSemantic() && root.getId() != 0 && root.getPermission().equals("read-write")) {
            disabledElementIds.add(new Long(root.getId()));
        }
        List children = root.getChildren();
        for(int i=0; i<children.size(); i++) {
            // Non-TagNode children are skipped; every TagNode descendant is visited whatever the
            // permission of its parent.
            if(!(children.get(i) instanceof TagNode)) continue;
            TagNode child = (TagNode)children.get(i);
            fillIdsRecursivelly(child);
        }
    }
    protected void prepare() {
        try {
            fillIds();
            // The same list object is shared with the tree and its renderer, so fillIds must fill
            // it first.
            tree = new VElementLockTree(ElementLockService.getInstance().getTreeModel(), disabledElementIds);
        } catch (ServerSideException e) {
            e.printStackTrace();
            // On server failure the panel still opens, with an empty tree whose root carries the
            // heading string the listener tests for.
            tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("Locked Tags")));
        }
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setLayout(new BorderLayout());
        unlockButton = new JButton(new ElementActions.UnlockElementAction());
        timeLabel = ComponentFactory.createJLabel("label.timeLocked");
        userLabel = ComponentFactory.createJLabel("label.user");
        add(new JScrollPane(tree), BorderLayout.CENTER);
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.X_AXIS));
        tempPanel.add(timeLabel);
        tempPanel.add(Box.createHorizontalStrut(20));
        tempPanel.add(userLabel);

        leftPanel.add(tempPanel);

        JPanel panel = new JPanel();
        panel.add(unlockButton);
        leftPanel.add(panel);

        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        unlockButton.setEnabled(false);
        userLabel.setEnabled(false);
        timeLabel.setEnabled(false);

        setBorder(new EtchedBorder());
        add(leftPanel, BorderLayout.SOUTH);
    }

    protected void prepareListeners() {
        tree.addTreeSelectionListener(new ElementTreeSelectionListener());

        unlockButton.addActionListener(new ActionListener() {
            // Only removes the node from the local model; releasing the lock is left to the
            // button's UnlockElementAction, which the selection listener aimed at this element.
            public void actionPerformed(ActionEvent e) {
                ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(
                    (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent());
            }
        });
    }
}
