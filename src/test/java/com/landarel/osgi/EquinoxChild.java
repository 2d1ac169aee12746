package com.landarel.osgi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Main class of the child JVM the OSGi tests launch: starts Equinox with the given arguments as
 * its own main does (osgi.noShutdown true unless set, so the process ends once the framework has
 * stopped and no other thread keeps it), runs the configured application unless eclipse.ignoreApp is
 * true, and answers commands read from stdin on stdout, so the test can watch and steer the framework:
 * {@code state <bsn>}, {@code start <bsn>}, {@code stop <bsn>}, {@code services <class>}, {@code windows},
 * {@code click <button text>}, {@code close <window class>}, {@code exit}.
 */
public class EquinoxChild {

	public static void main(String[] args) throws Exception {
		if (System.getProperty("osgi.noShutdown") == null) {
			System.setProperty("osgi.noShutdown", "true");
		}
		final BundleContext context = EclipseStarter.startup(args, null);
		System.out.println("framework started");
		Thread commands = new Thread("commands") {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;) {
						command(context, line.trim());
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		};
		commands.setDaemon(true);
		commands.start();
		if (!"true".equals(System.getProperty("eclipse.ignoreApp"))) {
			Object result = EclipseStarter.run(null);
			System.out.println("application ended " + result);
		}
	}

	static void command(BundleContext context, String line) throws Exception {
		String[] words = line.split(" ");
		if (words[0].equals("exit")) {
			EclipseStarter.shutdown();
			System.exit(0);
		} else if (words[0].equals("windows")) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					System.out.println("window " + w.getClass().getName() + " "
							+ (w instanceof Frame ? ((Frame) w).getTitle() : ""));
				}
			}
			System.out.println("windows end");
		} else if (words[0].equals("click")) {
			// presses the showing button with the given text, as a user would
			final String text = line.substring(6);
			for (Window w : Window.getWindows()) {
				final AbstractButton b = w.isShowing() ? button(w, text) : null;
				if (b != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							b.doClick();
						}
					});
				}
			}
		} else if (words[0].equals("close")) {
			// closes the showing window of the given class, as a user would
			for (final Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getName().equals(words[1])) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
						}
					});
				}
			}
		} else if (words[0].equals("services")) {
			ServiceReference[] refs = context.getServiceReferences(words[1], null);
			for (int i = 0; refs != null && i < refs.length; i++) {
				Object protocols = refs[i].getProperty("url.handler.protocol");
				System.out.println("service " + words[1] + " " + (protocols instanceof String[]
						? Arrays.asList((String[]) protocols) : protocols));
			}
			System.out.println("services end");
		} else {
			Bundle bundle = null;
			for (Bundle b : context.getBundles()) {
				if (b.getSymbolicName().equals(words[1])) {
					bundle = b;
				}
			}
			if (words[0].equals("stop") && bundle != null) {
				bundle.stop();
			} else if (words[0].equals("start") && bundle != null) {
				bundle.start();
			}
			System.out.println("state " + words[1] + " " + (bundle == null ? "MISSING" : stateName(bundle.getState())));
		}
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static String stateName(int state) {
		switch (state) {
		case Bundle.ACTIVE: return "ACTIVE";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.STARTING: return "STARTING";
		case Bundle.STOPPING: return "STOPPING";
		case Bundle.INSTALLED: return "INSTALLED";
		default: return "UNINSTALLED";
		}
	}
}
