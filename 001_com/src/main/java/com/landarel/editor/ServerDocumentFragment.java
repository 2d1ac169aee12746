package com.landarel.editor;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Document;
import com.landarel.util.CommonUtilities;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * It wraps server-side service classes such as DocumentService.
 * It may represent both skelet tree and the entire document.
 * 
 */

public class ServerDocumentFragment {

	private static SAXBuilder builder = createBuilder();

	private static SAXBuilder createBuilder() {
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature(
			"http://xml.org/sax/features/external-general-entities",
			false);
		saxBuilder.setFeature(
			"http://xml.org/sax/features/external-parameter-entities",
			false);
		saxBuilder.setFeature(
			"http://apache.org/xml/features/nonvalidating/load-external-dtd",
			false);
		return saxBuilder;
	}

	/**
	 * Given the element located in the doc skelet tree we need to build a part of the 
	 * skelet tree including all the parents of the given element finishing with the root element.
	 * All brothers of the current element are being ignored but the first child of the element is 
	 * included to the nodes. It will be an element itself in case we select the only one 
	 * node in the top of the document and there wouldn't be content edit box at all.
	 *    
	 *       Document
	 *      /        \ 
	 *     |         |
	 *  Section1   Section2
	 *   /    \     /     \ 
	 *  |      |   |      |
	 * Link1  Link2 Link3 Link4  
	 * 
	 * Here is an example of the transformation:
	 * 
	 * {Link3} ->Section2->Document 
	 * 
	 */
	private static void fillListByParents(ArrayList list, Element element) {
		if (element != null) {
			Element newElement = (Element) element.clone();
			newElement.getChildren().clear();
			list.add(0, newElement);
			if (list.size() > 1) {
				newElement.addContent((Element) list.get(1));
			}
			fillListByParents(list, element.getParentElement());
		}
	}

	private static Element findElementWithId(long id, Element element) {
		Element result = null;
		Long sourceId = getNodeId(element);
		if (sourceId == null || sourceId.longValue() != id) {
			List children = element.getChildren();
			for (int i = 0; i < children.size(); i++) {
				result = findElementWithId(id, (Element) children.get(i));
				if (result != null) {
					break;
				}
			}
		} else {
			result = element;
		}
		return result;
	}

	private static Long getNodeId(Element element) {
		String val = element.getAttributeValue("ipad_id");
		return val != null ? Long.valueOf(val) : null;
	}

	private Document document;
	private Element element;
	private TagNode node;
	private Long nodeId;
	private org.jdom.Document skelet;

	public ServerDocumentFragment(Long nodeId) {
		this.nodeId = nodeId;
	}

	public ServerDocumentFragment(TagNode node) {
		this.node = node;
		this.nodeId = new Long(node.getId());
	}

	/**
	 * Builds a subtree from the skelet tree with the <b>substituted node</b>.
	 * 
	 * Namely it builds from {Link2} - Section1 - Document with Link2 filled by
	 * inner content.
	 * 
	 * @see #fillListByParents(ArrayList, Element)
	 *  
	 */
	public String buildBranchForEdit()
		throws ServerSideException, JDOMException, IOException {
		Element node = getElement();
		Element elementForReplace = findElementForReplace();
		if (elementForReplace != null) {
			//create elements parents list
			ArrayList elements = new ArrayList();
			elements.add(node.clone());
			fillListByParents(elements, elementForReplace.getParentElement());
			org.jdom.Document resultDoc =
				new org.jdom.Document((Element) elements.get(0));
			return createOutputter().outputString(resultDoc);
		} else {
			return "";
		}
	}

	protected XMLOutputter createOutputter() {
		Format format = Format.getCompactFormat();
		format.setEscapeStrategy(CommonUtilities.getForceEscapeStrategy());
		return new XMLOutputter(format);
	}

	private Element findElementForReplace() throws ServerSideException {
		return findElementWithId(nodeId.longValue(), getSkelet().getRootElement());
	}

	public Document getDocument() throws ServerSideException {
		if (document == null) {
			document = getDocumentImpl();
		}
		return document;
	}
	private Document getDocumentImpl() throws ServerSideException {
		return DocumentService.getDocumentOfElement(nodeId);
	}

	public Element getElement() throws ServerSideException {
		if (element == null) {
			element = getElementImpl();
		}
		return element;
	}
	private Element getElementImpl() throws ServerSideException {
		try {
			final String nodeXml = DocumentService.getXMLElement(nodeId);
			return builder.build(new StringReader(nodeXml)).getRootElement();
		} catch (ServerSideException ex) {
			throw ex;
		} catch (Exception e) {
			throw ServerSideException.create("error.wrongSkelet");
		}
	}

	public TagNode getNode() {
		return node;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public String getNodeName() throws ServerSideException {
		return getElement().getName();
	}

	public org.jdom.Document getSkelet() throws ServerSideException {
		if (skelet == null) {
			skelet = getSkeletImpl();
		}
		return skelet;
	}
	private org.jdom.Document getSkeletImpl() throws ServerSideException {
		try {
			final String skeletXml =
				DocumentService.getDocumentXMLSkelet(getDocument().getId());
			return builder.build(new StringReader(skeletXml));
		} catch (ServerSideException ex) {
			throw ex;
		} catch (Exception e) {
			throw ServerSideException.create("error.wrongSkelet");
		}
	}

	public String rebuildWithNewContent(String content)
		throws JDOMException, IOException, ServerSideException {
		Element root = builder.build(new StringReader(content)).getRootElement();
		Element node = findElementWithId(nodeId.longValue(), root);
		if (node == null) {
			throw new IllegalStateException(
				"Node was not found. Id = " + nodeId.longValue());
		}
		skelet = null;
		org.jdom.Document jdomSkelet = getSkelet();
		Element nodeToAdd = (Element) node.clone();
		Element elementForReplace = findElementForReplace();
		// parent element can be null in case if edited node was document itself
		if (elementForReplace.getParentElement() != null) {
			final Element parent = elementForReplace.getParentElement();
			final int index = parent.indexOf(elementForReplace);
			parent.removeContent(elementForReplace);
			parent.addContent(index, nodeToAdd);
		} else {
			jdomSkelet.setRootElement(nodeToAdd);
		}
		return createOutputter().outputString(jdomSkelet);
	}

	public void reset() {
		skelet = null;
		element = null;
	}
}
