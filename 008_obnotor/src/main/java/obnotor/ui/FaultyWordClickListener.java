/*
 * Copies the word shown in the read-only faulty word field into the editable replacement field
 * when it is clicked, so the user can edit the original word instead of a suggestion.
 */
package obnotor.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FaultyWordClickListener extends MouseAdapter {


	//--------------------------------------------------------------------------
	private final JSpellComponent owner;


	//--------------------------------------------------------------------------
	FaultyWordClickListener(JSpellComponent jsc) {
		owner = jsc;
		}


	//--------------------------------------------------------------------------
	public void mouseClicked(MouseEvent ev) {
        owner.inputWord_.setText(owner.faultyWord_.getText());
		}


}
