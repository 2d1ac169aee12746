package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.menu.IContextMenuBuilder;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.OpenableTextEntity;
import com.landarel.editor.model.TagNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;

/**
 * The base context menu for links and images
 */
public abstract class OpenableEntityContextMenuBuilder implements IContextMenuBuilder {
    /**
     * Copies the entity to the clipboard
     */
    private static class CopyAction extends AbstractAction {
        private Action actionImpl;
        final OpenableEntityContextMenuBuilder builder;

        public CopyAction(OpenableEntityContextMenuBuilder builder) {
            this.builder = builder;
            actionImpl = new DefaultEditorKit.CopyAction();
            ActionUtils.configureAction(this, builder.getCopyActionKey());
        }

        public void actionPerformed(ActionEvent e) {
            Caret caret = builder.editorPane.getCaret();
            int dot = caret.getDot();
            caret.setDot(builder.textEntity.getStartOffset());
            caret.moveDot(builder.textEntity.getEndOffset());
            actionImpl.actionPerformed(new ActionEvent(builder.editorPane, 0, ""));
            caret.setDot(dot);
        }
    }

    /**
     * Copies the entity to the clipboard and then removes it
     */
    private static class CutAction extends AbstractAction {
        private Action actionImpl;
        final OpenableEntityContextMenuBuilder builder;

        public CutAction(OpenableEntityContextMenuBuilder builder) {
            this.builder = builder;
            actionImpl = new DefaultEditorKit.CutAction();
            ActionUtils.configureAction(this, builder.getCutActionKey());
        }

        public void actionPerformed(ActionEvent e) {
            Caret caret = builder.editorPane.getCaret();
            int dot = builder.textEntity.getStartOffset();
            caret.setDot(dot);
            caret.moveDot(builder.textEntity.getEndOffset());
            actionImpl.actionPerformed(new ActionEvent(builder.editorPane, 0, ""));
            caret.setDot(dot);
        }
    }

    /**
     * The open action which opens the link
     */
    private static class OpenAction extends AbstractAction {
        final OpenableEntityContextMenuBuilder builder;

        public OpenAction(OpenableEntityContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, builder.getOpenActionKey());
        }

        public void actionPerformed(ActionEvent e) {
            PersistentUtils.openLink(builder.editorPane, builder.textEntity);
        }
    }

    /**
     * Saves an attached file as
     */
    private static class SaveAction extends AbstractAction {
        final OpenableEntityContextMenuBuilder builder;

        public SaveAction(OpenableEntityContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "saveAttachment");
        }

        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            // Preset the file name with the attachment name
            String attachmentUrl = builder.textEntity.getLink();
            String fileName = AttachmentUtils.getAttachmentName(attachmentUrl);
            chooser.setSelectedFile(new File(fileName));
            int ret = chooser.showSaveDialog((Component) e.getSource());
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                if (!file.exists()) {
                    // try to create it if it doesn't already exist
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    boolean overwriteReturnValue =
                            GuiUtils.confirm((Component) e.getSource(), "dialog.saveattachment.replace.confirm",
                                    new String[]{file.getName()});
                    if (!overwriteReturnValue) {
                        actionPerformed(e);
                        return;
                    }
                }
                try {
                    AttachmentLoader.getInstance().loadAndStoreResource(builder.textEntity.getLink(), file);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    GuiUtils.showErrorMessage((Component) e.getSource(), e1);
                }
            }
        }
    }

    private Action copyAction;
    private Action cutAction;
    protected JEditorPane editorPane;
    private Action openAction;
    private Action saveAction;
    private Action propertiesAction;
    protected OpenableTextEntity textEntity;

    /**
     * @see com.landarel.client.menu.IContextMenuBuilder#build(java.awt.Component, java.lang.Object, javax.swing.ActionMap)
     */
    public JPopupMenu build(Component owner, Object context, ActionMap actionMap) {
        textEntity = (OpenableTextEntity) context;
        editorPane = (JEditorPane) owner;
        return buildPopupMenu();
    }

    /**
     * Builds the context menu
     *
     * @param menu The menu to add the items to
     */
    protected void buildMenu(JMenu menu) {
        if (getOpenAction() != null) {
            menu.add(getOpenAction());
            menu.add(getSaveAction());
            String link = textEntity.getLink();
            if (AttachmentUtils.isIpadUrl(link)) {
                if (OnlineStatusManager.getInstance()
                        .isOnline() || (AttachmentLoader.getInstance().getLocalResource(link) != null)) {
                    getOpenAction().setEnabled(true);
                    getSaveAction().setEnabled(true);
                } else {
                    getOpenAction().setEnabled(false);
                    getSaveAction().setEnabled(false);
                }
            }
            menu.addSeparator();
        }
        menu.add(getCopyAction());
        if (editorPane.isEditable() && !isSemanticTagReadOnly()) {
            menu.add(getCutAction());
        }
        if (getPropertiesAction() != null) {
            menu.addSeparator();
            menu.add(getPropertiesAction());
        }
    }

    /**
     * Builds the context menu popup
     *
     * @return The popup
     */
    private JPopupMenu buildPopupMenu() {
        JMenu menu = new JMenu();
        buildMenu(menu);
        ActionUtils.adjustEmptyIcons(menu);
        return menu.getPopupMenu();
    }

    /**
     * Creates the copy action
     *
     * @return The copy action
     * @see #getCopyAction()
     */
    protected Action createCopyAction() {
        return new CopyAction(this);
    }

    /**
     * Creates the cut action
     *
     * @return The cut action
     * @see #getCutAction()
     */
    protected Action createCutAction() {
        return new CutAction(this);
    }

    /**
     * Creates the open action
     *
     * @return The open action
     * @see #getOpenAction()
     */
    protected Action createOpenAction() {
        return new OpenAction(this);
    }

    /**
     * Creates the save action
     *
     * @return The save action
     * @see #getSaveAction()
     */
    protected Action createSaveAction() {
        return new SaveAction(this);
    }

    /**
     * Creates the properties action
     *
     * @return The properties action
     * @see #getPropertiesAction()
     */
    protected abstract Action createPropertiesAction();

    /**
     * Returns the copy action
     *
     * @return The copy action
     */
    public Action getCopyAction() {
        if (copyAction == null) {
            copyAction = createCopyAction();
        }
        return copyAction;
    }

    /**
     * Returns the name of the copy action key
     *
     * @return The name of copy action key
     */
    protected abstract String getCopyActionKey();

    /**
     * Returns the cut action
     *
     * @return The cut action
     */
    public Action getCutAction() {
        if (cutAction == null) {
            cutAction = createCutAction();
        }
        return cutAction;
    }

    /**
     * Returns the name of the cut action key
     *
     * @return The name of cut action key
     */
    protected abstract String getCutActionKey();

    /**
     * @see com.landarel.client.menu.IContextMenuBuilder#getDefaultAction(java.awt.Component, java.lang.Object)
     */
    public Action getDefaultAction(Component owner, Object context) {
        textEntity = (OpenableTextEntity) context;
        editorPane = (JEditorPane) owner;
        return getDefaultActionImpl();
    }

    /**
     * Returns the default action
     *
     * @return The default action
     */
    protected Action getDefaultActionImpl() {
        return getOpenAction();
    }

    /**
     * Returns the open action
     *
     * @return The open action
     */
    public Action getOpenAction() {
        if (openAction == null) {
            openAction = createOpenAction();
        }
        return openAction;
    }

    /**
     * Returns the save action
     *
     * @return The save action
     */
    public Action getSaveAction() {
        if (saveAction == null) {
            saveAction = createSaveAction();
        }
        return saveAction;
    }

    /**
     * Returns the properties action
     *
     * @return The properties action
     */
    public Action getPropertiesAction() {
        if (propertiesAction == null) {
            propertiesAction = createPropertiesAction();
        }
        return propertiesAction;

    }

    /**
     * Returns the name of the open action key
     *
     * @return The name of open action key
     */
    protected abstract String getOpenActionKey();

    /**
     * Tells whether the semantic tag containing the text is read only.
     *
     * @return Whether the semantic tag containing the text is read only
     */
    protected boolean isSemanticTagReadOnly() {
        TagNode tagNode = textEntity.getTagNode();
        if (tagNode != null) {
            return tagNode.getPermission() == "read-only";
        }
        return false;
    }
}
