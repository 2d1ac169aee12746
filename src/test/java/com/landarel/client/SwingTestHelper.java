package com.landarel.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The Swing helpers the tests that drive the started client share. */
public final class SwingTestHelper {

	public static final long TIMEOUT = 60000;

	private SwingTestHelper() {
	}

	/** Runs c on the event thread and waits for its result; its exception or error is thrown here. */
	@SuppressWarnings("unchecked")
	public static <T> T onEdt(final Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Throwable e) {
					result[1] = e;
				}
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		} else if (result[1] != null) {
			throw (Error) result[1];
		}
		return (T) result[0];
	}

	/** Polls the condition on the event thread; on time-out names the showing windows and their messages. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!onEdt(condition).booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; windows: " + onEdt(new Callable<String>() {
					public String call() {
						StringBuilder b = new StringBuilder();
						for (Window w : Window.getWindows()) {
							if (w.isShowing()) {
								b.append('[').append(w.getClass().getSimpleName());
								for (JOptionPane p : findAll(w, JOptionPane.class)) {
									b.append(' ').append(p.getMessage());
								}
								for (JLabel l : findAll(w, JLabel.class)) {
									b.append(" '").append(l.getText()).append('\'');
								}
								b.append(']');
							}
						}
						return b.toString();
					}
				}));
			}
			Thread.sleep(100);
		}
	}

	public static <T extends Window> T waitForWindow(final Class<T> type) throws Exception {
		return waitForWindow(type, null);
	}

	/** Waits for a showing window of the type (and the title, if given). */
	public static <T extends Window> T waitForWindow(final Class<T> type, final String title) throws Exception {
		final Object[] found = new Object[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (type.isInstance(w) && w.isShowing()
							&& (title == null || title.equals(((java.awt.Dialog) w).getTitle()))) {
						found[0] = w;
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
		});
		return type.cast(found[0]);
	}

	/** The components of a type under c, depth first; a menu's items count as its children. */
	public static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Container) {
				result.addAll(findAll((Container) child, type));
			}
		}
		return result;
	}

	/** Clicks b later on the event thread: for buttons that open a modal dialog. */
	public static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
