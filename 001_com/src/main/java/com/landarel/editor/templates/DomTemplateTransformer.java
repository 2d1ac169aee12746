/*
 * Adapts the generic TemplateTransformer to JDOM elements: the element name selects its templates,
 * and each call gets a DomFlowContext, which throws for elements without a schema.
 */
package com.landarel.editor.templates;

import com.landarel.util.templates.FlowContext;
import com.landarel.util.templates.TemplateTransformer;

import java.util.HashMap;

import org.jdom.Element;

public class DomTemplateTransformer extends TemplateTransformer
{
	public DomTemplateTransformer(HashMap openTagMap, HashMap closeTagMap)
	{
		super(openTagMap, closeTagMap);
	}

  protected FlowContext createFlowContext(Object node, boolean isNodeUsed, boolean ignoreHtml)
	{
		return new DomFlowContext((Element) node, isNodeUsed, ignoreHtml);
	}

  protected String getNodeKey(Object node)
	{
		return ((Element) node).getName();
	}

  public String transform(Element element, int mode)
	{
		return transform((Object) element, mode);
	}
}
