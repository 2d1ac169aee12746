/*
 * Holds a template leaf's text, which can be set or extended, and appends it to an output buffer
 * when printed unless the style case applies.
 */
package com.landarel.util.templates;

public class TextTemplate extends LeafTemplate {
	private String text;
	
	public TextTemplate() {}
	
	public TextTemplate(String text) {
		this.text = text;
	}
	
	public void appendText(String text) {
		// A null text is replaced rather than concatenated, so appending "a" to an empty template
		// gives "a", not "nulla".
		if (this.text != null) {
			setText(this.text + text);
		}
		else {
			setText(text);
		}
	}
	
	public String getText() {
		return text;
	}

	public void print(StringBuffer buffer, FlowContext context) {

		// Only text containing "font style" is delegated to StyleAttributeBuilder, and only when
		// the context has a non-empty attribute_style value; all other text is appended unchanged.
		if ((getText().indexOf("font style") > -1) && (context.hasNodeSchemaAttribute("attribute_style")) && (!context.isAttributeValueEmpty("attribute_style"))){
			StyleAttributeBuilder.print (buffer, context);
		} else {
			buffer.append(getText());
		}

	}
	
	public void setText(String text) {
		this.text = text;
	}
}
