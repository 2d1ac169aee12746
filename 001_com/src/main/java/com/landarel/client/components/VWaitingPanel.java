package com.landarel.client.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Bar shown above an editor tab while the tab is loaded or saved: the state message and a
 * Cancel button that interrupts the working thread and runs the cancel handler.
 */
public class VWaitingPanel extends JPanel {

    private final WaitingLabel label = new WaitingLabel();
    private Thread thread;

    public VWaitingPanel(final Runnable cancelHandler) {
        super(new BorderLayout(5, 0));
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        JButton cancelButton = ComponentFactory.createJButton("button.cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }
                if (cancelHandler != null) {
                    cancelHandler.run();
                }
            }
        });
        add(label, BorderLayout.CENTER);
        add(cancelButton, BorderLayout.EAST);
    }

    public void setMessageText(String message) {
        label.startWaiting(message);
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }
}
