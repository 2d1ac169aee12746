package com.landarel.util.templates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The template of the nodes it names (names separated by spaces or commas), for their open or,
 * when it is a closer, their close tag.
 */
public class NodeTemplate extends ContainerTemplate {

	private List names = new ArrayList();

	private boolean isCloser;

	public NodeTemplate(String names, boolean isCloser) {
		this.isCloser = isCloser;
		if (names != null) {
			StringTokenizer tokenizer = new StringTokenizer(names, " \t\n\r\f,");
			while (tokenizer.hasMoreTokens()) {
				this.names.add(tokenizer.nextToken());
			}
		}
	}

	public boolean isCloser() {
		return isCloser;
	}

	public Iterator getNameIterator() {
		return names.iterator();
	}

}
