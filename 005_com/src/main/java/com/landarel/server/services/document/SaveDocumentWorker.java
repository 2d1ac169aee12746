/*
 * Saves a client-submitted XML document as Document, Element and Attribute entities inside one
 * Hibernate transaction, and keeps a full-text index in step with it. The public save entry opens
 * the shared index and then calls doSave. doSave parses the XML; for an existing document it drops
 * ids that belong elsewhere and deletes stored elements the XML no longer holds. It then saves new
 * or flagged elements top-down, writes ids and stamps back onto the parsed tree, and rebuilds each
 * saved element's text, with markers for its child elements, before indexing it. The index, the
 * schema cache and the date formatter are static and shared across calls, so save is synchronized.
 */
package com.landarel.server.services.document;

import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.server.services.fulltext.FullTextIndex;
import com.landarel.server.services.fulltext.tools.AttributeCleaner;
import com.landarel.server.services.fulltext.tools.FullIndexTextFactory;
import com.landarel.server.services.fulltext.tools.TextCleaner;
import com.landarel.services.IServerSideConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SaveDocumentWorker implements IServerSideConstants {
	/**
	 * Shared formatter for ipad_modified stamps, both when writing and when parsing them.
	 * SimpleDateFormat is not thread-safe; here it is only used on the path under the synchronized
	 * save.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_STRING_PATTERN);

	/**
	 * Set only for the duration of one save call and cleared afterwards. Null means indexing is
	 * skipped everywhere it is checked.
	 */
	private static FullTextIndex fFullTextIndex;

	private static Logger logger = Logger.getLogger("Document");

	/**
	 * Cache of Schema by namespace URI. retrieveSchema fills it and nothing removes entries, so a
	 * schema loaded in one session is reused by later saves.
	 */
	private static HashMap schemasMap = new HashMap();
	/**
	 * Attributes that steer saving and are never copied into Attribute rows. Any other attribute
	 * must match a schema attribute, or copying throws.
	 */
	private static final String[] SERVICE_ATTRS =
		{
			"ipad_id",
			"ipad_internal_id",
			"ipad_modified",
			"tag-permission",
			"ipad_parent_id",
			"ipad_user_id",
			"ipad_user_info",
			"ipad_user_modified",
			"client_modified_attr",
			"client_modified_text" };
	/**
	 * A child element inside its parent's text is stored as DELIMITER + PREFIX + id + DELIMITER;
	 * for child id 42 that gives IPAD_SYS_DELIMITERIPAD_ID_PREFIX42IPAD_SYS_DELIMITER.
	 */
	public static final String SYS_ELEMENT_DELIMITER = "IPAD_SYS_DELIMITER";
	public static final String SYS_ELEMENT_ID_PREFIX = "IPAD_ID_PREFIX";

	/**
	 * map(element id -> org.jdom.Element)
	 * 
	 * @param jElementsMap
	 * @param jElement
	 * @throws DataConversionException
	 */
	private static void collectExistingElements(HashMap jElementsMap, Element jElement) throws DataConversionException {
		// Walks the tree depth-first. If two elements share an ipad_id, the one visited later
		// wins; a non-numeric id throws DataConversionException.
		Attribute jAttr = jElement.getAttribute("ipad_id");
		if (jAttr != null) {
			Long id = new Long(jAttr.getLongValue());
			jElementsMap.put(id, jElement);
		}

		List children = jElement.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element jChild = (Element) children.get(i);
			collectExistingElements(jElementsMap, jChild);
		}
	}

	private static void copyAttribute(Session ses, com.landarel.entity.Element element, String attrName, String attrValue)
		throws HibernateException, EntityNotFoundException {

		// Matches the schema attribute by the element's schema element and the attribute's code
		// name; a name unknown to the schema throws.
		SchemaAttribute attribute = findAttribute(ses, element, attrName);
		Long attributeId = attribute.getId();

		String freeText = "";
		// An exact text match uses that possible value; otherwise the attribute's free value is
		// used and the raw text is kept as freeText. Example: with values "a" and "b" plus a free
		// one, input "c" stores the free value's id with freeText "c".
		PossibleAttributeValue posValue = attribute.getPossibleAttributeValueByText(attrValue);
		if (posValue == null) {
			posValue = findFreePossibleValue(attribute);
			// Without a free value an unknown text cannot be stored, so this throws and aborts the
			// save.
			if (posValue == null) {
				throw EntityNotFoundException.createPossibleValueNotFound(attrValue, attribute.getDisplayName());
			}
			freeText = attrValue;
		} else {
			// A match that is itself the free value still records its text as freeText.
			if (posValue.getIsFree()
				&& posValue.getText().equals(attrValue)) {
				freeText = attrValue;
			}
		}

		Long possibleAttributeValueId = posValue.getId();
		com.landarel.entity.Attribute attributeValue =
			new com.landarel.entity.Attribute(attributeId, element.getId(), possibleAttributeValueId, freeText);
		ses.save(attributeValue);
	}

	private static void copyAttributes(Element jdomElement, com.landarel.entity.Element element, Session ses) throws Exception {
		// Rows are replaced wholesale. All Attribute rows of the element are deleted and flushed
		// first, so the deletes reach the database before the new rows are saved.
		ses.delete("from Attribute as attr where attr.elementId = ?", element.getId(), Hibernate.LONG);
		ses.flush();

		List attrList = jdomElement.getAttributes();
		for (int i = 0; i < attrList.size(); i++) {
			Attribute jdomAttr = (Attribute) attrList.get(i);
			String attrName = jdomAttr.getName();
			if (isServiceAttr(attrName)) {
				continue;
			}

			copyAttribute(ses, element, attrName, jdomAttr.getValue());
		}
	}

	private static void correctDocumentOwnership(Document jDoc, com.landarel.entity.Document doc)
		throws DataConversionException {
		// Any ipad_id in the XML that is not one of this document's own elements is stripped, so
		// saveSubElement treats that element as new instead of loading and changing an element of
		// another document.
		Set elementSet = doc.getElements();
		HashMap elementIdToElementMap = new HashMap();
		Iterator iter = elementSet.iterator();
		while (iter.hasNext()) {
			com.landarel.entity.Element element = (com.landarel.entity.Element) iter.next();
			elementIdToElementMap.put(element.getId(), element);
		}
		correctDocumentOwnershipRecursion(doc.getId(), jDoc.getRootElement(), elementIdToElementMap);
	}

	private static void correctDocumentOwnershipRecursion(Long docId, Element jElement, HashMap elementsMap)
		throws DataConversionException {
		Attribute jAttr = jElement.getAttribute("ipad_id");
		if (jAttr != null) {
			Long id = new Long(jAttr.getLongValue());
			com.landarel.entity.Element element = (com.landarel.entity.Element) elementsMap.get(id);
			if (element == null) {
				// The stamp is dropped along with the id, so setServiceAttributesToJDOM later
				// gives the new element a fresh stamp.
				jElement.removeAttribute("ipad_id");
				jElement.removeAttribute("ipad_modified");
			}
		}

		List children = jElement.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element jChild = (Element) children.get(i);
			correctDocumentOwnershipRecursion(docId, jChild, elementsMap);
		}
	}

	private static void deleteElement(Session ses, com.landarel.entity.Element element) throws IOException, HibernateException {
		if (fFullTextIndex != null) {
			// Removes the element's index entry, when an index is open, before deleting its row.
			fFullTextIndex.removeElementById(element.getId());
		}
		ses.delete(element);
	}

	private static void deleteObsoleteElements(Session ses, com.landarel.entity.Document document, Document jDoc)
		throws DataConversionException, HibernateException, IOException {
		HashMap jElementsMap = new HashMap();
		// Stored elements whose id is absent from the XML are deleted, except those below an
		// ancestor that the XML marks read-only; those are kept.
		collectExistingElements(jElementsMap, jDoc.getRootElement());

		Set allEements = document.getElements();

		Iterator iter = allEements.iterator();
		while (iter.hasNext()) {
			com.landarel.entity.Element element = (com.landarel.entity.Element) iter.next();

			Element jElement = (Element) jElementsMap.get(element.getId());
			if (jElement != null || isParentReadOnly(element, allEements, jElementsMap)) {
				continue;
			}
			deleteElement(ses, element);
		}
		// Pushes the deletes to the database before any element is saved.
		ses.flush();
	}

	private static void doneFullTextIndext(FullTextIndex index) {
		try {
			if (index != null) {
				index.doneIndexing();
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Runs the whole save in one transaction. Returns the document together with, per saved
	 * element id, arrays of its direct children's ids and modification dates in document order.
	 */
	protected static SavedDocumentInfo doSave(Session ses, com.landarel.entity.Document document, String xml, boolean isNew) throws Exception {
		Transaction tx = null;

		try {
			tx = ses.beginTransaction();

			if (isNew) {
				document = saveDocument(ses, document);
			} else {
				document = retreiveDocument(ses, document);
			}

			String preparedXMLText = DocumentHelper.doSurroundWithCDATA(xml);
			Document jdomDoc = createBuilder().build(new StringReader(preparedXMLText));
			// The root's namespace URI is stored as the document type; the same URI per element
			// also selects the schema for new elements.
			document.setTypeUri(jdomDoc.getRootElement().getNamespaceURI());
			
			// Only for an existing document: both steps compare the parsed XML against the
			// elements already stored.
			if (!isNew) {
				correctDocumentOwnership(jdomDoc, document);
				deleteObsoleteElements(ses, document, jdomDoc);
			}

			// One timestamp for every element written in this save, used both on the entities and
			// as the ipad_modified stamp.
			Date modified = new Date();

			Map jdomElementToElementMap = new HashMap();

			// For a new document every element is forced new, whatever ids the XML carries.
			saveSubElementRecursion(ses, jdomDoc.getRootElement(), jdomElementToElementMap, document, modified, isNew);
			setServiceAttributesToJDOM(jdomElementToElementMap, dateFormat.format(modified));

			Map elementToChildrenIds = new HashMap();
			Map elementToChildrenDates = new HashMap();
			// Text is rebuilt only for elements saved in this pass; unchanged elements keep their
			// stored text and index entry.
			Iterator it = jdomElementToElementMap.keySet().iterator();
			while (it.hasNext()) {
				Element jdomElement = (Element) it.next();
				com.landarel.entity.Element element = (com.landarel.entity.Element) jdomElementToElementMap.get(jdomElement);
				saveTextForElement(jdomElement, element, jdomElementToElementMap, elementToChildrenIds, elementToChildrenDates);
			}

			tx.commit();

			return new SavedDocumentInfo(document, elementToChildrenIds, elementToChildrenDates);
		} finally {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (HibernateException e) {
					logger.error("rollback error", e);
				}
			}
		}
	}

	/**
	 * Parser with external entities disabled, and every entity resolution answered with empty
	 * input, so DTD or entity references never load outside content.
	 */
	private static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	private static SchemaAttribute findAttribute(Session ses, com.landarel.entity.Element element, String attrName)
		throws HibernateException, EntityNotFoundException {

		// If the query returns several rows, the first match is used.
		List list = ses.find("from SchemaAttribute as attribute where attribute.schemaElementId = ? and attribute.codeName = ?",
			new Object[] { element.getSchemaElementId(), attrName },
			new Type[] { Hibernate.LONG, Hibernate.STRING });
		if (list.size() == 0) {
			throw EntityNotFoundException.createSchemaAttributeNotFound(attrName, element.getSchemaElement().getCodeName());
		}

		return (SchemaAttribute) list.get(0);
	}

	private static PossibleAttributeValue findFreePossibleValue(SchemaAttribute attribute) {
		Iterator iter = attribute.getPossibleAttributeValues().iterator();

		while (iter.hasNext()) {
			PossibleAttributeValue value = (PossibleAttributeValue) iter.next();
			// Returns the first free value in the collection's iteration order, or null if there
			// is none.
			if (value.getIsFree()) {
				return value;
			}
		}
		return null;
	}

	private static Long getElementId(Element jdomElement) throws DataConversionException {
		Attribute jAttrId = jdomElement.getAttribute("ipad_id");
		// An absent attribute gives null, which marks a new element; a non-numeric value throws
		// DataConversionException.
		return jAttrId == null ? null : (new Long(jAttrId.getLongValue()));
	}

	private static Long getElementInternalId(Element jdomElement) throws DataConversionException {
		Attribute jAttrId = jdomElement.getAttribute("ipad_internal_id");
		return jAttrId == null ? null : (new Long(jAttrId.getLongValue()));
	}

	private static void indexText(com.landarel.entity.Element element, Element jdomElement, String content)
		throws Exception {
		Long elementId = element.getId();

		// The indexed text is the cleaned content, which still holds the child markers, plus the
		// element's attribute text.
		StringBuffer indexedTextBuf = TextCleaner.cleanContent(content);
		AttributeCleaner.appendAttributes(jdomElement, indexedTextBuf);

		Reader textReader = new StringReader(indexedTextBuf.toString());

		if (fFullTextIndex != null) {
			fFullTextIndex.indexElementById(elementId, textReader);
		}
	}

	private static FullTextIndex initFullTextIndex() {
		FullTextIndex index = null;
		try {
			// A null index or an IOException during setup leaves indexing off for this save rather
			// than failing it.
			index = FullIndexTextFactory.getFullTextIndexInstance();
			if (index != null) {
				index.initIndexing();
			}
		} catch (IOException e) {
			logger.error(e);
			index = null;
		}
		return index;
	}

	private static boolean isJDOMElementAttrModified(Element jdomElement) {
		// Only presence counts; any value, even "false", marks the attributes as changed.
		if (jdomElement.getAttribute("client_modified_attr") != null) {
			return true;
		}

		return false;
	}

	private static boolean isJDOMElementTextModified(Element jdomElement) {
		if (jdomElement.getAttribute("client_modified_text") != null) {
			return true;
		}

		return false;
	}

	/**
	 * True when the element carries no non-blank "ipad_modified" value yet.
	 */
	private static boolean isMarkedAsModified(Element jdomElement) {
		Attribute jAttrMod = jdomElement.getAttribute("ipad_modified");
		// Blank or whitespace-only stamps count as missing.
		if (jAttrMod != null && jAttrMod.getValue().trim().length() != 0)
			return false;

		return true;
	}

	private static boolean isParentReadOnly(
		com.landarel.entity.Element element,
		Set allElements,
		Map jElementsMap) {
		// Walks up the stored parent chain. Ancestors absent from the XML are passed over, and the
		// walk ends false at the root. Example: if the parent is missing from the XML but the
		// grandparent is there with tag-permission="read-only", the element is kept.
		com.landarel.entity.Element parent = element.getParent();
		if (parent == null) {
			return false;
		}

		Element jParent = (Element) jElementsMap.get(parent.getId());
		if (jParent != null && isReadOnly(jParent)) {
			return true;
		}

		return isParentReadOnly(parent, allElements, jElementsMap);
	}

	private static boolean isReadOnly(Element jElement) {
		String permissionAttrValue = jElement.getAttributeValue("tag-permission");
		// Only the exact value "read-only" counts.
		return "read-only".equals(permissionAttrValue);
	}

	private static boolean isServiceAttr(String attrName) {
		if (ArrayUtils.indexOf(SERVICE_ATTRS, attrName) >= 0) {
			return true;
		}
		return false;
	}

	private static com.landarel.entity.Element processModifiedElement(Session ses,
		Long elementId,
		Element jdomElement,
		Long parentId,
		boolean isAttrModified,
		Date modified,
		Long internalId) throws Exception {
		// Parent, stamp and internal id are always refreshed. Attribute rows are rewritten only
		// when client_modified_attr is set; text is rewritten later in saveTextForElement.
		com.landarel.entity.Element element = (com.landarel.entity.Element) ses.load(com.landarel.entity.Element.class, elementId);
		element.setParentId(parentId);
		element.setModified(modified);
		element.setInternalId(internalId);

		if (isAttrModified) {
			copyAttributes(jdomElement, element, ses);
		}

		ses.flush();

		return element;
	}

	private static com.landarel.entity.Element processNewElement(
		Session ses,
		Element jdomElement,
		Long parentId,
		Boolean isRoot,
		Long documentId,
		Date modified)
		throws Exception {
		String uri = jdomElement.getNamespaceURI();

		// The schema comes from the static cache or is loaded by namespace URI; an unknown URI
		// throws ServerException.
		Schema schema = (Schema) schemasMap.get(uri);
		if (schema == null) {
			schema = retrieveSchema(ses, uri);
		}
		Long schemaElementId = schema.getElementByCodeName(jdomElement.getName()).getId();

		// Text starts empty and is filled in by saveTextForElement once all elements exist.
		com.landarel.entity.Element element =
			new com.landarel.entity.Element(documentId, schemaElementId, parentId, isRoot, "", modified, null);
			
		element.setInternalId(getElementInternalId(jdomElement));
			
		// Saved and flushed before copying attributes, because the Attribute rows and the ipad_id
		// written back need the generated id.
		ses.save(element);
		ses.flush();
		copyAttributes(jdomElement, element, ses);
		ses.flush();

		// Writing the id back lets children read it as their parentId, since the recursion visits
		// a parent before its children.
		jdomElement.setAttribute("ipad_id", element.getId().toString());
		// The flag is set after saveSubElement has read the modification flags, so it does not
		// change that call's decision.
		setJDOMElementTextModified(jdomElement);

		return element;
	}

	private static com.landarel.entity.Document retreiveDocument(Session ses, com.landarel.entity.Document document)
		throws EntityNotFoundException, HibernateException {
		Long docId = document.getId();
		try {
			// A missing row is reported as EntityNotFoundException carrying the document id.
			return (com.landarel.entity.Document) ses.load(com.landarel.entity.Document.class, docId);
		} catch (ObjectNotFoundException e) {
			throw EntityNotFoundException.createDocumentNotFound(docId);
		}
	}

	private static Schema retrieveSchema(Session ses, String uri) throws HibernateException, ServerException {
		List list = ses.find("from Schema as schema where schema.uri = ?", uri, Hibernate.STRING);

		if (list.size() == 0) {
			throw new ServerException("schema: \"" + uri + "\" not found");
		}

		Schema schema = (Schema) list.get(0);

		schemasMap.put(uri, schema);
		return schema;
	}

	/**
	 * Synchronized because the index, the schema cache and the date formatter are static. The
	 * index is always closed and cleared, even when doSave throws.
	 */
	public static synchronized SavedDocumentInfo save(Session ses, com.landarel.entity.Document document, String xml, boolean isNew)
		throws Exception {
		fFullTextIndex = initFullTextIndex();
		try {
			return doSave(ses, document, xml, isNew);
		} finally {
			doneFullTextIndext(fFullTextIndex);
			fFullTextIndex = null;
		}
	}

	private static com.landarel.entity.Document saveDocument(Session ses, com.landarel.entity.Document document)
		throws HibernateException {
		// The document starts with an empty element set; refresh reloads its stored state after
		// the insert.
		document.setElements(new HashSet(0));
		ses.save(document);
		ses.refresh(document);
		return document;
	}

	private static void saveSubElement(
		Session ses,
		Element jdomElement,
		Map jdomElementToElementMap,
		com.landarel.entity.Document document,
		Date modified,
		boolean forceNew)
		throws Exception {
		// Three cases. No ipad_id, or a forced save, creates a new element. A client flag on text
		// or attributes updates the stored one. Otherwise nothing is written and the element stays
		// out of the map, so its text is neither rebuilt nor reindexed.
		boolean isAttrModified = isJDOMElementAttrModified(jdomElement);
		boolean isModified = isJDOMElementTextModified(jdomElement) || isAttrModified;
		boolean isRoot = jdomElement.isRootElement();
		Long elementId = getElementId(jdomElement);
		Long internalId = getElementInternalId(jdomElement);

		// The parent id is read from the parent's XML, which already holds a generated id when the
		// parent was just created.
		Long parentId = isRoot ? null : getElementId(jdomElement.getParentElement());

		com.landarel.entity.Element element = null;

		if (elementId == null || forceNew) {
			element = processNewElement(ses, jdomElement, parentId, isRoot, document.getId(), modified);
			elementId = element.getId();
		} else if (isModified) {
			element = processModifiedElement(ses, elementId, jdomElement, parentId, isAttrModified, modified, internalId);
		}

		if (element != null) {
			element.setDocument(document);
			jdomElementToElementMap.put(jdomElement, element);
		}

		// The root id is recorded even when the root itself is unchanged.
		if (isRoot) {
			document.setRootElementId(elementId);
		}
	}

	private static void saveSubElementRecursion(Session ses,
		Element jdomElement,
		Map jdomElementToElementMap, /*map(jdomElement -> element)*/
		com.landarel.entity.Document document,
		Date modified,
		boolean forceNew)
		throws Exception {

		logger.debug("saveSubElementRecursion " + jdomElement.getName() + "    " + jdomElement.isRootElement());
		
		// A read-only element is not saved, but its children are still visited.
		if (!isReadOnly(jdomElement)) {
			saveSubElement(ses, jdomElement, jdomElementToElementMap, document, modified, forceNew);
		}

		List list = jdomElement.getChildren();
		for (int i = 0; i < list.size(); i++) {
			Element child = (Element) list.get(i);
			saveSubElementRecursion(ses, child, jdomElementToElementMap, document, modified, forceNew);
		}
	}

	private static void saveTextForElement(Element jdomElement,
		com.landarel.entity.Element element,
		Map jdomToElementMap,
		Map elementToChildrenIds,
		Map elementToChildrenDates) throws Exception {
		logger.debug("saveTextForElement " + jdomElement.getName());
		
		// Builds the stored text from direct content only: text nodes verbatim and each child
		// element as a marker. Other content, such as comments, is dropped.
		List content = jdomElement.getContent();

		StringBuffer buf = new StringBuffer("");

		List childrenIds = new ArrayList();
		List childrenDates = new ArrayList();

		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);

			if (obj instanceof Text) {
				Text text = (Text) obj;
				buf.append(text.getText());

			} else if (obj instanceof Element) {

				// child element id is embedded into the parent's text as a marker
				Element jdomChild = (Element) obj;
				com.landarel.entity.Element child = (com.landarel.entity.Element) jdomToElementMap.get(jdomChild);

				Long childId;
				Date childModified;

				if (child != null) {
					childId = child.getId();
					// Stores a copy of the child's date rather than the entity's own object.
					childModified = new Date(child.getModified().getTime());
				} else {
					// A child not saved in this pass must carry ipad_id and an ipad_modified stamp
					// in the dateFormat pattern, since both are read from the XML.
					childId = new Long(jdomChild.getAttribute("ipad_id").getLongValue());
					childModified = dateFormat.parse(jdomChild.getAttribute("ipad_modified").getValue());

				}

				childrenIds.add(childId);
				childrenDates.add(childModified);

				buf.append(SYS_ELEMENT_DELIMITER + SYS_ELEMENT_ID_PREFIX + childId.longValue() + SYS_ELEMENT_DELIMITER);
			}
		}

		element.setText(buf.toString());
		// The arrays are keyed by the element's id and list children in document order, matching
		// the marker order in the text.
		elementToChildrenIds.put(element.getId(), (Long[]) childrenIds.toArray(new Long[childrenIds.size()]));
		elementToChildrenDates.put(element.getId(), (Date[]) childrenDates.toArray(new Date[childrenDates.size()]));
		indexText(element, jdomElement, buf.toString());
	}

	private static Element setJDOMElementTextModified(Element jdomElement) {
		return jdomElement.setAttribute("client_modified_text", "true");
	}

	/**
	 * @param jdomElementToElementMap
	 * @param modified
	 */
	private static void setServiceAttributesToJDOM(Map jdomElementToElementMap, String modified) {
		// Every saved element gets its current id written back. Only elements with no stamp yet
		// get the new time.
		Iterator iter = jdomElementToElementMap.keySet().iterator();
		while (iter.hasNext()) {
			Element jdomElement = (Element) iter.next();
			com.landarel.entity.Element element = (com.landarel.entity.Element) jdomElementToElementMap.get(jdomElement);
			jdomElement.setAttribute("ipad_id", element.getId().toString());
			if (isMarkedAsModified(jdomElement)) {
				jdomElement.setAttribute("ipad_modified", modified);
			}
		}
	}
}
