/*
 * Turns a node into text by choosing a template from one of two maps, open or close, under a key
 * the subclass derives from the node. The chosen template prints through a FlowContext that the
 * subclass creates. A missing map falls back to a shared default that prints only the node name,
 * capitalised. Options arrive as a bit mask, and each transform builds its own context and frees
 * it when done.
 */
package com.landarel.util.templates;

import java.util.HashMap;
import java.util.Map;

/**
 * An object used as a factory creating a Template for a specified XML
 * structure.
 */
public abstract class TemplateTransformer {

	/** Hash Map with templates for the open tags */
	private Map openTemplateMap;

	/** Hash Map with templates for the close tags */
	private Map closeTemplateMap;

	/** Default map holding only the template for any node */
	private final static Map EMPTY_MAP = new HashMap();

	/** The default key used in hash maps */
	private static final String DEFAULT_KEY = "*";

	/** Flag used to create a close template for a node */
	public static final int CLOSER_OPTION = 1;

	/** Flag showing that the node is used */
	public static final int NODE_USED_OPTION = 2;

	/** Flag used to ignore html */
	public static final int IGNORE_HTML_OPTION = 4;

	/** Mode used to transform the top element of a document */
	public static final int START_NODE_MODE = TemplateTransformer.NODE_USED_OPTION;

	/** Mode used to transform the top element of a document ignoring html */
	public static final int START_NODE_SIMPLE_MODE = TemplateTransformer.NODE_USED_OPTION | TemplateTransformer.IGNORE_HTML_OPTION;

	static {
		// The default map holds a single node template under "*" whose only child prints the node
		// name, so any node still yields at least its name.
		NodeTemplate nodeTemplate = new NodeTemplate(DEFAULT_KEY, true);
		nodeTemplate.addTemplate(new NodeNameTemplate());
		EMPTY_MAP.put(DEFAULT_KEY, nodeTemplate);
	}

	/**
	 * Creates new document transformer.
	 * 
	 * @param openTemplateMap
	 *            Hash Map with templates for the open tags
	 * @param closeTemplateMap
	 *            Hash Map with templates for the close tags
	 */
	public TemplateTransformer(HashMap openTemplateMap, HashMap closeTemplateMap) {
		// A null map is replaced by the shared default map, which is the same instance for every
		// transformer.
		this.openTemplateMap = (openTemplateMap != null) ? openTemplateMap : EMPTY_MAP;
		this.closeTemplateMap = (closeTemplateMap != null) ? closeTemplateMap : EMPTY_MAP;
	}

	/**
	 * Returns FlowContext used to process transform the specified subtree.
	 * 
	 * @param node
	 *            node to get subtree for which a template should be returned
	 * @param nodeUsed
	 *            flag showing if the node is used
	 * @param ignoreHtml
	 *            flag showing if html should be ignored
	 * @return FlowContext
	 * @see #NODE_USED_OPTION
	 * @see #IGNORE_HTML_OPTION
	 */
	protected abstract FlowContext createFlowContext(Object node, boolean nodeUsed, boolean ignoreHtml);

	/**
	 * Returns key to get template for the specified node.
	 * 
	 * @param node
	 *            node to get subtree for which a template should be returned
	 * @return String
	 */
	protected abstract String getNodeKey(Object node);

	private boolean getOption(int options, int option) {
		// The flags are distinct positive bits, so a non-zero AND means the flag is set;
		// START_NODE_SIMPLE_MODE is 2 | 4 = 6, and 6 | CLOSER_OPTION = 7 selects the close map
		// with the other two flags on.
		return ((options & option) > 0);
	}

	/**
	 * Returns the text printed by the template for the specified node.
	 * 
	 * @param node
	 *            node to get subtree for which a template should be returned
	 * @param options
	 *            mask to get a template; mask is a sum of the following
	 *            elements:
	 *            <ul>
	 *            <li>{@link #CLOSER_OPTION}
	 *            <li>{@link #NODE_USED_OPTION}
	 *            <li>{@link #IGNORE_HTML_OPTION}
	 *            </ul>
	 * @return the printed template
	 */
	protected String transform(Object node, int options) {
		boolean isCloser = getOption(options, CLOSER_OPTION);
		Map templateMap = isCloser ? closeTemplateMap : openTemplateMap;
		String key = getNodeKey(node);
		// An unknown key falls back to "*"; if that is absent too, get yields null and the result
		// is an empty string. Every stored value must be a LeafTemplate or the cast fails.
		if (!templateMap.containsKey(key))
			key = DEFAULT_KEY;
		LeafTemplate template = (LeafTemplate) templateMap.get(key);
		if (template == null)
			return "";
		StringBuffer str = new StringBuffer();
		FlowContext flowContext = null;
		try {
			// The context is created only once a template has been found, and freeResources runs
			// in finally so it is released even when printing throws; if creation itself fails,
			// the context stays null and nothing is freed.
			flowContext = createFlowContext(node, getOption(options, NODE_USED_OPTION), getOption(options, IGNORE_HTML_OPTION));
			template.print(str, flowContext);
		} finally {
			if (flowContext != null) {
				flowContext.freeResources();
			}
		}
		return str.toString();
	}

}
