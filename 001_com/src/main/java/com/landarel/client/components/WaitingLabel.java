package com.landarel.client.components;

import com.landarel.client.images.Images;

import javax.swing.JLabel;

/**
 * Label telling that a job runs: shows the waiting icon and a message while the job runs,
 * and the job's result message without the icon afterwards.
 */
public class WaitingLabel extends JLabel {

    public WaitingLabel() {
        super(" ");
    }

    public void startWaiting(String message) {
        setIcon(Images.getIcon(Images.WAIT_IMAGE));
        setText(message);
    }

    public void stopWaiting(String message) {
        setIcon(null);
        setText(message);
    }
}
