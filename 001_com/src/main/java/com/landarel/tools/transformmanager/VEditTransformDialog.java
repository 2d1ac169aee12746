/*
 * Edits the name and text of one query transformation in a modal OK/Cancel dialog that wraps a
 * VEditTransformPanel. Every change in the panel's name field or text area runs check, and check
 * enables OK only when the name is non-empty and does not clash with another transformation in the
 * owning VTransformDialog's list. To edit an existing item, callers call setTransform and then
 * setData before showing the dialog. On OK, okPressed copies the panel's fields back into the held
 * QueryTransformation, which getTransform then returns.
 */
package com.landarel.tools.transformmanager;

import com.landarel.client.util.ClientRestrictions;
import com.landarel.entity.QueryTransformation;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VEditTransformDialog extends com.landarel.client.components.OKCancelDialog {


    private VEditTransformPanel panel;
    private QueryTransformation transform;
    private String queryText;

    /**
     * Routes inserts, removals and attribute changes alike to check, so the OK button follows the
     * current input.
     */
    private class DocListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            check();
        }

        public void insertUpdate(DocumentEvent e) {
            check();
        }

        public void removeUpdate(DocumentEvent e) {
            check();
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("sasd");

        VEditTransformDialog dial = new VEditTransformDialog(frame, "asdads", true);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        dial.show();
    }

    public VEditTransformDialog(Dialog owner, String title, boolean modal) {

        super(owner, title, modal);

        pack();

        setLocationRelativeTo(getOwner());
    }

    public VEditTransformDialog(Frame owner, String title, boolean modal) {

        super(owner, title, modal);

        pack();

        setLocationRelativeTo(getOwner());
    }

    /**
     * panel.getName returns the name field's text, not the Swing component name, so an empty field
     * keeps OK disabled.
     */
    private void check() {
        if (checkRestrict() || panel.getName().equals(""))
            okButton.setEnabled(false);
        else
            okButton.setEnabled(true);
    }

    private boolean checkRestrict() {

        // The owning window must be a VTransformDialog, because the existing transformations are
        // read from its panel; each call reads them again, so items added or deleted meanwhile are
        // taken into account.
        VTransformPanel pan = ((VTransformDialog) SwingUtilities.getWindowAncestor(this)).getPanel();
        QueryTransformation[] queryTransforms = pan.getQueryTransformations();
        String[] names = new String[queryTransforms.length];
        boolean flag = false;

        // The transformation being edited is matched by id and leaves a null slot in names, so
        // keeping its own unchanged name is not a clash; Objects.equals also copes with null ids.
        for (int i = 0; i < names.length; i++) {
            if (!Objects.equals(queryTransforms[i].getId(), transform.getId()))
                names[i] = queryTransforms[i].getName();

            if (queryTransforms[i].getName().equals(panel.getName()))
                flag = true;

        }

        // A transformation with no id counts as new, so any exact, case-sensitive match blocks it
        // before the restriction is consulted; e.g. typing "report" while "report" exists disables
        // OK.
        if ((transform.getId() == null) && (flag == true))
            return true;

        ClientRestrictions.UniqueNameRestriction nameRestr = new ClientRestrictions.UniqueNameRestriction(names);
        ClientRestrictions.NotEmptyNameRestriction notEmpty = new ClientRestrictions.NotEmptyNameRestriction();


        boolean res = !nameRestr.check(panel.getName());

        panel.message.setText(" ");

        if (res) {
            return true;
        }
        else
            return false;
    }


    public QueryTransformation getTransform() {
        return transform;
    }


    /**
     * The fields are copied before delegating to the superclass OK handling, so the object
     * returned by getTransform already holds the typed values.
     */
    protected void okPressed() {

        transform.setName(panel.getName());
        transform.setText(panel.getText());

        super.okPressed();
    }

    /**
      * Sets up the component.
      */
    protected void prepare() {
        super.prepare();

        panel = new VEditTransformPanel();
        getContentPane().add(panel);

        // A fresh object backs the new-transformation case; setTransform replaces it when an
        // existing item is edited.
        transform = new QueryTransformation();

        okButton.setEnabled(false);
    }

    /**
     * Needs the panel already built by prepare; the name field and the text area share one
     * listener.
     */
    protected void prepareListeners() {
        super.prepareListeners();

        //get document listener

        DocListener docListener = new DocListener();

        // add document listener to every swing document in this panel

        panel.getNameTextField().getDocument().addDocumentListener(docListener);
        panel.getPaneOptPane().getDocument().addDocumentListener(docListener);
    }

    /**
     * Fills the panel from the object given to setTransform, scrolls the text back to its start
     * and then runs check, so the OK state matches the loaded name.
     */
    public void setData() {
        panel.setName(transform.getName());
        panel.setText(transform.getText());

        panel.getPaneOptPane().setCaretPosition(0);

        queryText = transform.getText();

        check();
    }

    public void setTransform(QueryTransformation transform) {
        this.transform = transform;
    }
}
