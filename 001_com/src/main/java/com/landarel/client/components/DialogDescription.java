/*
 * Plain holder for a dialog's width and an ordered list of pages. Each page has a key and a list
 * of symbols, which DialogDescriptionSerializer fills.
 */
package com.landarel.client.components;

import java.util.ArrayList;
import java.util.List;

public class DialogDescription {
	public static class PageDescription {
		private String key;
		/**
		 * Raw list that holds both Symbol and SymbolRange objects in document order, so readers
		 * must check each element's type.
		 */
		private List symbolList = new ArrayList ();

		public PageDescription (String key) {
			this.key = key;
		}
		public String getKey () {
			return key;
		}
		public List getSymbolList () {
			return symbolList;
		}
	}
	public static class Symbol {
		private int code;

		/**
		 * A char is stored as its numeric code, so Symbol('A') and Symbol(65) give the same
		 * getCode.
		 */
		public Symbol (char symbolChar) {
			this.code = symbolChar;
		}
		public Symbol (int code) {
			this.code = code;
		}
		public int getCode () {
			return code;
		}
	}
	public static class SymbolRange {
		private Symbol from;
		private Symbol to;

		public SymbolRange (Symbol from, Symbol to) {
			this.from = from;
			this.to = to;
		}
		public Symbol getFrom () {
			return from;
		}
		public Symbol getTo () {
			return to;
		}
	}
	private List pageList = new ArrayList ();
	private int width;

public DialogDescription (int width) {
	this.width = width;
}
public List getPageList () {
	return pageList;
}
	/**
	 * @return int
	 */
	public int getWidth () {
		return width;
	}
}
