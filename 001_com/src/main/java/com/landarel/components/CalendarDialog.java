/*
 * Shows a pop-up calendar window where the user picks a date, clears it, or cancels. The
 * constructor lets ClosableWindow register its listeners, then init builds the calendar, the three
 * buttons and the table layout. Ok and Clear both mark the window as not canceled, store the
 * choice through setDate and hide the window. Cancel, window closing and Esc go through
 * ClosableWindow's cancel or close action, and both of these end in this class's close. Callers
 * then read wasCanceled and getDate, which yields null after Clear.
 */
package com.landarel.components;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.toedter.calendar.JCalendar;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Dialog to input date
 */
public class CalendarDialog extends ClosableWindow implements LayoutConstants {
    
    /**
     * Creates CalendarDialog containing a calendar and a 'Ok' button.
     */
    public CalendarDialog(Window owner, boolean needTime) {
        super(owner);
        init(needTime);
    }

    /**
     * This method is redefined to set default button for this dialog.
     *
     */
    public void addNotify() {
        super.addNotify();
        // Runs after super.addNotify has made the window displayable and pushed it onto the
        // PopupWindowStack; making Ok the default button lets Enter confirm the date.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     *  Closes this window.
     */
    public void close() {
        // Only hides the window, unlike ClosableWindow.close, which disposes it, so the calendar
        // and the isDateEmpty flag stay readable through getDate afterwards.
        setVisible(false);
    }

    public Date getDate() {
        // After Clear the calendar holds the current time as filler, so the flag must be checked
        // first; in that case the result is null.
        return isDateEmpty ? null : jcalendar.getCalendar().getTime();
    }

    public JCalendar getJCalendar() {
        return jcalendar;
    }
    /**
     * This flag indicates that date should be nullified
     */
    private boolean isDateEmpty = false;
    /**
     * main method to test this class
     * @param args
     */
    public static void main(String[] args) {
        final CalendarDialog dialog = new CalendarDialog(new JFrame(), false);
        dialog.addWindowListener(new WindowAdapter()  {
            public void windowClosed(WindowEvent e) {
                Date date = dialog.getDate();
                System.out.println("date = "+
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
                System.exit(0);  
            }
        });
        dialog.pack();
        dialog.show();
    }
    private JCalendar jcalendar;
    /**
     * 'Ok' button.
     */
    private JButton okButton;

    private void init(boolean needTime) {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        
        jcalendar = new JCalendar(needTime);

        okButton = ComponentFactory.createJButton("button.ok");
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    wasCanceled = false;
                    // Copies the calendar's own selection through setDate, which also resets an
                    // isDateEmpty left by an earlier Clear.
                    setDate(jcalendar.getCalendar().getTime());
                    close();
                }
            });
        JButton buttonCancel = ComponentFactory.createJButton("button.cancel");
        buttonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            });
        JButton clearButton = ComponentFactory.createJButton("button.clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wasCanceled = false;
                // A null date sets isDateEmpty and puts the current time in the calendar, so
                // getDate returns null until Ok is pressed or setDate gets a real date.
                setDate(null);
                close();
            }
        });

        JPanel buttonBox = new JPanel();
        // Clear sits at the left; the glue pushes Ok and Cancel to the right edge, with 5 pixels
        // between them.
        buttonBox.add(clearButton);
        buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(buttonCancel);
        JPanel pane = new JPanel();
        // -1.0 fills the remaining space, -2.0 takes the preferred size
        double[][] sizes = new double[][]{
            {5.0, -1.0, 5.0},
            {5.0, -1.0, 3.0, -2.0, 3.0, -2.0, 5.0}};
        pane.setLayout(new TableLayout(sizes));

        // Cell 1,1 is the fill column and the fill row, so the calendar takes all spare space;
        // rows 3 and 5 take their preferred heights between 3-pixel gaps, with 5-pixel margins at
        // the edges.
        pane.add(jcalendar, "1,1,F,F");
        pane.add(new JPopupMenu.Separator(), "1,3,F,C");
        pane.add(buttonBox, "1,5,F,C");

        pane.setBorder(UIManager.getBorder("PopupMenu.border"));
        setContentPane(pane);
        pack();
    }
    
    /**
     * Whether the date is given with its day (JCalendar keeps no such flag).
     */
    private boolean daySelected = true;

    public boolean isDaySelected() {
        return daySelected;
    }
    
    public void setDate(Date time) {
        isDateEmpty = time == null;
        if (isDateEmpty) {
            // Dummy date. isDateEmpty flag indicates that
            // current date should be deleted
            time = new Date();
        }
        jcalendar.getCalendar().setTime(time);
    }
    
    /**
     * The flag is only stored here and returned by isDaySelected; nothing else in this class reads
     * it.
     */
    public void setDaySelected(boolean daySelected) {
        this.daySelected = daySelected;
    }
}
