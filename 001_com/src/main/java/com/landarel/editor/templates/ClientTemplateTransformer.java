/*
 * Adapts the generic TemplateTransformer to editor TagNode objects: the node's name is the key
 * that selects its templates, and each transformation gets a ClientFlowContext over that node.
 */
package com.landarel.editor.templates;

import com.landarel.editor.model.TagNode;
import com.landarel.util.templates.FlowContext;
import com.landarel.util.templates.TemplateTransformer;

import java.util.HashMap;

public class ClientTemplateTransformer extends TemplateTransformer
{
	public ClientTemplateTransformer(HashMap openTagMap, HashMap closeTagMap)
	{
		super(openTagMap, closeTagMap);
	}

  protected FlowContext createFlowContext(Object node, boolean isNodeUsed, boolean ignoreHtml)
	{
		return new ClientFlowContext((TagNode) node, isNodeUsed, ignoreHtml);
	}

  protected String getNodeKey(Object node)
	{
		return ((TagNode) node).getName();
	}

  public String transform(TagNode node, int mode)
	{
		return transform((Object) node, mode);
	}
}
