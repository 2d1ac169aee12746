/*
 * Modal dialog for browsing and pruning a SpellChecker's editable dictionaries. The constructor
 * lays out a dictionary list, a language combo box, a scrolling word list and buttons, packs using
 * placeholder rows, then calls setLanguage for the checker's current language. setLanguage selects
 * the language in the checker and refills the dictionary list, and each settled dictionary
 * selection runs getWords to open that dictionary and list its words. Removals go straight to the
 * checker.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.EditableWord;
import obnotor.engine.SpellChecker;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The {@code JSpellDictEdit} class implements a modal dialog for
 * editing dictionaries.
 *
 */
public class JSpellDictEdit extends JDialog implements ActionListener, ListSelectionListener {
	SpellChecker checker_;
	DictionaryManagerItem[] languages_;
	private JComboBox languageBox_;
	private JList dictList_;
	private JList wordList_;
	private JViewport wordPort_;
	private EditableWord[] ewords_;

	
	private static ResourceBundle resources = null;

	static {
		try {
			resources = ResourceBundle.getBundle("obnotor.ui.JSpellDictEdit");
		} catch (MissingResourceException mre) {
		}
	}

	JSpellDictEdit(JFrame owner, SpellChecker checker) {
		super(owner, true);
		setTitle(lmsg("Dictionary_management"));
		checker_ = checker;
		Container p = getContentPane();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 8, 3, 8);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		p.add(new JLabel(lmsg("dictionaries")), c);
		c.gridy++;
		// Placeholder rows size the list before real data arrives: the row count sets its height
		// and the long last entry its width, and that preferred size becomes the minimum.
		String[] files = new String[] { " ", " ", " ", " ", " ", "mmmmmmmmmmmmmm" };
		dictList_ = new JList(files);
		dictList_.addListSelectionListener(this);
		dictList_.setBorder(BorderFactory.createLoweredBevelBorder());
		dictList_.setMinimumSize(dictList_.getPreferredSize());
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		p.add(dictList_, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;

		String curl = checker_.getSelectedLanguage();

		p.add(new JLabel(lmsg("current_language")), c);
		c.gridy++;
		// Stays -1 when no language name matches the checker's current one or listing fails;
		// setLanguage(-1) then only clears the combo selection.
		int curi = -1;
		try {
			languages_ = checker_.listLanguages();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(JSpellDictEdit.this, "Error on dictionary lookup: " + ex.getMessage());
			languages_ = new DictionaryManagerItem[0];
		}
		String[] langnames = new String[languages_.length];
		for (int i = 0; i < languages_.length; i++) {
			DictionaryManagerItem l = languages_[i];
			// The combo shows each language's local text, but matching and selection go by name.
			langnames[i] = l.local;
			if (l.name.equals(curl))
				curi = i;
		}
		languageBox_ = new JComboBox(langnames);
		languageBox_.setEditable(false);
		languageBox_.setActionCommand("select_language");
		languageBox_.addActionListener(this);
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(languageBox_, c);
		c.gridy++;
		// Row after the left column; the button panel goes to the lower of this and the right
		// column's next row.
		int lly = c.gridy;

		c.gridx++; // right side
		c.gridy = 0;
		p.add(new JLabel(lmsg("words")), c);
		c.gridy++;
		files = new String[] { " ", " ", " ", " ", " ", " ", "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm" };
		wordList_ = new JList(files);
		wordList_.addListSelectionListener(this);
		wordList_.setBorder(BorderFactory.createLoweredBevelBorder());
		wordList_.setMinimumSize(wordList_.getPreferredSize());
		JScrollPane sw = new JScrollPane(wordList_);
		wordPort_ = sw.getViewport();
		sw.setMinimumSize(sw.getPreferredSize());
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		p.add(sw, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;

		JButton removeButton = new JButton(lmsg("remove_word"));
		removeButton.setActionCommand("remove_word");
		removeButton.addActionListener(this);
		p.add(removeButton, c);
		c.gridy++;

		JPanel bp = new JPanel(new GridLayout(1, 2, 16, 0));
		c.insets.top = 20;
		c.anchor = GridBagConstraints.EAST;
		c.gridy = Math.max(lly, c.gridy);
		p.add(bp, c);
		JButton b = new JButton(lmsg("OK"));
		b.setActionCommand("ok");
		b.addActionListener(this);
		bp.add(b);
		getRootPane().setDefaultButton(b);

		b = new JButton(lmsg("Cancel"));
		b.setActionCommand("cancel");
		b.addActionListener(this);
		bp.add(b);
		// Packed before setLanguage loads real data, so the dialog keeps the size given by the
		// placeholders.
		pack();

		sw.setMinimumSize(sw.getPreferredSize());
		setLanguage(curi);
	}

	/* ---------------------------------------------------------------- */

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so words reload once per settled selection; a word-list
		// selection needs no action.
		if (e.getValueIsAdjusting())
			return;
		if (e.getSource() == dictList_)
			getWords();
		else if (e.getSource() == wordList_) {
		}
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		try {
			if (cmd.equals("ok"))
				ok();
			else if (cmd.equals("cancel"))
				cancel();
			else if (cmd.equals("select_language")) {
				int i = languageBox_.getSelectedIndex();
				setLanguage(i);
			} else if (cmd.equals("remove_word")) {
				int i = wordList_.getSelectedIndex();
				// The checks cover no selection (-1) and the single blank row shown when the
				// dictionary could not be opened.
				if (i >= 0 && ewords_ != null && i < ewords_.length) {
					EditableWord ew = ewords_[i];
					ew.type = -1; // mark the word for removal
					checker_.changeWord(ew);
					getWords();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* ---------------------------------------------------- */

	void ok() {
		// Same as cancel: removals and the language change already reached the checker and are not
		// reverted.
		setVisible(false);
	}

	void cancel() {
		setVisible(false);
	}

	void setLanguage(int i) {
		languageBox_.setSelectedIndex(i);
		if (i >= 0) {
			try {
				// The language is set first because listEditableDictionaries takes no argument and
				// reads the checker's selection.
				checker_.setSelectedLanguage(languages_[i].name);
				String[] dicts = checker_.listEditableDictionaries();
				dictList_.setListData(dicts);
				getWords();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(JSpellDictEdit.this, "Error on dictionary lookup: " + ex.getMessage());
			}
		}
	}

	void getWords() {
		try {
			// The selected dictionary name, null when none is selected, is passed with 0; on false
			// ewords_ is cleared and the list shows one blank row.
			if (checker_.manageEditableDictionary((String) dictList_.getSelectedValue(), 0)) {
				ewords_ = checker_.getEditableWords();
				String[] items = new String[ewords_.length];
				for (int i = 0; i < ewords_.length; i++) {
					// Each row is the word followed by the text for key "ewtype" plus its type,
					// formatted with its value; type 1 uses ewtype1, shown raw if the bundle lacks
					// it.
					items[i] = ewords_[i].word + " " + lmsg("ewtype" + ewords_[i].type, ewords_[i].value);
				}
				wordList_.setListData(items);
			} else {
				ewords_ = null;
				wordList_.setListData(new String[] { " " });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* ---------------------------------------------------- */

	private static String lmsg(String s) {
		try {
			return resources.getString(s);
		} catch (Exception e) {
			// A missing bundle or key gives the key with underscores as spaces, so
			// Dictionary_management reads Dictionary management.
			return s.replace('_', ' ');
		}
	}

	public static String lmsg(String s, Object o) {
		String pattern;
		try {
			pattern = resources.getString(s);
		} catch (Exception mre) {
			// Unlike lmsg(String), a missing pattern returns the key unchanged and drops the
			// argument.
			return s;
		}
		return MessageFormat.format(pattern, o);
	}
}
