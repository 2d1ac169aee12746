package com.landarel.client.components;

import java.awt.GridBagConstraints;

/**
 * Layout constants. As this interface uses often,
 * it's shorter than indicating class name every time - in implemented
 * classes these constants are immediately accessible.
 */
public interface LayoutConstants {
	public static final int BOTH = GridBagConstraints.BOTH;
	public static final int CNTR = GridBagConstraints.CENTER;
	public static final int EAST = GridBagConstraints.EAST;
	public static final double FILL = -1.0;
	public static final int HOR = GridBagConstraints.HORIZONTAL;
	public static final int NONE = GridBagConstraints.NONE;
	public static final int NORTH = GridBagConstraints.NORTH;
	public static final int NORTHEAST = GridBagConstraints.NORTHEAST;
	public static final int NORTHWEST = GridBagConstraints.NORTHWEST;
	public static final double PREF = -2.0;
	public static final int SOUTH = GridBagConstraints.SOUTH;
	public static final int VERT = GridBagConstraints.VERTICAL;
	public static final int WEST = GridBagConstraints.WEST;
}
