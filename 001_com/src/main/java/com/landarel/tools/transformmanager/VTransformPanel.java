/*
 * Lists the stored query transformations in a one-column table sorted by name ignoring case, with
 * toolbar actions to create, edit and delete them through FileService. The list
 * queryTransformations and the table model hold the same objects row for row, and each action
 * updates both only after its server call succeeds. Edit and delete start disabled, and the
 * selection listener enables them only while a row is selected; a double click runs the edit
 * action. VEditTransformDialog reads getQueryTransformations to check new names against the
 * current list.
 */
package com.landarel.tools.transformmanager;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.QueryService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.QueryTransformation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class VTransformPanel extends JPanel {

    /**
     * Creates a transformation through the edit dialog, stores it on the server and inserts it at
     * its sorted position without re-sorting the whole table.
     */
    protected static class NewTransformAction extends AbstractAction {

        public NewTransformAction(VTransformPanel panel, Component owner) {
            this.panel = panel;
            ActionUtils.configureAction(this, "transformManager.newTransform");
        }

        public void actionPerformed(ActionEvent e) {

            Dialog ownerDialog = (Dialog) SwingUtilities.getWindowAncestor(panel);

            VEditTransformDialog editTransformDialog = new VEditTransformDialog(ownerDialog,
                                                                                                              Inter.get("dialog.newTransformDialog.title"), true);


            editTransformDialog.show();

            // Nothing is saved or added unless the dialog closed with OK; a server error is only
            // logged and leaves the list and the table untouched.
            if (editTransformDialog.getModalResult() == VEditTransformDialog.MODAL_RESULT_OK)
                try {
                    QueryTransformation dialogTransform = editTransformDialog.getTransform();
                    // The id from the server's create result is copied onto the dialog's object,
                    // and that object is the one then held in the list and the table.
                    Long id = FileService.create(dialogTransform).getId();
                    dialogTransform.setId(id);

                    Object[] add = new Object[1];
                    add[0] = dialogTransform;

                    int i;
                    DefaultTableModel tabModel = (DefaultTableModel) panel.table.getModel();
                    String newTransformName = dialogTransform.getName();
                    String tableValue;
                    int count = panel.queryTransformations.size();

                    // Inserts before the first existing name that sorts after the new one ignoring
                    // case: with "alpha" and "gamma", a new "Beta" stops at i = 1 and goes between
                    // them, and the break leaves i below count so the append below is skipped.
                    for (i = 0; i < count; i++) {
                        tableValue = ((QueryTransformation) panel.queryTransformations.get(i)).getName();
                        if (tableValue.compareToIgnoreCase(newTransformName) > 0) {
                            panel.queryTransformations.add(i, add[0]);
                            tabModel.insertRow(i, add);
                            break;
                        }
                        else
                            if (i == tabModel.getRowCount()) {
                                panel.queryTransformations.add(add[0]);
                                tabModel.addRow(add);
                                break;
                            }
                    }

                    // sorts after all existing names: append at the end
                    if (i == count) {
                        // E.g. a new "zeta" against "alpha" and "gamma" runs the loop out to i = 2
                        // = count; an empty list gives count 0 and also lands here.
                        panel.queryTransformations.add(add[0]);
                        tabModel.addRow(add);
                    }

                }
                catch (ServerSideException e1) {
                    LogUtils.log(e1);
                }
        }

        final VTransformPanel panel;
    }

    /**
         * Action that is triggered by pressing on <tt>editTransformButton</tt>.
         * Filling edit dialog with data from transformation that is selected.
         * Trigers <tt>setData</tt> function that is automatically checking restrictions.
         */
    protected static class EditTransformAction extends AbstractAction {

        public EditTransformAction(VTransformPanel panel) {

            this.panel = panel;
            ActionUtils.configureAction(this, "transformManager.editTransform");
        }

        public void actionPerformed(ActionEvent e) {

            Dialog ownerDialog = (Dialog) SwingUtilities.getWindowAncestor(panel);

            VEditTransformDialog editTransformDialog = new VEditTransformDialog(ownerDialog,
                                                                                                              Inter.get("dialog.editTransformDialog.title"), true);

            QueryTransformation transform;

            transform = (QueryTransformation) ((DefaultTableModel) panel.table.getModel()).getValueAt(panel.table.getSelectedRow(),
                                                                                                                                            0);
            QueryTransformation qt;

            try {
                // The row holds the object from the header list, and the transformation is fetched
                // again by id before editing; if the fetch fails, the error is logged and the
                // dialog is never shown.
                qt = (QueryTransformation) FileService.getFileById(QueryTransformation.class, transform.getId());
                editTransformDialog.setTransform(qt);
            }
            catch (ServerSideException e2) {
                LogUtils.log(e2);
                return;
            }
            // setData must follow setTransform, so the fields are filled and the OK state is
            // checked before the modal show blocks.
            editTransformDialog.setData();

            editTransformDialog.show();

            if (editTransformDialog.getModalResult() == VEditTransformDialog.MODAL_RESULT_OK)
                try {
                    // Saves through FileService.create, the same call used for new items, here
                    // with an object that already carries its id.
                    FileService.create(editTransformDialog.getTransform());
                    Object[] add = new Object[1];
                    add[0] = editTransformDialog.getTransform();
                    ((DefaultTableModel) panel.table.getModel()).setValueAt(add[0], panel.table.getSelectedRow(), 0);
                    panel.queryTransformations.set(panel.table.getSelectedRow(), add[0]);
                    // A renamed item may change position, so the list is re-sorted and the table
                    // is rebuilt from it with a new model; the old row order no longer applies.
                    Collections.sort(panel.queryTransformations, panel.new QueryComparator());
                    panel.table.setModel(new DefaultTableModel(panel.createObjectMatrix(panel.queryTransformations.toArray()),
                                                                                   new Object[]
                                                                                         {""}));

                    // Reselects the edited object at its new sorted position; e.g. renaming
                    // "alpha" to "zulu" in a three-item list moves the selection from row 0 to row
                    // 2.
                    int index = panel.queryTransformations.indexOf(editTransformDialog.getTransform());
                    panel.table.setRowSelectionInterval(index, index);

                }
                catch (ServerSideException e1) {
                    LogUtils.log(e1);
                }
        }

        final VTransformPanel panel;
    }


    /**
      * Action that is triggered by pressing on <tt>deleteTransformButton</tt>.
      * Deleting query that is selected.
      */
    protected static class DeleteTransformAction extends AbstractAction {

        public DeleteTransformAction(VTransformPanel panel) {

            this.panel = panel;
            ActionUtils.configureAction(this, "transformManager.deleteTransform");
        }

        public void actionPerformed(ActionEvent e) {

            // query that is selected

            QueryTransformation transform = (QueryTransformation) panel.table.getModel().getValueAt(panel.table.getSelectedRow(), 0);

            // Asks for confirmation showing the transformation's name; if the user declines,
            // everything is left as is.
            boolean ifShure = GuiUtils.confirm(panel, "confirm.deleteTransformation", new String[]{
                                          transform.getName()});

            if (!ifShure)
                return;
            try {
                // The server delete runs first, so on failure the row and the list entry are kept
                // and the error is only logged; on success both are removed, and the list removal
                // matches the same object shown in the row.
                FileService.delete(transform);

                ((DefaultTableModel) panel.table.getModel()).removeRow(panel.table.getSelectedRow());
                // remove from query array
                panel.queryTransformations.remove(transform);
            }
            catch (ServerSideException e1) {
                LogUtils.log(e1);
            }
        }

        final VTransformPanel panel;
    }

    /**
     * Orders by lowercased names, e.g. "beta" after "Alpha" because "beta" > "alpha"; as a
     * non-static inner class, it is created from the static action classes with panel.new.
     */
    public class QueryComparator implements Comparator {

        public QueryComparator() {
        }

        public int compare(Object o1, Object o2) {

            QueryTransformation transform1 = (QueryTransformation) o1;
            QueryTransformation transform2 = (QueryTransformation) o2;

            String name1;
            String name2;

            name1 = transform1.getName();
            name2 = transform2.getName();

            return name1.toLowerCase().compareTo(name2.toLowerCase());
        }
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("asd");

        frame.getContentPane().add(new VTransformPanel());

        frame.pack();
        frame.show();

    }

    public VTransformPanel() {

        setLayout(new BorderLayout());
        prepare();
        prepareListeners();
    }

    /**
     * Converts array of Objects to Object[i][1] matrix.
     */
    private Object[][] createObjectMatrix(Object[] data) {

        // Each element gets its own row in a single column: three objects give a 3 by 1 matrix,
        // and an empty array gives zero rows; the rows hold the element references themselves,
        // which is how the list and the table share instances.
        Object[][] temp = new Object[data.length][1];

        for (int i = 0; i < data.length; i++)
            temp[i][0] = data[i];
        return temp;

    }

    public QueryTransformation[] getQueryTransformations() {
        // Returns a new array of the current list in sorted order, reflecting the list as it is at
        // the time of the call.
        return (QueryTransformation[]) queryTransformations.toArray(new QueryTransformation[queryTransformations.size()]);
    }

    public JTable getTable() {
        return table;
    }


    protected void prepare() {

        toolBar = new DialogToolbar();

        editTransformAction = new EditTransformAction(this);
        deleteTransformAction = new DeleteTransformAction(this);

        // Edit and delete need a selected row, so they stay disabled until the selection listener
        // enables them.
        editTransformAction.setEnabled(false);
        deleteTransformAction.setEnabled(false);

        toolBar.add(new NewTransformAction(this, this));
        toolBar.add(editTransformAction);
        toolBar.add(deleteTransformAction);

        toolBar.adjustButtonWidths();

        JPanel pan = new JPanel();

        pan.setLayout(new BorderLayout());
        pan.add(toolBar, BorderLayout.WEST);

        add(pan, BorderLayout.NORTH);

        // QueryTransformations from database.

        try {
            // Loads the headers from QueryService and sorts them; on a server error the error is
            // logged and the table starts empty.
            QueryTransformation[] transforms = QueryService.getQueryTransformationHeaders();

            for (int i = 0; i < transforms.length; i++)
                queryTransformations.add(transforms[i]);

            Collections.sort(queryTransformations, new QueryComparator());
        }
        catch (ServerSideException e) {
            LogUtils.log(e);
        }

        // Fill model.

        DefaultTableModel tableModel = new DefaultTableModel(createObjectMatrix(queryTransformations.toArray()),
                                                                                                         new Object[]
                                                                                                               {""});

        // Table.

        table = new JTable(tableModel);

        table.setDefaultRenderer(Object.class, new TransformTableRenderer());
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        // Single selection keeps getSelectedRow pointing at the one row that the edit and delete
        // actions work on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowHorizontalLines(false);

        // Removing the editor for the column class stops in-place editing, so a double click
        // reaches the mouse listener and opens the edit dialog instead.
        table.setDefaultEditor(table.getModel().getColumnClass(0), null);   //no editor availiable

        JScrollPane sp = new JScrollPane(table);

        sp.setBorder(new EtchedBorder());

        add(sp, BorderLayout.CENTER);
    }

    /**
     * Must run after prepare, which creates the table and the actions these listeners use.
     */
    protected void prepareListeners() {
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // The edit action ignores the event it is given and works on the table's selected
                // row.
                if (e.getClickCount() == 2)
                    //double click
                    editTransformAction.actionPerformed(new ActionEvent(this, 0, ""));
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // getSelectedRow is -1 when nothing is selected, which disables both row actions.
                if (table.getSelectedRow() == -1) {
                    editTransformAction.setEnabled(false);
                    deleteTransformAction.setEnabled(false);
                }
                else {
                    editTransformAction.setEnabled(true);
                    deleteTransformAction.setEnabled(true);
                }
            }
        });
    }
    /**
     * The field initializer runs before the constructor body, so the list exists when prepare
     * fills it; it is the sorted backing list kept parallel to the table model's rows.
     */
    private List queryTransformations = new ArrayList();
    private JTable table;

    private DialogToolbar toolBar;
    EditTransformAction editTransformAction;
    private DeleteTransformAction deleteTransformAction;

}
