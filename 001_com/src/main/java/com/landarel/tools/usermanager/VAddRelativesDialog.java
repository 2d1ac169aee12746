/*
 * Modal dialog that lists every user from the server cache and lets the caller pick several. The
 * model and list are built in createComponents, wrapped in a scroll pane by createMainPanel, and
 * filled in prepare. Listeners keep the OK button enabled only while something is selected. After
 * OK, whether pressed or reached by a double click, the caller reads the picks from
 * getSelectedUsers.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IUser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VAddRelativesDialog extends OKCancelDialog
{
    protected JList list;
    protected UserListModel userListModel;


    /**
     * pack and centring run after the superclass constructor, so the list and panel already exist
     * when the size is computed.
     */
    public VAddRelativesDialog(Dialog owner, String title)
    {
        super(owner, title, true);

        pack();
        setLocationRelativeTo(getOwner());
    }


    public VAddRelativesDialog(Frame owner, String title)
    {
        super(owner, title, true);

        pack();
        setLocationRelativeTo(getOwner());
    }


    /**
     * The model must exist before the list, which binds to it here and is later placed in the main
     * panel.
     */
    protected void createComponents()
    {
        super.createComponents();

        userListModel = new UserListModel();

        list = new JList(userListModel);
    }

    protected JComponent createMainPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JScrollPane sp = new JScrollPane(list);
        panel.add(sp);

        return panel;
    }

    /**
     * The Object[] from the list is copied into an IUser[]; an element that is not an IUser would
     * make arraycopy throw ArrayStoreException. With no selection the result is an empty array.
     */
    public IUser[] getSelectedUsers()
    {
        Object[] values = list.getSelectedValues();
        IUser[] result = new IUser[values.length];

        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    protected void prepare()
    {
        super.prepare();

        try
        {
            // If the cache fails, the error is shown and the list stays empty, so OK stays
            // disabled.
            userListModel.setUsers(ServerUserCache.getInstance().getAllUsers());
        }
        catch (ServerSideException e1)
        {
            GuiUtils.showErrorMessage(this, e1);
        }

        // A fixed height of 20 pixels spares the list from measuring every cell through the
        // renderer.
        list.setFixedCellHeight(20);
        list.setCellRenderer(new UserRenderer());

        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    protected void prepareListeners()
    {
        super.prepareListeners();

        list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // OK is enabled only while at least one row is selected; getSelectedIndex is -1
                // when none is.
                okButton.setEnabled(list.getSelectedIndex() != -1);
            }
        });

        // Changes to the model can drop the selection, so each one re-checks whether OK may stay
        // enabled.
        userListModel.addListDataListener(new ListDataListener()
        {
            public void contentsChanged(ListDataEvent e)
            {
                okButton.setEnabled(hasSelection());
            }


            private boolean hasSelection()
            {
                if (userListModel.getSize() == 0)
                {
                    return false;
                }
                else if (list.getSelectedIndex() == -1)
                {
                    return false;
                }

                return true;
            }


            public void intervalAdded(ListDataEvent e)
            {
                okButton.setEnabled(hasSelection());
            }


            public void intervalRemoved(ListDataEvent e)
            {
                okButton.setEnabled(hasSelection());
            }
        });

        // double click confirms the selection
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click confirms, just as the OK button does, with whatever is selected
                // at that moment.
                if (e.getClickCount() == 2)
                {
                    okPressed();
                }
            }
        });
    }
}
