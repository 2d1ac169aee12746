package obnotor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A simple border that puts a thin beveled line around objects.
 */
public
class ThinBorder
extends AbstractBorder
{
	/**
	 * Create new instance
	 * @param base Colour to determine light or dark border parts
	 * @param raised Border represents a raised effect of the object
	 */
	public
	ThinBorder (
		Color				base,
		boolean				raised
	)
	{
		this(base, raised, -1, -1);
	}

	/**
	 * Create new instance
	 * @param base Colour to determine light or dark border parts
	 * @param raised Border represents a raised effect of the object
	 * @param marginHorz optional horizontal margin width
	 * @param marginVert optional vertical margin width
	 */
	public
	ThinBorder (
		Color				base,
		boolean				raised,
		int					marginHorz,
		int					marginVert
	)
	{
		if (marginHorz < 0)
			marginHorz = 2;
		if (marginVert < 0)
			marginVert = 2;
		dark = base.darker();
		light = base.brighter();
		this.raised = raised;
		marginWidth = marginHorz;
		marginHeight = marginVert;
	}

	/**
	 * Paint a real simple border.
	 */
	public
	void
	paintBorder (
		Component			c,
		Graphics			g,
		int					x,
		int					y,
		int					width,
		int					height
	)
	{
		g.setColor(raised ? dark : light);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y + height - 1, x + width - 1, y);
		g.setColor(raised ? light : dark);
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
	}

	/**
	 * Get border margins.
	 */
	public
	Insets
	getBorderInsets (
		Component			c
	)
	{
		return new Insets(1 + marginHeight, 1 + marginWidth,
							1 + marginHeight, 1 + marginWidth);
	}

	///////////////////////////////////////////////////////////////////////
	// Data.
	///////////////////////////////////////////////////////////////////////

	private Color		dark, light;
	private boolean		raised; 
	private int			marginWidth, marginHeight;
}
