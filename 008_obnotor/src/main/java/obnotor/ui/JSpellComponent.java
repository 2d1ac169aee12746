/*
 * Provides a Swing panel that runs an interactive spell check over a TextSource through a
 * SpellControl. check() asks the checker for the next problem and fills the status line, the
 * read-only faulty word field, the editable replacement field and the suggestion list. It then
 * enables or disables button groups to suit the kind of problem. Buttons, the dictionary combo box
 * and the replacement field route back into actionPerformed, simpleReplace and the document
 * listener methods, which call the checker and usually run check() again to move on. checkStatus_
 * holds the last result and gates the ban button and the re-check after a dictionary change.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.engine.Suggestions;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JSpellComponent
 	extends JComponent
	implements ActionListener, ListSelectionListener, DocumentListener
{
	//--------------------------------------------------------------------------
	private JTextField status_;
	// package-visible: read and written by the mouse listeners
	JTextField faultyWord_, inputWord_;
    private JList suggestionList_;
    private JViewport suggestionPort_;
    private JComboBox dictionaryBox_;
    /**
     * Indexed like the names array in createInterface; the slots for spacer entries stay null.
     */
    private JButton[] buttons_;
    private JLabel copyrightLabel_;
    private SpellControl checker_;
    /**
     * Last result code from check(), reset to ERR_NONE by done(); enableReplace and
     * selectedDictionary read it.
     */
    private int checkStatus_;
    private TextSource source_;
    /**
     * languages_ and dictCodes_ share indices with the combo box entries, so a combo index maps
     * straight to a dictionary name.
     */
    private DictionaryManagerItem[] languages_;
    private String[] dictCodes_;
    /**
     * Listeners for fireSpellEvent; a Vector keeps duplicates, so a listener added twice is
     * notified twice and remove drops one copy.
     */
    private Vector actionListeners_ = new Vector();


	//--------------------------------------------------------------------------
    public JSpellComponent(TextSource source, String personalDictionary) throws SpellException, IOException {
        source_ = source;
        checker_ = new SpellControl(personalDictionary);
        createInterface();
    }


	//--------------------------------------------------------------------------
    public JSpellComponent(TextSource source, SpellControl sc) throws SpellException {
        source_ = source;
        checker_ = sc;
        createInterface();
    }


	//--------------------------------------------------------------------------
    public TextSource getSource() {
        return source_;
    }


	//--------------------------------------------------------------------------
    public void setSource(TextSource source) {
        // Only swaps the reference; the next check() call works on the new source.
        source_ = source;
    }


	//--------------------------------------------------------------------------
    public SpellControl getChecker() {
        return checker_;
    }


	//--------------------------------------------------------------------------
    public void check() throws SpellException {
        // Clears the previous problem's display before asking the checker, so a finished check or
        // an unhandled code leaves empty fields.
        status(" ");
        clearText(faultyWord_);
        clearText(inputWord_);
        suggestionList_.setListData(new String[0]);
        getButton("ignore").setEnabled(true);
        // The result is stored before branching because enableReplace, called here and from
        // document events, reads it to decide on the ban button. Codes not listed leave the
        // cleared display with the buttons as they were.
        switch ((checkStatus_ = checker_.check(source_))) {
            case SpellChecker.ERR_NONE:
                done();
                enableReplace(false);
				enableLearning(false);
                status(lmsg("finished"));
                break;
            // showSuggestions sets the replacement text, whose document events enable both button
            // groups; the explicit enableLearning call afterwards fixes the final state.
            case SpellChecker.ERR_UNKNOWN_WORD:
                showSuggestions("unrecognized_word", null);
				enableLearning(true);
                break;
            case SpellChecker.ERR_WRONG_CAP:
                showSuggestions("word_should_be_capitalized", null);
				enableLearning(true);
                break;
            // No suggestions for a repeated word; the status shows the word, and the replacement
            // field stays empty from the reset above unless the user types.
            case SpellChecker.ERR_DUPLICATE:
                status("duplicate_word", checker_.failingWord());
                enableReplace(true);
                enableLearning(false);
                break;
            // Learning is switched off after showSuggestions because the document events it
            // triggers would otherwise leave ignore_all and learn enabled.
            case SpellChecker.ERR_PUNCTUATION:
                showSuggestions("punctuation_problem", null);
				enableLearning(false);
                break;
        }
        inputWord_.requestFocus();
    }


	//--------------------------------------------------------------------------
    public void setPersonalDictionary(String fileName) throws IOException {
	    // Resolves fileName inside a per-user folder under the home directory. The HOME property
	    // is tried first, then user.home; a missing or non-directory home makes the method return
	    // without touching the checker.
	    boolean pathError = false;
	    String home = null;
	    try {
	        home = System.getProperty("HOME");
	        if (home == null || home.length() == 0)
	            home = System.getProperty("user.home");
	        if (!new File(home).isDirectory())
        	    pathError = true;
	        }
	    catch (Exception e) {
        	pathError = true;
        	}
    	if (pathError)
        	return;
	    String dotspell;
        // A semicolon path separator selects the folder name without a leading dot. Example: home
        // /home/u and fileName words on a colon-separator system give /home/u/.spell/words.
        if (File.pathSeparatorChar == ';')
            dotspell = "spell";
        else
            dotspell = ".spell";
	    File d = new File(home + File.separatorChar + dotspell);
        // If the folder neither exists nor can be created, the file goes directly into the home
        // directory.
        if (!d.isDirectory() && !d.mkdir())
            d = new File(home);
		fileName = d.getAbsolutePath() + File.separatorChar + fileName;
       	checker_.setPersonalDictionaryPath(fileName);
	}


	//--------------------------------------------------------------------------
    public void selectDictionary(String name) {
        // A failed selection is reported in a dialog, yet the combo box is still moved to the
        // matching entry below.
        try {
            checker_.selectDictionary(name);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, lmsg("dictionary_error") + ": " + e.getMessage());
        }
		// Searches from the last entry down; with no match the box keeps its selection.
		// setSelectedIndex lets the box notify its action listeners, this component among them, so
		// selectedDictionary may run as well.
		int i = languages_.length;
		while (--i >= 0) {
			if (languages_[i].name.equals(name)) {
				dictionaryBox_.setSelectedIndex(i);
				break;
			}
		}
    }


	//--------------------------------------------------------------------------
    /**
     *	called when the spell-checking is over.
     */
    public void done() {
        // Resetting checkStatus_ keeps selectedDictionary from starting a new check after the user
        // has finished.
        checker_.stop();
        checkStatus_ = SpellChecker.ERR_NONE;
    }


	//--------------------------------------------------------------------------
    public void addActionListener(ActionListener listener) {
    	actionListeners_.add(listener);
    }


	//--------------------------------------------------------------------------
    public void removeActionListener(ActionListener listener) {
    	actionListeners_.remove(listener);
    }


	//--------------------------------------------------------------------------
	private void fireSpellEvent(String action) {
		// Listeners are called in registration order on the calling thread, with id 0 and the
		// given command, such as spell_done or spell_language.
		ActionEvent ev = new ActionEvent(this, 0, action);
		for (int i = 0; i < actionListeners_.size(); i++) {
			((ActionListener) actionListeners_.get(i)).actionPerformed(ev);
			}
	}


	//--------------------------------------------------------------------------
    void status(String s) {
        // The key goes through lmsg, so a key without a translation appears with underscores
        // turned into spaces.
        status_.setText(lmsg(s));
    }


	//--------------------------------------------------------------------------
    private void status(String s1, String s2) {
        // Only the first part is localized; s2, for example the failing word, is shown as given.
        status_.setText(lmsg(s1) + " : " + s2);
    }


	//--------------------------------------------------------------------------
    private void showSuggestions(String key, String word) throws SpellException {
        status(lmsg(key));
        Suggestions s;
        // A null word asks for suggestions on the checker's current failing word; otherwise
        // suggestions are for the given typed word.
        if (word == null)
            s = checker_.getSuggestions();
        else
            s = checker_.getSuggestions(word);
        suggestionList_.setListData(s.toArray());
        // Scrolls back to the top so the first suggestion is visible after a longer list was
        // shown.
        suggestionPort_.setViewPosition(new Point(0, 0));
        clearText(faultyWord_);
        faultyWord_.setText(s.getWord());
        clearText(inputWord_);
        // Pre-fills the replacement with the first suggestion; this fires the document listener,
        // which enables the replace and learning buttons.
        inputWord_.setText(s.getSuggestion(0));
        // Makes replace the root pane's default button.
        getRootPane().setDefaultButton(getButton("replace"));
    }


	//--------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev) {
		// Commands are the buttons' action commands plus the combo box's select_language; unknown
		// commands are ignored. Most handlers run check() afterwards to move to the next problem.
		String cmd = ev.getActionCommand();
		try {
			if (cmd.equals("ignore")) {
				check();
				}
			else if (cmd.equals("ignore_all")) {
				checker_.ignoreAll(faultyWord_.getText());
				check();
				}
			else if (cmd.equals("replace")) {
				simpleReplace();
				}
			else if (cmd.equals("replace_all")) {
				checker_.replace(inputWord_.getText(), true);
				check();
				}
			else if (cmd.equals("learn")) {
				checker_.add(faultyWord_.getText());
				check();
				}
			else if (cmd.equals("ban")) {
				// Banning does not call check(), so the same word stays on display.
				checker_.learnBannedWord(faultyWord_.getText(), "<personal>");
				}
			else if (cmd.equals("check")) {
				checkTypedWord();
				}
			else if (cmd.equals("done")) {
				done();
				fireSpellEvent("spell_done");
				}
			else if (cmd.equals("options")) {
				options();
				}
			else if (cmd.equals("dictionaries")) {
				dictionaries();
				}
			else if (cmd.equals("select_language")) {
				selectedDictionary();
				}
			}
		catch (SpellException spe) {
	        // Exceptions from any handler are shown in the status line and printed rather than
	        // passed on to the caller.
	        status("Error: "+spe);
    	    spe.printStackTrace();
    		}
    	catch (Exception e) {
	        status("Error: "+e);
    	    e.printStackTrace();
    		}
	}


	//--------------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent ev) {
		// A cleared selection yields null, which empties the field. setText fires document events
		// that enable learning, so learning is disabled again: a chosen suggestion is a
		// replacement, not a word to learn.
		inputWord_.setText((String) suggestionList_.getSelectedValue());
		enableReplace(true);
		enableLearning(false);
	}


	//--------------------------------------------------------------------------
    public void insertUpdate(DocumentEvent e) {
        // Any edit to the replacement text enables replacing and learning; removeUpdate and
        // changedUpdate below do the same.
        enableReplace(true);
        enableLearning(true);
    }


	//--------------------------------------------------------------------------
    public void removeUpdate(DocumentEvent e) {
        enableReplace(true);
        enableLearning(true);
    }


	//--------------------------------------------------------------------------
    public void changedUpdate(DocumentEvent e) {
        enableReplace(true);
        enableLearning(true);
    }


	//--------------------------------------------------------------------------
    private void enableReplace(boolean b) {
        // getButton returns null for actions that are not in the names list built by
        // createInterface; check and ban are not in that list, hence the null tests.
        getButton("replace").setEnabled(b);
        getButton("replace_all").setEnabled(b);
        AbstractButton ab = getButton("check");
        if (ab != null)
            ab.setEnabled(b);
        // ban needs both the flag and an unknown-word result from the last check.
        ab = getButton("ban");
        if (ab != null)
            ab.setEnabled(b && checkStatus_ == SpellChecker.ERR_UNKNOWN_WORD);
    }


	//--------------------------------------------------------------------------
    private void enableLearning(boolean b) {
        getButton("ignore_all").setEnabled(b);
        getButton("learn").setEnabled(b);
    }


	//--------------------------------------------------------------------------
    final void simpleReplace() {
        // Reached from the replace command, from Enter in the replacement field and from a double
        // click on a suggestion. Replaces only the current occurrence, flag false, then checks on.
        try {
            checker_.replace(inputWord_.getText(), false);
            check();
        } catch (SpellException e) {
            status("Error: " + e.getMessage());
        }
    }


	//--------------------------------------------------------------------------
    private void checkTypedWord() {
        String word;
        try {
            // Trimmed, so surrounding spaces are not checked. Results other than the three handled
            // leave the display unchanged.
            word = inputWord_.getText().trim();
            switch (checker_.checkWord(word)) {
                case SpellChecker.ERR_NONE:
                    status(lmsg("OK"));
                    return;

                case SpellChecker.ERR_UNKNOWN_WORD:
                    showSuggestions("unrecognized_word", word);
                    return;

                case SpellChecker.ERR_WRONG_CAP:
                    showSuggestions("word_should_be_capitalized", word);
                    return;

                default:
                    return;
            }
        }
        catch (SpellException e) {
            status("Error: " + e.getMessage());
            return;
        }
    }


	//--------------------------------------------------------------------------

    private void options() {
        // The dialog's owner is the nearest JFrame ancestor, while placement uses the nearest
        // Window ancestor, which can also be a dialog.
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
        JSpellOptions opts = new JSpellOptions(frame, checker_);
        JSpellDialog.place(opts, (Window) SwingUtilities.getAncestorOfClass(Window.class, this), JSpellDialog.CENTER, JSpellDialog.BOTTOM_OUT);
        opts.setVisible(true);
    }

    private void dictionaries() {
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
        JSpellDictEdit edit = new JSpellDictEdit(frame, checker_);
        JSpellDialog.place(edit, (Window) SwingUtilities.getAncestorOfClass(Window.class, this), JSpellDialog.CENTER, JSpellDialog.BOTTOM_OUT);
        edit.setVisible(true);
    }


	//--------------------------------------------------------------------------
    private void selectedDictionary() {
        // The box index is valid for dictCodes_ because both arrays were filled in the same order
        // in createInterface.
        int i = dictionaryBox_.getSelectedIndex();
        String name = dictCodes_[i];
        try {
            checker_.selectDictionary(name);
            status("");
            String s1 = checker_.getCopyright();
            String s2;
            if (s1 != null && s1.length() > 0)
                s2 = lmsg("Dictionary_copyright_") + s1;
            else
                s2 = "";
            copyrightLabel_.setText(s2);
            if (source_ != null)
                source_.highlight(checker_.getPosition(), 0);
            fireSpellEvent("spell_language");
            // A check in progress is restarted under the new dictionary; after done() or a
            // finished check nothing runs.
            if (checkStatus_ != SpellChecker.ERR_NONE)
                check();
            }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error for dictionary " + lmsg(name) + ": " + e);
            e.printStackTrace();
        	}
	}


	//--------------------------------------------------------------------------
    private JButton getButton(String act) {
        // Walks backwards from the end, skipping null spacer slots; the do-while decrements before
        // each test, so an empty array or no match returns null.
        int j = buttons_.length;
        do {
            if (--j < 0)
                return null;
        } while (buttons_[j] == null || !act.equals(buttons_[j].getActionCommand()));
        return buttons_[j];
    }


	//--------------------------------------------------------------------------
    private void createInterface() {
        // Lays out status, words, suggestions and dictionary choice in grid columns 0 and 1, and a
        // button panel in column 2 spanning the rows. GridBagLayout copies the constraints on each
        // add, so gbc1 can be changed and reused.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.insets = new Insets(4, 8, 0, 8);
        gbc1.gridy = 0;
        gbc1.gridx = 0;
        status_ = new JTextField(20);
        status_.setBorder(null);
        status_.setEditable(false);
        status_.setForeground(new Color(13631488));
        gbc1.fill = 2;
        // fill 2 and anchor 17 are the GridBagConstraints HORIZONTAL and WEST values.
        gbc1.anchor = 17;
        gbc1.gridwidth = 2;
        add(status_, gbc1);
        gbc1.gridy++;
        faultyWord_ = new JTextField(20);
        ThinBorder tb = new ThinBorder(status_.getBackground(), false);
        faultyWord_.setEditable(false);
        faultyWord_.setBackground(status_.getBackground());
        faultyWord_.setBorder(tb);
        // Clicking the read-only faulty word copies it into the replacement field.
        faultyWord_.addMouseListener(new FaultyWordClickListener(this));
        gbc1.weightx = 1.0D;
        add(faultyWord_, gbc1);
        gbc1.gridy++;
        JLabel l = new JLabel(lmsg("Replace_by") + ":");
        gbc1.insets.bottom = 0;
        add(l, gbc1);
        gbc1.gridy++;
        gbc1.insets.bottom = 4;
        inputWord_ = new JTextField(20);
        inputWord_.setBorder(BorderFactory.createLoweredBevelBorder());
        // Enter in the replacement field replaces the current occurrence.
        inputWord_.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                simpleReplace();
            }

        });
        // Document events drive enableReplace and enableLearning while the user types.
        inputWord_.getDocument().addDocumentListener(this);
        add(inputWord_, gbc1);
        gbc1.gridy++;
        l = new JLabel(lmsg("Suggestions") + ":");
        gbc1.insets.bottom = 0;
        add(l, gbc1);
        gbc1.gridy++;
        // Ten non-breaking space entries give the list a preferred height of ten text rows, which
        // is kept as its minimum size.
        String[] fillins = new String[10];
        for (int j = 0; j < 10; j++)
            fillins[j] = "\u00a0";

        suggestionList_ = new JList(fillins);
        suggestionList_.setBorder(BorderFactory.createLoweredBevelBorder());
        suggestionList_.addListSelectionListener(this);
        suggestionList_.setMinimumSize(suggestionList_.getPreferredSize());
        suggestionList_.addMouseListener(new SuggestionDoubleClickListener(this));
        JScrollPane jsp = new JScrollPane(suggestionList_);
        suggestionPort_ = jsp.getViewport();
        gbc1.fill = 1;
        gbc1.weighty = 2D;
        add(jsp, gbc1);
        gbc1.gridy++;
        gbc1.fill = 0;
        gbc1.weighty = 0.0D;
        gbc1.gridwidth = 1;
        add(new JLabel(lmsg("select_dictionary")), gbc1);
        try {
            // The dictionary list comes from the checker, so checker_ must be set before this
            // method runs.
            languages_ = checker_.listLanguages();
        }
        catch (IOException ioe) {
	        JOptionPane.showMessageDialog(this, "Error on dictionary lookup: " + ioe.getMessage());
        }
        int n = languages_.length;
        String[] localDict = new String[n];
        dictCodes_ = new String[n];
        n = 0;
        // dictCodes_ holds the names passed to the checker and localDict the display names shown
        // in the box, at the same indices.
        for (int k = 0; k < languages_.length; k++) {
            DictionaryManagerItem i = languages_[k];
            dictCodes_[n] = i.name;
            localDict[n] = i.local;
            n++;
        }

        dictionaryBox_ = new JComboBox(localDict);
        dictionaryBox_.setEditable(false);
        gbc1.gridx++;
        gbc1.fill = 2;
        // ins is the same Insets object as gbc1.insets, so both lines change gbc1: bottom and top
        // become 8 for the combo box.
        Insets ins = gbc1.insets;
        gbc1.insets.bottom = 8;
        ins.top = 8;
        add(dictionaryBox_, gbc1);
        // This command routes selections to selectedDictionary through actionPerformed.
        dictionaryBox_.setActionCommand("select_language");
        dictionaryBox_.addActionListener(this);
        gbc1.gridy++;
        copyrightLabel_ = new JLabel("");
        Font f = inputWord_.getFont();
        // Two points smaller than the replacement field's font.
        copyrightLabel_.setFont(f.deriveFont(f.getSize() - 2F));
        gbc1.gridwidth = 2;
        gbc1.gridx = 0;
        add(copyrightLabel_, gbc1);
        GridBagLayout gbc2 = new GridBagLayout();
        Container buttons = new JPanel(gbc2);
        gbc1.gridwidth = 1;
        gbc1.gridx = 2;
        gbc1.gridy = 0;
        gbc1.insets.left = 15;
        gbc1.insets.top = 4;
        gbc1.fill = 3;
        // gridheight 0 is GridBagConstraints.REMAINDER, so the panel spans to the last row; fill 3
        // stretches it vertically.
        gbc1.gridheight = 0;
        add(buttons, gbc1);
        // null entries become stretching spacers between button groups, and their buttons_ slots
        // stay null.
        String names[] = {
            "replace", "replace_all", "ignore", "ignore_all", "learn", null, "options", "dictionaries", null, "done"
        };
        buttons_ = new JButton[names.length];
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridy = 0;
        gbc3.gridx = 0;
        gbc3.fill = 2;
        gbc3.ipady = 1;
        gbc3.weightx = 1.0D;
        gbc3.gridwidth = 1;
        for (int l1 = 0; l1 < names.length; l1++) {
            String act = names[l1];
            // The spacer takes vertical weight 1 so extra height opens gaps between groups; fill
            // and weight then return to the button values.
            if (act == null) {
                JLabel label = new JLabel(" ");
                gbc3.fill = 1;
                gbc3.weighty = 1.0D;
                buttons.add(label, gbc3);
                gbc3.fill = 2;
                gbc3.weighty = 0.0D;
            } else {
                // The action command is the untranslated key, which actionPerformed and getButton
                // match on, while the label is localized.
                JButton button = new JButton(lmsg(act));
                button.setActionCommand(act);
                button.addActionListener(this);
                buttons.add(button, gbc3);
                buttons_[l1] = button;
            }
            // From the second row on, each item gets a 3-pixel top gap.
            gbc3.insets.top = 3;
            gbc3.gridy++;
        }

    }


	//--------------------------------------------------------------------------
    private void clearText(JTextComponent tc) {
        // Removes the whole document content; a failing removal is ignored and the text stays.
        Document d;
        try {
	        d = tc.getDocument();
    	    d.remove(0, d.getLength());
	        }
	    catch (Exception e) {
    		}
    }


	//--------------------------------------------------------------------------
	//	LOCALIZATION UTILITIES
	//--------------------------------------------------------------------------
	private static ResourceBundle resources = null;
	
	
	//--------------------------------------------------------------------------
	static {
		// Loaded once per class; when the bundle is missing, resources stays null and lmsg falls
		// back to the key.
		try {
			resources = ResourceBundle.getBundle("obnotor.ui.JSpellComponent");
			}
		catch (MissingResourceException mre) {
			}
	}



	//--------------------------------------------------------------------------
	/**
	 *	Looks up the correct localized string for the input key.
	 *	@param	key	key, i.e. English text
	 *	@return localized text corresponding to the input key, or the key
	 *	with underscores replaced by spaces if no translation is found.
	 */
	static String lmsg(String key) {
		try {
			// A null bundle or a missing key lands in the catch; for example
			// word_should_be_capitalized becomes word should be capitalized.
			return resources.getString(key);
			}
		catch (Exception e) {
			return key.replace('_', ' ');
			}
	}
}
