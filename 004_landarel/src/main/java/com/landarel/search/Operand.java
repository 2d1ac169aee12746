/*
 * Base search operand naming a tag, the path of tags leading to it and a URI. Copying gives the
 * copy its own path list, while the string fields are shared.
 */
package com.landarel.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Operand implements Serializable, Cloneable {
	
	protected String tagName;
	
	protected ArrayList tagPath = new ArrayList();
	
	protected String uri;
	
	public Operand() {
		
	}
	
	public Operand(Operand op) {
		this.tagName = op.tagName;
		this.uri = op.uri;
		if (op.tagPath != null) {
			// ArrayList.clone is shallow: the path list is new, but its elements are shared with
			// the source.
			this.tagPath = (ArrayList) op.tagPath.clone();
		}
	}
	
	public Object clone() {
		return new Operand(this);
	}

	public String getTagName() {
		return tagName;
	}

	public List getTagPath() {
		return tagPath;
	}

	public String getUri() {
		return uri;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}	
}
