/*
 * Draws a narrow gutter beside an editor view, with a bracket over the vertical range of a node.
 * setLimits stores the top and bottom y and repaints. setState picks red for read-only and
 * blue-gray otherwise. paint fills the background down to the full height of the viewport's view,
 * draws a gray rule and then the bracket. The parent must be a JViewport, because paint casts it.
 */
package com.landarel.client.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class VerticalBracket extends JComponent {
    private static final Color DEFAULT_BRACKET_COLOR = new Color(0x7695B5);
    private static final int DEFAULT_HEIGHT = 1000;
    public static final int EDITABLE_STATE= 1;
    private static final int LINE_WIDTH = 2;
	private static final Color READ_ONLY_COLOR = Color.RED;
	public static final int READ_ONLY_STATE = 0;
    private static final int WIDTH = 10;
    private static final int BRACKET_WIDTH = 4;
    private static final Color BG_COLOR = UIManager.getColor("Panel.background");
     
    private Color bracketColor = DEFAULT_BRACKET_COLOR;
    private int y1;
    private int y2;

    public VerticalBracket() {
         setPreferredSize(new Dimension(WIDTH, DEFAULT_HEIGHT));
    }
    
    /**
     * The bracket has a top arm at y1 and a bottom arm at y2, each 4 wide and 2 thick, joined by a
     * 2-wide bar starting at x 4. Example: y1 10 and y2 50 give a bar from 10 to 50, with arms
     * covering x 4 to 7, just left of the rule at x 8.
     */
    public void paint(Graphics g) {
    	int bracketHeight=((JViewport)getParent()).getView().getHeight();
    	if (BG_COLOR != null) {
    		g.setColor(BG_COLOR);
    		g.fillRect(0, 0, WIDTH, bracketHeight);
    	}
    	g.setColor(Color.GRAY);
    	g.drawLine(WIDTH-2, 0, WIDTH-2, bracketHeight-1);
    	// A zero limit means no range, so a node that starts at y 0 gets no bracket.
    	if (y1 == 0 || y2 == 0)
    		return ;
    	g.setColor(bracketColor);
		int x1 = 4;
		g.fillRect(x1, y1, BRACKET_WIDTH, LINE_WIDTH);
		g.fillRect(x1, y1, LINE_WIDTH, y2 - y1);
		g.fillRect(x1, y2, BRACKET_WIDTH, LINE_WIDTH);	
    }
    
    public void setLimits(int y1, int y2) {
        this.y1 = y1;
        this.y2 = y2;
        repaint();
    }
    public void setPreferredHeight(int height) {
    	Dimension prefSize = getPreferredSize();
    	prefSize.height = height;
    	setPreferredSize(prefSize);
    }

	/**
	 * No repaint happens here; the new color shows on the next paint, such as the one from
	 * setLimits.
	 */
	public void setState(int state) {
		if (state == READ_ONLY_STATE) {
			bracketColor = READ_ONLY_COLOR;
		} else 
			bracketColor = DEFAULT_BRACKET_COLOR;
	}
}
