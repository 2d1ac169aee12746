/*
 * Renders editor node trees into a complete HTML page. generateText walks nodes through
 * printParentable, which sends text nodes to printTextNode and tag nodes to printNode. printNode
 * writes nodes in the configured format namespace as plain HTML tags with converted attributes,
 * hands other namespaces to a cached ClientTemplateTransformer, and recurses into children.
 * Resource URLs found while converting block attributes are added to the caller's set, and the
 * attachment link map is passed on to the leaf writer. The body is built first, then the header is
 * prepended and the whole page passed through HTMLNormalizer.
 */
package com.landarel.client.editor.util;

import com.landarel.client.util.AttributesConverter;
import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.IPHTMLWriter;
import com.landarel.editor.IPStyleConstants;
import com.landarel.editor.IPTagRegistry;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.NodeImpl;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;
import com.landarel.editor.model.TextNodeImpl;
import com.landarel.editor.templates.ClientTemplateTransformer;
import com.landarel.editor.templates.ClientTemplateTransformerBuilder;
import com.landarel.util.HTMLNormalizer;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/*
 * Converts editor document nodes to HTML.
 */
public class ViewModeUtils {
	
	/**
	 * Scratch set shared by every convertAttributes call; it is cleared at the start of each call
	 * and read back before returning, so it only reflects the node converted last.
	 */
	private static final SimpleAttributeSet convAttrSet = new SimpleAttributeSet();
	/**
	 * Read once when the class loads; nodes whose namespace equals this value are written as plain
	 * HTML tags.
	 */
	private static final String FORMAT_SCHEMA_URI = Config.getProperty("format.schema.uri");
	/**
	 * Caches transformers by namespace uri for type 0, while the next field holds those for any
	 * other type; entries are never removed.
	 */
	private static Map templateTransformerMap = new HashMap();
	private static Map treeTemplateTransformerMap = new HashMap();
	
	private static String convertAttributes(TagNode tagNode, String baseUrl, Map attachmentRelativeLinkMap, Set resourcesToBeSaved) {
		// A non-block node's own attribute list is serialized as it is, with no conversion and no
		// resources collected.
		if (!(tagNode.getNodeImpl() instanceof IPDocument.IPBlockElement)) {
			
			return Utilities.attrSetToString(tagNode.getAttributeList(), " ");
		}

		IPDocument.IPBlockElement element = (IPDocument.IPBlockElement) tagNode.getNodeImpl();
		AttributeSet htmlAttributes= element.getAttributes();
		
		convAttrSet.removeAttributes(convAttrSet);
		
		// For tables ALIGN is removed from a copy, so the element's own attributes still keep it.
		if (element.getName().equals(HTML.Tag.TABLE.toString())) {
			SimpleAttributeSet attrSet1 = new SimpleAttributeSet(htmlAttributes);
			attrSet1.removeAttribute(HTML.Attribute.ALIGN);
			htmlAttributes = attrSet1;
		}
		
		// The conversion writes into convAttrSet and may return URLs of referenced resources, or
		// null.
		Set resources = AttributesConverter.convertToHTML32(htmlAttributes, convAttrSet, null,
				new SimpleAttributeSet(), baseUrl);

		if(resources != null){
			resourcesToBeSaved.addAll(resources);
		}
		
		// Strips editor-internal keys so they are not emitted as HTML attributes.
		convAttrSet.removeAttribute(StyleConstants.NameAttribute);
		convAttrSet.removeAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
		convAttrSet.removeAttribute("xmlns:f");
		
		return Utilities.attrSetToString(convAttrSet, " ");
	}
	/**
	 * creates basic html header for some portion of data
	 * @return
	 */
	public static String createHtmlHeader(){
		// The style block zeroes paragraph margins; ExportUtils.saveAsPdf removes the first style
		// block before parsing, so this rule does not reach the PDF.
		StringBuffer ret = new StringBuffer();
		ret.append("<html>\n");
		ret.append("<head>\n");
		ret.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF8\"/>\n");
		ret.append("<style type=\"text/css\">\n");
		ret.append("p {margin-bottom:0px;margin-top:0px}\n");
		ret.append("</style>\n");
		ret.append("</head><body bgcolor=\"#FFFFFF\" text=\"#000000\">\n\n");
		return ret.toString();
	}
	/**
	 * 
	 * @param selectedNodes
	 * @param kit
	 * @param baseUrl the basic path of files to be saved in local filesystem, such as images
	 * @param attachmentRelativeLinkMap
	 * @param resourcesToBeSaved
	 * @return
	 */
	public static String generateText(Node[] selectedNodes, IPEditorKit kit, String baseUrl, Map attachmentRelativeLinkMap, Set resourcesToBeSaved) {
        StringBuffer buf = new StringBuffer();
        // An empty array yields only the header and closing tags, still normalized.
        for(int i=0;i<selectedNodes.length;i++){
        	printParentable(buf, selectedNodes[i], kit, baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved);
        }
        // The header is prepended after the body is built, and normalization then covers the whole
        // page.
        buf.insert(0, createHtmlHeader());
        buf.append("\n</body></html>");
        return HTMLNormalizer.convertToHtml(buf.toString());
    }
	/**
	 * 
	 * @param root
	 * @param kit
	 * @param baseUrl the basic path of files to be saved in local filesystem, such as images
	 * @param attachmentRelativeLinkMap
	 * @param resourcesToBeSave
	 * @return
	 */
	public static String generateText(TagNode root, IPEditorKit kit,String baseUrl, Map attachmentRelativeLinkMap, Set resourcesToBeSave) {
        StringBuffer buf = new StringBuffer();
        printParentable(buf, root, kit, baseUrl, attachmentRelativeLinkMap, resourcesToBeSave);
        buf.insert(0, createHtmlHeader());
        buf.append("\n</body></html>");
        return HTMLNormalizer.convertToHtml(buf.toString());
    }
	
    private static String getNodeName(TagNode tagNode) {
        String name = tagNode.getName();
        // Maps the implied paragraph name to a real "p" tag; every other name passes through
        // unchanged.
        if ("p-implied".equals(name)) {
            name = "p";
        }
        return name;
    }
    
    public static ClientTemplateTransformer getTemplateTransformer(String uri) {
        return getTemplateTransformer(uri, 0);
    }
    
    public static ClientTemplateTransformer getTemplateTransformer(String uri, int type) {
    	// Type 0 selects the view cache; any other value selects the tree cache.
    	Map templateTransformerMap = (type == 0) ? 
    			ViewModeUtils.templateTransformerMap : treeTemplateTransformerMap; 
    	ClientTemplateTransformer templateTransformer;
        // A null uri never hits the cache: the builder runs on every call and its result is stored
        // under the null key.
        if ((uri != null) && templateTransformerMap.containsKey(uri)) {
            templateTransformer = (ClientTemplateTransformer)templateTransformerMap.get(uri);
        } else {
            templateTransformer = new ClientTemplateTransformerBuilder().createTransformerByUri(uri,type);
            templateTransformerMap.put(uri, templateTransformer);
        }
        
        return templateTransformer;
    }
    
    public static ClientTemplateTransformer getTreeTemplateTransformer(String uri) {
        return getTemplateTransformer(uri, 1);
    }
    /**
     * open tree tag and uri attributes, then print children. At last print tree closed tag 
     * @param buf
     * @param node
     * @param kit
     */
    private static void printNode(StringBuffer buf, TagNode node, IPEditorKit kit, String baseUrl, Map attachmentRelativeLinkMap, Set resourcesToBeSaved) {
        String tagOpen;
        String tagClose;
        NodeImpl impl = node.getNodeImpl();
        String uri;
        // Marker containers are dropped together with all of their children.
        if ((impl instanceof IPDocument.IPBlockElement) && //ignore marker containers
                IPTagRegistry.isMarkerContainer((IPDocument.IPBlockElement) impl)) {
            return ;
        } else {
        	
            uri = node.getNamespaceUri();
            
            if (uri.equals(FORMAT_SCHEMA_URI)) {
                String name = getNodeName(node);
                // Attribute text A on a node named "p" gives "<p A>\n" and "</p>\n"; with no
                // attributes the opening is "<p >", the form that ExportUtils collapses after a
                // "<br>".
                tagOpen = "<" + name + " " + convertAttributes(node, baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved) + ">\n";
                tagClose = "</" + name + ">\n";
            } else {
                // The anchor is appended before the transformer output, so the link target comes
                // before the content.
                checkAnchor(buf, node);
                ClientTemplateTransformer transformer = getTemplateTransformer(uri);
                
                // The transformed markup is followed by "<br>\n" and has no closing tag, so the
                // children print after it rather than inside it.
                String domNode = transformer.transform(node, 2);
                
                tagOpen = domNode + "<br>\n";
                tagClose = "";
            }
        }
        
        buf.append(tagOpen);
        
        for (int i = 0; i < node.getChildrenCount(); i++) {
            Node child = node.getChild(i);
            printParentable(buf, child, kit, baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved);
        }
        buf.append(tagClose);
    }
    /**
     * current node will inner one <a> tag if internal id is not null
     * @param buf
     * @param node
     */
    private static void checkAnchor(StringBuffer buf, TagNode node) {
        // Only semantic nodes backed by a block element can get an anchor; an internal id of 42
        // yields <a name="42"/>.
        if (TagNode.isSemantic(node) && (node.getNodeImpl() instanceof IPDocument.IPBlockElement)) {
            Object label = ((IPDocument.IPBlockElement) node.getNodeImpl()).getAttributes().getAttribute("ipad_internal_id");
            if (label != null) {
                buf.append("<a name=\"" + label + "\"/>");
            }
        }
    }
    /**
     * if printable is text node, then directly print node
     * @param buf
     * @param parentable
     * @param kit
     */
    private static void printParentable(StringBuffer buf, Node parentable, IPEditorKit kit, String baseUrl, Map attachmentRelativeLinkMap, Set resourcesToBeSaved) {
        // Anything that is not a TextNode is cast to TagNode, so every node passed in must be one
        // of the two.
        if (parentable instanceof TextNode) {
            printTextNode(buf, (TextNode) parentable, kit, attachmentRelativeLinkMap);
        } else {
            printNode(buf, (TagNode) parentable, kit, baseUrl, attachmentRelativeLinkMap, resourcesToBeSaved);
        }
    }
    /**
     * appends the html of a text node
     * @param buf
     * @param textNode
     * @param kit
     */
    private static void printTextNode(StringBuffer buf, TextNode textNode, IPEditorKit kit, Map attachmentRelativeLinkMap) {
        String tagOpen = null;
        TextNodeImpl impl = textNode.getImpl();
        // Leaf elements are rendered by IPHTMLWriter with the link map, while other text nodes
        // contribute their raw text.
        if (impl instanceof IPDocument.IPLeafElement) {
            // now translate to the html
            StringWriter writer = new StringWriter();
            try {
                new IPHTMLWriter(writer,(IPDocument.IPLeafElement) impl, attachmentRelativeLinkMap).write();
                tagOpen = writer.toString();
            } catch (Exception e) {
                LogUtils.getLogger().error("Can't get textNode xml", e);
                // On failure the error is logged and nothing is appended for this node; the rest
                // of the tree still renders.
                return;
            }

        } else {
        	tagOpen = textNode.getText();
        }
        
        // replace for this example:
        // <body>...<br><br><p></p><br>...</body>
        if (tagOpen.equals("\r\n") || tagOpen.equals("\n")) {
            tagOpen = "&#160;\n";
        }
        
        buf.append(tagOpen);
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ViewModeUtils() {
    }
}
