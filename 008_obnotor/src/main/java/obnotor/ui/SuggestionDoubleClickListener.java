/*
 * Applies a replacement on a double click in the suggestion list: on a click count of exactly two
 * it calls the owner's simpleReplace, which uses the replacement field's current text.
 */
package obnotor.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SuggestionDoubleClickListener extends MouseAdapter {


	//--------------------------------------------------------------------------
	private final JSpellComponent owner;


	//--------------------------------------------------------------------------
	SuggestionDoubleClickListener(JSpellComponent jsc) {
		owner = jsc;
		}


	//--------------------------------------------------------------------------
	public void mouseClicked(MouseEvent ev) {
		if (ev.getClickCount() == 2)
	    	owner.simpleReplace();     
		}


}
