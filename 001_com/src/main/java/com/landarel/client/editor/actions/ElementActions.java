/*
 * Holds the Swing actions offered over a tagged element in the editor: edit, add child, lock,
 * unlock, copy, cut and paste. Most of them extend BaseElementAction, which configures the action
 * from a resource key plus the node and keeps the view and node. The enabled state is computed
 * once, in each constructor, from the node's permissions, possible children or document write
 * access. Running an action delegates to EditorUtils, ElementLockService or a stock
 * DefaultEditorKit action. Copy and cut first select the element's text range with the caret so
 * that the stock action works on exactly that text.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.IPDocumentView;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.ElementLockService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Document;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.util.CommonUtilities;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class ElementActions {
    private ElementActions() { }

    /**
     * Shared base: the action name starts empty and is filled by ActionUtils from the key and
     * node; the setters let an instance be pointed at another node or view without recomputing its
     * enabled state.
     */
    private static abstract class BaseElementAction extends TextAction {
        protected TagNode node;
        protected IPDocumentView view;
        
        public BaseElementAction(String key, IPDocumentView view, TagNode node) {
            super("");
            ActionUtils.configureAction(this, key, node);
            this.view = view;
            this.node = node;
        }
        
        public void setNode(TagNode node) {
            this.node = node;
        }
        
        public void setView(IPDocumentView view) {
            this.view = view;
        }
    }

    public static class EditElementAction extends BaseElementAction {
        private Rectangle location;
        public EditElementAction(IPDocumentView view, TagNode node, Rectangle location) {
            super("editElement", view, node);
            this.location = location;
            // Enabled state is fixed here from EditorUtils' editability check and is not refreshed
            // by setNode.
            setEnabled(EditorUtils.isAvailableForEditing(node));
        }
        
        public void actionPerformed(ActionEvent e) {
            EditorUtils.editTag(view, node, location);
        }
    }

    public static class AddElementAction extends BaseElementAction {
        public AddElementAction(IPDocumentView view, TagNode node) {
            super ("addElement", view, node);
            
            // Enabling requires at least one possible child for the node.
            List children = node.getPossibleChildren();
            setEnabled(children != null && children.size() > 0 && node.getPermission() != "read-only");
        }

        public void actionPerformed(ActionEvent e) {
            EditorUtils.insertTag(view, node);
        }
    }
    
    public static class LockElementAction extends BaseElementAction {
        public LockElementAction(IPDocumentView view, TagNode node) {
            super("lockElement", view, node);
            try {
            	// Resolves the document that contains the element so that write permission can be
            	// checked on it; the permission cache is filled for that document and the current
            	// user first.
            	Document doc = DocumentService.getDocumentOfElement(new Long(node.getId()));
            	// correctly register permissions for selected document.
            	ServerUserPermissionCache.getInstance().registerPermissionsFor(new IOwnedEntity[] { doc }, 
            			ServerUserCache.getUser());
            	ServerUserCache.getInstance();
                // Requires write permission on the containing document for the current user, and a
                // permission description other than the localized hierarchy read-only text.
                setEnabled(
                		ServerSideUtils.checkWritePermission(doc, ServerUserCache.getUser()) &&
                		node.getPermission() != "read-write" &&
                		!node.getPermissionDescription().equals(Inter.get("tagReadOnly.description.hierarchy")));
            }
            catch (ServerSideException e) {
                // Any server failure while looking up the document or permissions leaves the
                // action disabled.
                setEnabled(false);
            }
        }

        public void actionPerformed(ActionEvent e) {
            // When the element cannot be locked, the current lock holder is shown instead: the
            // localized read-only text and description are joined with " : " and filled with the
            // holder's title and lock time.
            if (!EditorUtils.isAvailableForLocking(node)) {
                ElementLock lock = ElementLockService.getInstance().getElementLocking(new Long(node.getId()));
                IUser user = ServerUserCache.getInstance().getUserById(lock.getUserId());
                JOptionPane.showMessageDialog((Component) view, MessageFormat.format((Inter.get("tagReadOnly") + " : " + 
                        					Inter.get("tagReadOnly.description.locked.ownTags")),
                				          new String[] { CommonUtilities.getUserTitle(user), lock.getTimeLocked().toString()}),
                				          "", JOptionPane.ERROR_MESSAGE);
            }
            else
                EditorUtils.lockElement(view, node);
        }
    }
    
    public static class EditLockElementAction extends AbstractAction {
		/**
		 * Container whose current tab is treated as an EditorTab when the action runs.
		 */
		TabbedContainer tc;
		
		public EditLockElementAction(TabbedContainer tc) {
			ActionUtils.configureAction(this, "lockElement");
			this.tc = tc;
		}

		public void actionPerformed(ActionEvent e) {
			if (tc.getCurrentTab() != null) {
				EditorTab tab = (EditorTab) tc.getCurrentTab();
				// Works on the tab's selected node, not on a node fixed at construction, so one
				// instance serves every selection.
				TagNode node = (TagNode) tab.getSelectedNode();

				// Same rule as LockElementAction: the lock holder and lock time are reported if
				// the element is unavailable, otherwise the element is locked through the tab.
				if (!EditorUtils.isAvailableForLocking(node)) {
					ElementLock lock = ElementLockService.getInstance().getElementLocking(new Long(node.getId()));
					IUser user = ServerUserCache.getInstance().getUserById(lock.getUserId());
					JOptionPane.showMessageDialog(tab, MessageFormat.format((Inter.get("tagReadOnly") + " : " + 
							Inter.get("tagReadOnly.description.locked.ownTags")),
							new String[] { CommonUtilities.getUserTitle(user), lock.getTimeLocked().toString()}),
							"", JOptionPane.ERROR_MESSAGE);
				}
				else
					EditorUtils.lockElement(tab, node);
			}
		}
	}

    /**
     * Unlocks by id alone: actionPerformed reads only nodeId and view, so setNodeId must be called
     * before it runs, and view serves only as the error dialog's parent.
     */
    public static class UnlockElementAction extends TextAction {
        private TagNode node;
        private IPDocumentView view;
        
    	private Long nodeId;

        public UnlockElementAction() {
            super("");
            ActionUtils.configureAction(this, "unlockElement");
        }
        
        public UnlockElementAction(TagNode node) {
            super("");
            this.node = node;
            ActionUtils.configureAction(this, "unlockElement");
        }

        public UnlockElementAction(IPDocumentView view, TagNode node) {
            super("");
            ActionUtils.configureAction(this, "unlockElement");
        }
        public void actionPerformed(ActionEvent arg0) {
        	try {
				ElementLockService.getInstance().unlockElement(nodeId);
			} catch (ServerSideException e) {
				// On a server failure the trace is printed and the message shown, and no other
				// state is changed.
				e.printStackTrace();
				JOptionPane.showMessageDialog((Component) view, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			}
		}
        
        public void setNode(TagNode node) {
        	this.node = node;
        }
        
        public void setNodeId(Long nodeId) {
            this.nodeId = nodeId;
        }
        
        public void setView(IPDocumentView view) {
            this.view = view;
        }
    }
    
    public static class CopyElementAction extends BaseElementAction {
        private Action actionImpl;
        
        public CopyElementAction(IPDocumentView view, TagNode node) {
            super("copyElement", view, node);
            this.actionImpl = new DefaultEditorKit.CopyAction();
            // The root element cannot be copied.
            setEnabled(!node.isRoot());
        }

        public void actionPerformed(ActionEvent e) {
            Element element = (Element) node.getNodeImpl();
            ActionDataProvider info = GuiUtils.getActionDataProvider(view.getViewComponent());
            TabComponent tab = info.getTabbedContainer().getCurrentTab();
            if (tab instanceof JTextComponent) {
                Caret caret = ((JTextComponent) tab).getCaret();
                // Saves the caret position and restores it after copying, so the copy leaves the
                // user's caret where it was.
                int dot = caret.getDot();
                caret.setDot(element.getStartOffset());                
                // Selects from the start offset to end offset minus one, leaving out the element's
                // last character; e.g. an element at offsets 10 to 25 selects 10..24, which is 14
                // characters.
                caret.moveDot(element.getEndOffset() - 1);
                // The tab is passed as the event source, so the stock copy action works on that
                // text component.
                actionImpl.actionPerformed(new ActionEvent(tab, 0, ""));
                caret.setDot(dot);
            }
        }
    }

    public static class CopyElementActionNew extends BaseElementAction {
        private Action actionImpl;
        
        public CopyElementActionNew(EditorTab tab, TagNode node) {
            super("copyElement", tab, node);
            actionImpl = new DefaultEditorKit.CopyAction();
            setEnabled(!node.isRoot());
        }

        public void actionPerformed(ActionEvent e) {
            Element element = (Element) node.getNodeImpl();
            // Unlike CopyElementAction, it uses the view itself as the target instead of looking
            // up the container's current tab.
            EditorTab tab = (EditorTab) view;
            if (tab instanceof JTextComponent) {
                Caret caret = ((JTextComponent) tab).getCaret();
                int dot = caret.getDot();
                caret.setDot(element.getStartOffset());
                caret.moveDot(element.getEndOffset() - 1);
                actionImpl.actionPerformed(new ActionEvent(tab, 0, ""));
                caret.setDot(dot);
            }
        }
    }

        public static class CutElementAction extends BaseElementAction {
            private Action actionImpl;
            
            public CutElementAction(IPDocumentView view, TagNode node) {
                super("cutElement", view, node);
                this.actionImpl = new DefaultEditorKit.CutAction();
                // The root element cannot be cut.
                setEnabled(!node.isRoot() && node.getPermission() != "read-only");
            }

            public void actionPerformed(ActionEvent e) {
                Element element = (Element) node.getNodeImpl();
                ActionDataProvider info = GuiUtils.getActionDataProvider(view.getViewComponent());
                TabComponent tab = info.getTabbedContainer().getCurrentTab();
                if (tab instanceof JTextComponent) {
                    Caret caret = ((JTextComponent) tab).getCaret();
                    // The same selection as copy is used, but the caret is not restored
                    // afterwards, since the selected text is removed.
                    caret.setDot(element.getStartOffset());
                    caret.moveDot(element.getEndOffset() - 1);
                    actionImpl.actionPerformed(new ActionEvent(tab, 0, ""));
                }
            }
        }
    
    public static class PasteElementAction extends TextAction {
        private Action actionImpl;
        
        public PasteElementAction(TagNode node) {
            super("");
            this.actionImpl = new DefaultEditorKit.PasteAction();
            ActionUtils.configureAction(this, "paste");
            // Enabled state is fixed from the node's permission when the action is built.
            setEnabled(node.getPermission() != "read-only");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Forwards the event unchanged, so the stock paste action inserts into the event's
            // text component.
            actionImpl.actionPerformed(e);
        }
    }
}
