/*
 * A modal OK/Cancel dialog that asks whether to print only the selection or everything.
 * createMainPanel builds a label and two radio buttons, and getPrintSelected reads which one is
 * chosen.
 */
package com.landarel.client.util.print;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PrintSelectedOptionDialog extends OKCancelDialog {

    private static final String TITLE = Inter.get("dialog.title.printOptions");

    static boolean withHierarchy = false;

    private JRadioButton printAllRadioButton;
    private JRadioButton printSelectedRadioButton;

    /**
     * Standalone launcher with no owner. The cast picks the Frame constructor, because a bare null
     * would match both constructors.
     */
    public static void main(String[] ar) {
        PrintSelectedOptionDialog dialog = new PrintSelectedOptionDialog((Frame) null);
        dialog.pack();
        dialog.show();
    }

    public PrintSelectedOptionDialog(Dialog owner) {
        super(owner, TITLE, true);
    }

    public PrintSelectedOptionDialog(Frame owner) {
        super(owner, TITLE, true);
    }


    protected JComponent createMainPanel() {
        JComponent panel = super.createMainPanel();

        JLabel requestLabel = ComponentFactory.createJLabel("dialog.printOptions.label.request");

        printSelectedRadioButton = ComponentFactory.createJRadioButton("dialog.printOptions.button.selection");
        // The selection option starts selected, so accepting without changes prints only the
        // selection.
        printSelectedRadioButton.setSelected(true);
        printAllRadioButton = ComponentFactory.createJRadioButton("dialog.printOptions.button.all");

        // The group makes the buttons mutually exclusive, so false from getPrintSelected means the
        // all option is chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(printSelectedRadioButton);
        group.add(printAllRadioButton);


        final int W = GridBagConstraints.WEST;
        final int H = GridBagConstraints.HORIZONTAL;
        panel.setLayout(new GridBagLayout());
        panel.add(requestLabel
                , new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , W, H, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(printSelectedRadioButton
                , new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , W, H, new Insets(5, 0, 0, 0), 0, 0));
        
        // Skips row 2. GridBagLayout gives an empty row no height, so the spacing comes only from
        // the insets.
        panel.add(printAllRadioButton
                , new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                , W, H, new Insets(5, 0, 0, 0), 0, 0));
        
        // This zero-size filler has weighty 1.0, so it takes all extra vertical space and keeps
        // the rows above pinned to the top.
        JPanel dummyPanel = new JPanel();
        dummyPanel.setPreferredSize(new Dimension(0, 0));
        panel.add(dummyPanel
                , new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
                , W, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    protected JButton createOKButton() {
        return ComponentFactory.createJButton("dialog.printOptions.button.ok");
    }

    /**
     * Valid only after createMainPanel has created the buttons; before that the field is null.
     */
    public boolean getPrintSelected() {
        return printSelectedRadioButton.isSelected();
    }

    public void hide() {
        super.hide();
    }

    protected void prepareListeners() {
        super.prepareListeners();
    }

}
