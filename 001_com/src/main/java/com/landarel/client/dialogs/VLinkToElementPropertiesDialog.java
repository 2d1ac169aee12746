/*
 * A modal OK/Cancel dialog that shows where a link points, as a left-to-right chain of labels
 * joined by arrow icons, above a panel where the user can type the link's display text. The chain
 * is built either from file entities or from tag nodes, and in both cases the last label's text
 * becomes the default description. getDisplayString falls back to that default when the typed text
 * is blank, and setDisplayString clears the field when handed the default. The path and display-as
 * panels exist only after createMainPanel has built them, so the setters rely on it having run
 * first.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDisplayLinkAsPanel;
import com.landarel.client.editor.util.ViewModeUtils;
import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.templates.ClientTemplateTransformer;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VLinkToElementPropertiesDialog extends OKCancelDialog {
    private static final Icon ARROW_ICON = Images.getIcon("rightArrow");
    private static final String TITLE = Inter.get("dialog.title.link.properties");
    
    /**
     * Text of the last label in the current path; stays null until a non-empty path has been set.
     */
    private String defaultDescription;
    
    private VDisplayLinkAsPanel displayAsPanel;
    private JPanel pathPanel;
    
    
    public VLinkToElementPropertiesDialog(Frame owner) {
        super(owner, TITLE, true);
    }
    
    private JLabel createLabel(Object file) {
        JLabel label = new JLabel();
        label.setText(FilePresentationUtils.getName(file));
        label.setIcon(FilePresentationUtils.getIcon(file));
        return label;
    }
    
    protected JComponent createMainPanel() {
        super.createMainPanel();
        
        JPanel panel = new JPanel(new BorderLayout());
        
        pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        pathPanel.setBorder(ComponentFactory.createTitledBorder("path"));
        displayAsPanel = new VDisplayLinkAsPanel();
        
        panel.add(pathPanel, BorderLayout.CENTER);
        panel.add(displayAsPanel, BorderLayout.SOUTH);
        
        return panel;
    }
    
    private JLabel createTagLabel(TagNode tag) {
    	JLabel label = new JLabel();
    	String uri = tag.getNamespaceUri();
    	// The transformer is looked up by the tag's namespace URI, so tags from different
    	// namespaces can render differently.
    	ClientTemplateTransformer templateTransformer = ViewModeUtils.getTreeTemplateTransformer(uri);
        // 2 selects the tree node presentation
        String name = templateTransformer.transform(tag, 2);
        label.setText(name);
        label.setIcon(FilePresentationUtils.NODE_ICON);
        return label;
    }
    
    public String getDisplayString() {
        String text = displayAsPanel.getDisplayText();
        // Whitespace-only text counts as empty: "  " returns defaultDescription, which is null if
        // no path has been set yet.
        if (text == null || text.trim().length() == 0) {
            text = defaultDescription;
        }
        return text;
    }
    
    public void setDisplayString(String text) {
        // text must not be null because equals is called on it. When text equals the default, the
        // field is cleared, so a later getDisplayString again falls back to the default; e.g. with
        // default "report" and input "report", the field shows nothing.
        if (!text.equals(defaultDescription)) {
            displayAsPanel.setDisplayText(text);
        } else {
            displayAsPanel.setDisplayText(null);
        }
    }
    
    public void setFileEntities(Object[] files) {
        pathPanel.removeAll();
        JLabel label = null;
        // Arrows go only between entries: three files give label, arrow, label, arrow, label.
        for (int i = 0; i < files.length; i++) {
            if (i > 0) {
                pathPanel.add(new JLabel(ARROW_ICON));
            }
            label = createLabel(files[i]);
            pathPanel.add(label);
        }
        // An empty array leaves the path empty and keeps the previous defaultDescription.
        if (label != null) {
            defaultDescription = label.getText();
        }
        // Components were swapped after the dialog was built, so layout and paint are refreshed,
        // then pack resizes to the new path and the dialog is re-centred on its owner.
        pathPanel.revalidate();
        pathPanel.repaint();
        pack();        
        setLocationRelativeTo(getOwner());
    }
    
    /**
     * Leaves only a Close button and makes the display text uneditable.
     */
    public void setReadOnly() {
        displayAsPanel.setEditable(false);
        okButton.setVisible(false);
        cancelButton.setText(Inter.get("button.close"));
    }

    /**
     * Same steps as setFileEntities, except labels come from createTagLabel.
     */
    public void setTagNodes(TagNode[] tags) {
        pathPanel.removeAll();
        JLabel label = null;
        for (int i = 0; i < tags.length; i++) {
            if (i > 0) {
                pathPanel.add(new JLabel(ARROW_ICON));
            }
            label = createTagLabel(tags[i]);
            pathPanel.add(label);
        }
        if (label != null) {
            defaultDescription = label.getText();
        }
        pathPanel.revalidate();
        pathPanel.repaint();
        pack();        
        setLocationRelativeTo(getOwner());
    }
}
