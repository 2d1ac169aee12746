/*
 * Text entity whose link and type come from subclass methods on first request and are then cached;
 * a null result is recomputed on each later call.
 */
package com.landarel.editor.model;

import javax.swing.text.Element;

public abstract class OpenableTextEntity extends TextEntity {

	private String link;
	private String type;
	
	public OpenableTextEntity(Element source) {
		super(source);
	}

	protected abstract String createLink();

	protected abstract String createType();

	public String getLink() {
		if (link == null) {
			link = createLink();
		}
		return link;
	}
	
	public String getType() {
		if (type == null) {
			type = createType();
		}
		return type;
	}
	
}
