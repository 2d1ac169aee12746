/*
 * Integer codes for kinds of view element, grouped by tens: text blocks from 0, lists from 10,
 * image at 20, tables from 30.
 */
package com.landarel.util;

public interface ViewType {
	public static final int PARAGRAPH = 0;

	public static final int BLOCK = 1;

	public static final int INLINE = 2;

	public static final int UNORDERED_LIST = 10;

	public static final int LIST_ELEMENT = 11;

	public static final int ORDERED_LIST = 12;

	public static final int IMAGE = 20;

	public static final int TABLE = 30;

	public static final int TABLE_ROW = 31;

	public static final int TABLE_CELL = 32;


}
