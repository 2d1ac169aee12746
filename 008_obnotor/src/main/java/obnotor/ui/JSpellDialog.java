/*
 * Wraps a JSpellComponent in a dialog and runs a spelling check each time popup(true) shows it.
 * Constructors build the component, attach it through setComponent and pick the personal and main
 * dictionaries. The component's "spell_done" action or closing the window hides and disposes the
 * dialog. The static check, enableAutoCheck and disableAutoCheck methods share one lazily built
 * dialog in StaticDialog, created by initStaticChecker from the text component's enclosing frame
 * or dialog. place positions a window against its owner's bounds and clamps it to the screen.
 */
package obnotor.ui;

import obnotor.engine.SpellException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * {@code JSpellDialog} popups a dialog window for checking text 
 * for spelling errors.
 *
 */
public class JSpellDialog extends JDialog implements ActionListener {
	JSpellComponent component_;
	
	/**
	 * Shared dialog for the static entry points; null until initStaticChecker first finds a frame
	 * or dialog ancestor, then reused by every later call, which replaces its source each time.
	 */
	static JSpellDialog StaticDialog = null;
	/**
	 * Placement codes for place: negative values mean the top (or, for the LEFTS codes, the left)
	 * edge, positive the bottom or right edge, magnitude 2 outside the owner's bounds and 1 inside
	 * them; CENTER serves both axes.
	 */
	public static final int TOP_OUT = -2;
	public static final int TOP_IN = -1;
	public static final int CENTER = 0;
	public static final int BOTTOM_IN = 1;
	public static final int BOTTOM_OUT = 2;
	public static final int LEFTS_OUT = -2;
	public static final int LEFTS_IN = -1;
	public static final int RIGHTS_IN = 1;
	public static final int RIGHTS_OUT = 2;
	
	public JSpellDialog(JFrame frame, JTextComponent source, String language, String dictionary) throws SpellException, IOException {
		this(frame, new JTextSource(source), language, dictionary, true);
	}

	/* ---------------- Public Methods -------------- */
	/**
	 * 初始化对话框
	 */
	public JSpellDialog(JFrame frame, TextSource source, String language, String dictionary, boolean modal) throws SpellException, IOException {
		super(frame, JSpellComponent.lmsg("Spell-Checker"), modal);
		JSpellComponent c = new JSpellComponent(source, language);
		setComponent(c);
		c.setPersonalDictionary("%L%.tdi"); 
		if (dictionary != null)
			c.selectDictionary(dictionary);
	}

	public JSpellDialog(JDialog dialog, TextSource source, String language,
			String dictionary, boolean modal) throws SpellException,
			IOException {
		super(dialog, JSpellComponent.lmsg("Spell-Checker"), modal);
		JSpellComponent c = new JSpellComponent(source, language);
		setComponent(c);
		c.setPersonalDictionary("%L%.tdi");
		if (dictionary != null)
			c.selectDictionary(dictionary);
	}

	/**
	 * 
	 * 文本拼写错误检测
	 * 
	 * @param component
	 *            TextComponent to be spell checked.
	 */
	public static void check(JTextComponent component, String dictionary) {
		try {
			//初始化拼写检查默认

			initStaticChecker(component, dictionary);
			//设置对话框检测组件
			StaticDialog.setSource(new JTextSource(component));
			// A zero width means the dialog has never been packed, so it is placed only on the
			// first check, to the right of its owner with tops aligned; later checks keep its last
			// location.
			if (StaticDialog.getSize().width == 0)
				place(StaticDialog, component, RIGHTS_OUT, TOP_IN);
			StaticDialog.popup(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(StaticDialog, "** Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 设置自动检测
	 * 
	 * @param component
	 *            TextComponent to be spell checked.
	 */
	public static void enableAutoCheck(JTextComponent component, String dictionary) {
		try {
			initStaticChecker(component, null);
			JTextAutoSpellCheck.stopChecking(component);
			// to change dictionary need to stopChecking first.
			new JTextAutoSpellCheck(component, StaticDialog.getChecker(), dictionary, true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(StaticDialog, "** Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * 停止自动检测
	 * @param component
	 *            TextComponent to stop checking events from.
	 */
	public static void disableAutoCheck(JTextComponent component) {
		try {
			initStaticChecker(component, null);
			JTextAutoSpellCheck.stopChecking(component);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(StaticDialog, "** Error: " + e);
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------------------------

	static void initStaticChecker(JTextComponent component, String dictionary) throws Exception {
		// Only the first call builds the dialog, with null source and language and the dictionary
		// defaulting to "en"; later calls reuse it.
		if (StaticDialog == null) {	
			JFrame f = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class,	component);
			String dict = dictionary == null ? "en" : dictionary;
			if (f != null) {
				StaticDialog = new JSpellDialog(f,null,null,dict,true);
			} else {
				// A JDialog ancestor is tried only when no JFrame encloses the component; with
				// neither, StaticDialog stays null and the next dereference throws a
				// NullPointerException, reported by the calling entry point's catch block.
				JDialog d = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class,	component);
				if (d != null) {
					StaticDialog = new JSpellDialog(d,null,null,dict,true);
				}
			}
		}	
		// A non-null dictionary is reselected on every call, so a later check can switch the
		// shared dialog to another dictionary.
		if (dictionary != null)
			StaticDialog.getComponent().selectDictionary(dictionary);
	}

	// -----------------------------------------------------------------------------------

	/**
	 * Returns the TextSource that will be modified by the spelling checker.
	 */
	public TextSource getSource() {
		return getComponent().getSource();
	}

	/**
	 * Sets the source that will be modified by the spelling checker.
	 */
	public void setSource(TextSource source) {
		getComponent().setSource(source);
	}

	/**
	 * Sets the text component that will be modified by the spelling checker.
	 */
	public void setSource(JTextComponent component) {
		getComponent().setSource(new JTextSource(component));
	}

	/**
	 * Returns the JSpellComponent that contains the spell-checking GUI.
	 */
	public JSpellComponent getComponent() {
		return component_;
	}

	/**
	 *  Returns the current spell checker.
	 */
	public SpellControl getChecker() {
		return getComponent().getChecker();
	}

	/* ---------- Internal Methods ---------- */

	void setComponent(JSpellComponent c) {
		component_ = c;
		component_.addActionListener(this);
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(component_, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				try {
					// Closing from the window frame first lets the component finish through
					// done(), then hides and disposes like the "spell_done" action.
					component_.done();
					popup(false);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(JSpellDialog.this, "** Error: " + e);
				}
			}
		});
	}

	/**
	 * Messages from the JSpellComponent.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("spell_done"))
			popup(false);
	}

	/**
	 * Popup the spell checker dialog.
	 */
	public void popup(boolean on) {
		if (on) {
			try {
				// A failed check is shown in the component's status line and printed, and the
				// dialog still opens.
				component_.check(); // Do it.
			} catch (Exception e) {
				component_.status("** Error: " + e);
				e.printStackTrace();
			}
			pack();
			super.setVisible(true);
			toFront();
		} else {
			super.setVisible(false);
			// dispose releases the native window resources; a later popup(true) packs and shows it
			// again, so the same dialog stays reusable.
			dispose();
		}
	}

	/**
	 * Place the window on the screen relative to its owner window.
	 */
	public static void place(Window w, Component c, int horizontal, int vertical) {
		Dimension sd = c.getToolkit().getScreenSize();
		w.pack();
		Dimension dd = w.getSize();
		// The ancestor Window of w is its owner, so every position below is relative to the
		// owner's bounds, while c only supplies the screen size.
		Rectangle cb = ((Window) SwingUtilities.getAncestorOfClass(
				Window.class,
				w)).getBounds();

		// An unknown code leaves l at the owner's left edge, as LEFTS_IN does. For RIGHTS_OUT,
		// owner x=100 and width=600 give l=700.
		int l = cb.x;
		switch (horizontal) {
		case LEFTS_OUT:
			l = cb.x - dd.width;
			break;
		case LEFTS_IN:
			l = cb.x;
			break;
		case CENTER:
			l = cb.x + (cb.width - dd.width) / 2;
			break;
		case RIGHTS_IN:
			l = cb.x + cb.width - dd.width;
			break;
		case RIGHTS_OUT:
			l = cb.x + cb.width;
			break;
		}
		// Clamp to the screen: on a 1024-pixel-wide screen with owner x=800, width=600 and dialog
		// width 300, RIGHTS_OUT gives l=1400, and 1400+300 > 1024 pulls l back to 724.
		if (l < 0)
			l = 0;
		else if ((l + dd.width) > sd.width)
			l = sd.width - dd.width;

		int t = cb.y;
		switch (vertical) {
		case TOP_OUT:
			t = cb.y - dd.height;
			break;
		case TOP_IN:
			t = cb.y;
			break;
		case CENTER:
			t = cb.y + (cb.height - dd.height) / 2;
			break;
		case BOTTOM_IN:
			t = cb.y + cb.height - dd.height;
			break;
		case BOTTOM_OUT:
			t = cb.y + cb.height;
			break;
		}
		if (t < 0)
			t = 0;
		else if ((t + dd.height) > sd.height)
			t = sd.height - dd.height;

		w.setLocation(l, t);
	}
}
