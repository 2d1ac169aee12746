/*
 * Shows a single date operand as text next to an ellipsis button and registers itself as the
 * listener. Each action opens a date-operand dialog; unless that dialog was canceled, the field
 * stores the dialog's result and redisplays it through OperandPresenter.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.EllipsisField;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.client.util.view.OperandPresenter;
import com.landarel.search.DateOperand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class DateField extends EllipsisField implements ActionListener {
    
      /**
       * Stand-alone demo that shows the field inside a dialog over an empty frame.
       */
      public static void main(String[] args) {
            GuiUtils.setLookAndFeel();

            JFrame frame = new JFrame("DateField");
            frame.show();
            JDialog dialog = new JDialog(frame);

            dialog.getContentPane().add(new DateField(dialog, new DateOperand()));
            dialog.pack();
            dialog.show();
    }
    
    private JDialog owner; 
    /**
     * May be null, in which case the displayed text comes from
     * OperandPresenter.dateToString(null).
     */
    private Object dateOperand;
    private DateOperandDialog dialog;
    
    public DateField( JDialog owner,Object dateOperand) {
        this.owner = owner;
        this.dateOperand = dateOperand;
        listener = this;
        
        updateField();
    }

    public void actionPerformed(ActionEvent e) {
        DateOperandDialog  d = getDialog();
        d.show();
        if (!d.wasCanceled()) {
            dateOperand = d.getDateOperand();
            updateField();
        }
    }
    
    public Object getDateOperand() {
        return dateOperand;
    }
    
    /**
     * The dialog is built once and reused on later clicks. It is seeded with the current operand,
     * or with a fresh DateOperand when that is null.
     */
    private DateOperandDialog getDialog() {
        if (dialog == null) {
            dialog = new DateOperandDialog(owner,dateOperand != null ? dateOperand : new DateOperand());
        }
        return dialog;
    }

    private void updateField() {
        textField.setText(OperandPresenter.dateToString(dateOperand));     
    }

}
