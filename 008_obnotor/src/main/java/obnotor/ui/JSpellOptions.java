/*
 * Modal options dialog that copies a SpellChecker's flags and suggestion force into ten check
 * boxes and a combo box when built, and writes every value back only when OK is pressed. The check
 * boxes sit in two columns of five, with the suggestion control and the button row below the
 * taller column. Cancel hides the dialog and leaves the checker as it was.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.SpellChecker;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  {@code JSpellOptions} is the modal window for spell checker options.
 *
 */
public class JSpellOptions extends JDialog implements ActionListener {
	SpellChecker checker_;

	DictionaryManagerItem[] languages_;

	/**
	 * Each check box starts from one checker getter and is read back only in ok().
	 */
	JCheckBox ignoreCase_;

	JCheckBox ignoreMixedCase_;

	JCheckBox ignoreDigits_;

	JCheckBox ignoreDuplicates_;

	JCheckBox ignoreURL_;

	JCheckBox checkPunctuation_;

	JCheckBox autoReplace_;

	JCheckBox allowCompound_;

	JCheckBox allowPrefixes_;

	JCheckBox allowFileExtensions_;

	JComboBox suggestForce_;

	JComboBox language_;

	private static ResourceBundle resources = null;

	static {
		try {
			// A missing bundle leaves resources null, and lmsg then falls back to the keys.
			resources = ResourceBundle.getBundle("obnotor.ui.JSpellOptions");
		} catch (MissingResourceException mre) {
		}
	}


	JSpellOptions(JFrame owner, SpellChecker checker) {
		super(owner, true);
		setTitle(lmsg("option_dialog"));

		checker_ = checker;

		Container p = getContentPane();

		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 8, 3, 8);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;

		ignoreCase_ = new JCheckBox(lmsg("Ignore_case"), checker.getIgnoreCase());
		p.add(ignoreCase_, c);
		c.gridy++;
		ignoreMixedCase_ = new JCheckBox(lmsg("Ignore_mixed_case_words"), checker.getIgnoreMixedCase());
		p.add(ignoreMixedCase_, c);
		c.gridy++;
		ignoreDigits_ = new JCheckBox(lmsg("Ignore_words_with_digits"), checker.getIgnoreDigits());
		p.add(ignoreDigits_, c);
		c.gridy++;
		ignoreDuplicates_ = new JCheckBox(lmsg("Ignore_duplicates"), checker.getIgnoreDuplicates());
		p.add(ignoreDuplicates_, c);
		c.gridy++;
		ignoreURL_ = new JCheckBox(lmsg("Ignore_URL"), checker.getIgnoreURL());
		p.add(ignoreURL_, c);
		c.gridy++;
		// Row after the left column, later raised to the right column's next row so the controls
		// below clear both columns.
		int lly = c.gridy;

		c.gridx++; // right side
		c.gridy = 0;
		checkPunctuation_ = new JCheckBox(lmsg("Check_punctuation"), checker.getCheckPunctuation());
		p.add(checkPunctuation_, c);
		c.gridy++;
		autoReplace_ = new JCheckBox(lmsg("Enable_auto_replace"), checker.getAutoReplace());
		p.add(autoReplace_, c);
		c.gridy++;
		allowCompound_ = new JCheckBox(lmsg("Allow_compound_words"), checker.getAllowCompound());
		p.add(allowCompound_, c);
		c.gridy++;
		allowPrefixes_ = new JCheckBox(lmsg("Allow_general_prefixes"), checker.getAllowPrefixes());
		p.add(allowPrefixes_, c);
		c.gridy++;
		allowFileExtensions_ = new JCheckBox(lmsg("Allow_file_extensions"), checker.getAllowFileExtensions());
		p.add(allowFileExtensions_, c);
		c.gridy++;
		lly = Math.max(c.gridy, lly); /* max of both columnes, for row position */

		JLabel label = new JLabel(lmsg("suggestion_force"));
		c.gridx = 0;
		// lly++ puts the label and combo on this row and leaves the next row for the buttons.
		c.gridy = lly++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		p.add(label, c);
		suggestForce_ = new JComboBox(new String[]{lmsg("Less_suggestions"), lmsg("Normal_suggestions"), lmsg("More_suggestions")});
		// the combo box index is the suggestion force offset by 2
		suggestForce_.setSelectedIndex(checker.getSuggestionForce() - 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx++;
		p.add(suggestForce_, c);

		JPanel bp = new JPanel(new GridLayout(1, 2, 16, 0));
		// The button panel spans both columns and sits at the right edge.
		c.gridwidth = 2;
		c.gridy = lly;
		c.insets = new Insets(15, 0, 8, 8);
		c.anchor = GridBagConstraints.EAST;
		p.add(bp, c);
		JButton b = new JButton(lmsg("OK"));
		b.setActionCommand("ok");
		b.addActionListener(this);
		bp.add(b);
		this.getRootPane().setDefaultButton(b);
		b = new JButton(lmsg("Cancel"));
		b.setActionCommand("cancel");
		b.addActionListener(this);
		bp.add(b);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("ok"))
			ok();
		else if (cmd.equals("cancel"))
			cancel();
	}

	/* ---------------------------------------------------- */

	void ok() {
		// Every control is written back, changed or not.
		checker_.setIgnoreCase(ignoreCase_.isSelected());
		checker_.setIgnoreMixedCase(ignoreMixedCase_.isSelected());
		checker_.setIgnoreDigits(ignoreDigits_.isSelected());
		checker_.setIgnoreDuplicates(ignoreDuplicates_.isSelected());
		checker_.setIgnoreURL(ignoreURL_.isSelected());
		checker_.setCheckPunctuation(checkPunctuation_.isSelected());
		checker_.setAutoReplace(autoReplace_.isSelected());
		checker_.setAllowCompound(allowCompound_.isSelected());
		checker_.setAllowPrefixes(allowPrefixes_.isSelected());
		checker_.setAllowFileExtensions(allowFileExtensions_.isSelected());
		int i = suggestForce_.getSelectedIndex();
		// Reverses the offset, so index 0 stores force 2; with no selection (-1), force 1 is
		// stored.
		checker_.setSuggestionForce(i + 2);
		setVisible(false);
	}

	void cancel() {
		// Leaves the checker untouched; the controls keep their edited state if this instance is
		// shown again.
		setVisible(false);
	}
	
	/* ---------------------------------------------------- */

	private static String lmsg(String s) {
		try {
			return resources.getString(s);
		} catch (Exception e) {
			// A missing bundle or key yields the key with underscores as spaces, so Ignore_case
			// reads Ignore case.
			return s.replace('_', ' ');
		}
	}
}
