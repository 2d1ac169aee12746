/*
 * Keeps one shared registry of the open MainFrame windows and tracks which of them is active. The
 * shared instance is created lazily on the first getInstance call. Registering a frame makes it
 * active. Removing the active frame hands the role to the first remaining frame, or to null once
 * none are left.
 */
package com.landarel.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing of application frames. Frames provide coordination with
 * other frames and initialization of them.
 *
 */
 
public class FrameManager {
	private static FrameManager Instance;
	
	public static FrameManager getInstance() {
		if (Instance == null) {
			Instance = new FrameManager();
		}
		return Instance;
	}
	
	private MainFrame activeFrame;

	private List frames = new ArrayList();

	private FrameManager() {
	}
	
	public MainFrame getActiveFrame() {
		return activeFrame;
	}
	
	public MainFrame[] getFrames() {
		return (MainFrame[]) frames.toArray(new MainFrame[frames.size()]);
	}

	public void registerFrame(MainFrame frame) {
		frames.add(frame);
		activeFrame = frame;
	}

	public void setActiveFrame(MainFrame frame) {
		activeFrame = frame;
	}
	
	public void unregisterFrame(MainFrame frame) {
		boolean ok = frames.remove(frame);
		if (ok && frame == activeFrame) {
			// Runs only when the frame was actually in the list and was the active one. For
			// example, with frames [A, B] and B active, unregistering B makes A active, and
			// unregistering A afterwards leaves null.
			setActiveFrame(frames.size() > 0 ? (MainFrame) frames.get(0) : null);
		}
	}
}
