/*
 * Edits a list of date operands, with a toolbar of add, edit and remove actions above a scrolling
 * JList whose model reads straight from the panel's dateList. The actions open a DateOperandDialog
 * and push changes through DateListModel, which mutates dateList and fires the matching list
 * events. The panel turns every such event into a "data" property change so that outside listeners
 * learn of edits. Selection changes update the toolbar buttons, and a double click runs the edit
 * action. prepare must run before prepareListeners, because the listeners attach to the model and
 * list that prepare creates.
 */
package com.landarel.client.components.search;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.util.view.OperandPresenter;
import com.landarel.search.DateOperand;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DateListPanel extends JPanel {
 
    /**
     * Backing store for the model. setDateList replaces it rather than copying, so the model then
     * edits the caller's own list.
     */
    private List dateList = new ArrayList();
    private JDialog owner;
    private DateListModel dataModel;
    
    private Action addAction;
    Action editAction;
    private Action removeAction;
    
    private JList dateJList;

    public DateListPanel(JDialog owner) {
        this.owner = owner;
        prepare();
        prepareListeners();
    }
    
    public List getDateList() {
        return dateList ;
    }

    protected void prepare() {
        dataModel = new DateListModel(this);
        dateJList = new JList(dataModel);
        dateJList.setVisibleRowCount(3);
        dateJList.setCellRenderer(new DateOperandCellRenderer(this));
        DialogToolbar toolBar = new DialogToolbar();
        addAction = new AddAction(this);
        toolBar.add(addAction);
        
        editAction = new EditAction(this);
        toolBar.add(editAction);
        
        removeAction = new RemoveAction(this);
        toolBar.add(removeAction);
        
        toolBar.adjustButtonSizes();
        
         double sizes[][] =
            {
                    { 5, TableLayout.FILL, 5 }, // columns
                    {5, TableLayout.PREFERRED, 5,TableLayout.FILL,5}, // rows
            };

        setLayout(new TableLayout(sizes));
        
        add(toolBar ,"1,1,F,C");
        add(new   JScrollPane(dateJList),"1,3,F,F");
        
        // Runs only after all three actions exist, so edit and remove both start disabled while
        // nothing is selected.
        updateButtons();
        
    }
    
    protected void prepareListeners() {
        dataModel.addListDataListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent arg0) {
                fireChanged();
            }

            private void fireChanged() {
                // Both values are null, and PropertyChangeSupport still delivers the event in that
                // case. Listeners therefore have to re-read getDateList to see what changed.
                firePropertyChange("data",null,null);
            }

            public void intervalAdded(ListDataEvent arg0) {
                fireChanged();
            }

            public void intervalRemoved(ListDataEvent arg0) {
                fireChanged();
            }
        });
        
        dateJList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A multi-click edits only when exactly one row is selected, because editAction is
                // enabled only then.
                if (e.getClickCount() > 1 && editAction.isEnabled()) {
                    editAction.actionPerformed(null);
                }
            }
        });
        
        dateJList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }});
        
        
    }

    public void setDateList(List dateList) {
        // The old size must be read before the list is swapped, so that the removal event covers
        // the rows the JList still shows.
        int oldSize = this.dateList.size();
        this.dateList = dateList;
        dataModel.refreshDateList(oldSize);
    }
    
    
    private void updateButtons() {
        // Edit needs exactly one selected row, while remove works on one or more.
        int selected = dateJList.getSelectedIndices().length;
        editAction.setEnabled(selected == 1);
        removeAction.setEnabled(selected > 0);
    }
    
    private static class AddAction extends AbstractAction {
        final DateListPanel panel;
        
        public AddAction(DateListPanel panel) {
            this.panel = panel;
            ActionUtils.configureAction(this,"addItem");
        }

        public void actionPerformed(ActionEvent e) {
            // A new entry starts as a TODAY operand in the dialog, and nothing is added if the
            // dialog is canceled.
            DateOperandDialog dialog = new DateOperandDialog(panel.owner, new DateOperand(DateOperand.TODAY));
            dialog.show();
            if (!dialog.wasCanceled()) {                
                panel.dataModel.addDate(dialog.getDateOperand());
            }
            
        }
        
    }
 

    private static class DateOperandCellRenderer extends DefaultListCellRenderer {
        final DateListPanel panel;
        
        private DateOperandCellRenderer(DateListPanel panel) {
            this.panel = panel;
        }


        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Displays the operand's presenter text instead of its toString output.
        setText(OperandPresenter.dateToString(value));
        return this;
        }
        
        
    }
    
    
    private static class DateListModel extends AbstractListModel {
        final DateListPanel panel;
        
        private DateListModel(DateListPanel panel) {
            this.panel = panel;
        }

        public void addDate(Object dateOperand) {
            panel.dateList.add(dateOperand);
            int index = panel.dateList.indexOf(dateOperand);                                
            fireIntervalAdded(this,index,index);
        }
        
        public void dateChanged(int index,Object dateOperand) {
            panel.dateList.set(index,dateOperand);
            fireContentsChanged(this,index,index);
        }

        public Object getElementAt(int index) {
            return panel.dateList.get(index);
        }

        public int getSize() {
            return panel.dateList.size();
        }

        /**
         * Announces a full replacement. With 3 old and 2 new entries, it fires a removal of 0..2
         * and then an addition of 0..1. An empty side fires nothing, since 0..-1 is not a valid
         * interval.
         */
        public void refreshDateList(int oldSize) {
           if (oldSize > 0) {
               fireIntervalRemoved(this,0,oldSize - 1);
           }
           int newSize = panel.dateList.size();
           if (newSize > 0) {
               fireIntervalAdded(this,0,newSize - 1);
           }
            
        }

        public void removeDate(Object dateOperand) {
          // The index is read before removal, because afterwards the value may no longer be found.
          // Removal goes by value, so the first equal entry is the one removed.
          int index = panel.dateList.indexOf(dateOperand); 
          panel.dateList.remove(dateOperand);
          fireIntervalRemoved(this,index,index);
        }
    }
    
    private static class  RemoveAction extends AbstractAction {
        final DateListPanel panel;
        
        public RemoveAction(DateListPanel panel) {
            this.panel = panel;
            ActionUtils.configureAction(this,"removeItem");        
        }
        
        public void actionPerformed(ActionEvent e) {
            // Items are removed by value one at a time, so each event reports the item's position
            // after the earlier removals.
            Object[] values = panel.dateJList.getSelectedValues();
            for(int i = 0 ; i < values.length ; i++) {
                panel.dataModel.removeDate(values[i]);
            }             
        }

        
    }
    
    private static class EditAction extends AbstractAction {
        final DateListPanel panel;
        
        public EditAction(DateListPanel panel) {
            this.panel = panel;
            ActionUtils.configureAction(this,"editItem");
        }

        public void actionPerformed(ActionEvent e) {
            // The index is taken before the dialog is shown, and the result replaces the entry at
            // that index instead of being appended.
            int index = panel.dateJList.getSelectedIndex();
            DateOperandDialog dialog = new DateOperandDialog(panel.owner,panel.dateJList.getSelectedValue());
            dialog.show();
            if (!dialog.wasCanceled()) {
                
                panel.dataModel.dateChanged(index,dialog.getDateOperand());              
            }
            
        }

        


        
    }

}
