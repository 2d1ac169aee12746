/*
 * Runs an interactive spell check over the text component in the current tab. The language is read
 * from user preferences, falling back to "en" when the stored value equals UNKNOWN; for example,
 * with nothing stored the empty default matches UNKNOWN and English is used. The checker's text
 * source is built from the tab's document text, and the language chosen in the dialog is saved
 * back afterwards.
 */
package com.landarel.client.editor.actions;

import obnotor.engine.SpellException;
import obnotor.ui.JSpellDialog;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.EditorTab;
import com.landarel.spellcheck.JTextSource;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class SpellCheckAction extends AbstractAction {
    /**
     * Preference key for the spell-check language; the save step below writes the same key as a
     * literal.
     */
    public static String LANGUAGE = "lang";
    /**
     * Stored value meaning no language chosen, which makes the action fall back to English.
     */
    public static String UNKNOWN = "";

    private TabbedContainer tabContainer;

    public SpellCheckAction(TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "spellcheck");
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        TabComponent tc = tabContainer.getCurrentTab();
        if (tc instanceof JTextComponent) {
            Preferences prefs = Preferences.userNodeForPackage(JSpellDialog.class);
            // A hidden frame serves only as the dialog owner and is disposed in the finally block
            // whether the check succeeds or fails.
            JFrame owner = new JFrame();
            try {
                JSpellDialog dialog = new JSpellDialog(
                    owner,
                    (JTextComponent) tc,
                    null,
                    (prefs.get(LANGUAGE, "").equals(UNKNOWN)) ? "en" : prefs.get(LANGUAGE, ""));
                dialog.setSource(new JTextSource(
                    (JTextComponent) tc,
                    ((EditorTab) tc).getIpDocument().getText().trim()));
                dialog.popup(true);
                // Runs after popup returns, so the language the user last selected is stored for
                // the next run.
                prefs.put("lang", dialog.getChecker().getSelectedLanguage());
            } catch (HeadlessException e1) {
            } catch (SpellException e1) {
                // Spell engine and I/O errors are shown to the user in an error dialog over the
                // text component.
                JOptionPane.showMessageDialog((JTextComponent) tc, e1.getMessage(), null, JOptionPane.ERROR_MESSAGE);
            } catch (IOException e1) {
                JOptionPane.showMessageDialog((JTextComponent) tc, e1.getMessage(), null, JOptionPane.ERROR_MESSAGE);
            } finally {
                owner.dispose();
            }
        }
    }
}
