/*
 * Supplies the font families and point sizes offered by the editor's format toolbar. The installed
 * families are read from the graphics environment on the first request and split into the standard
 * logical families and all the rest. Because of that split, neither list repeats a name.
 */
package com.landarel.client.editor;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;

public class FontManager {
	
	private static final String DEFAULT_FONT_FAMILIES[] = new String[] { "Monospaced", "SansSerif", "Serif" };
	
	private static String[] defaultFontFamilies;

	private static final Integer[] FONT_SIZES = intToIntArray(new int[] { 8, 9,
			10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 });

	private static String[] fontFamilies;

	
	/**
	 * One call fills both arrays, so whichever getter runs first also initialises the other. The
	 * defaults keep the Monospaced, SansSerif, Serif order and include only families that are
	 * actually installed.
	 */
	private static void createFontArrays() {
		String[] ff = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		
		ArrayList ffList = new ArrayList(Arrays.asList(ff));
		
		ArrayList defList = new ArrayList();
		for (int i=0; i<DEFAULT_FONT_FAMILIES.length;i++) {
			if (ffList.contains(DEFAULT_FONT_FAMILIES[i])) {
				ffList.remove(DEFAULT_FONT_FAMILIES[i]);
				defList.add(DEFAULT_FONT_FAMILIES[i]);
			}
		}
		defaultFontFamilies = (String[])defList.toArray(new String[defList.size()]);
		fontFamilies = (String[])ffList.toArray(new String[ffList.size()]);
	}

	public static String[] getDefaultFontFamilies(){
			if (defaultFontFamilies == null)
				createFontArrays();
			return defaultFontFamilies;
	}
	
	public static String[] getFontFamilies(){
		if(fontFamilies == null)
			createFontArrays();
		return fontFamilies;
	} 

	public static Integer[] getFontSizes(){
		return FONT_SIZES;
	}

	public static String getPrototypeFontFamily(){
		return "Times New Roman CYR";
	}

	public static String getPrototypeFontSize(){
		return "96";
	} 

	/**
	 * Boxes each int in order, giving one Integer per listed size.
	 */
	private static Integer[] intToIntArray(int[] values) {
		Integer[] result = new Integer[values.length]; 
		for (int i = 0; i < values.length; i++){
			result[ i ] = new Integer( values[ i ] );
        }
		return result;
	}
}
