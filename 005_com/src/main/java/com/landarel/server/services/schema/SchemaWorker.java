/*
 * Keeps a stored XML schema (its SchemaElements, SchemaAttributes, possible values and
 * parent-child relations) in step with the database through a Hibernate Session, and renders
 * stored parts back as JDOM XSD elements. One path, buildJDOMSchemaRecursion, walks an element and
 * its child relations to build flat element declarations linked by ref. The other path, sync,
 * matches a newly stored schema against the current one by composed text keys held in "rem" maps.
 * It saves what is new and deletes what is left over, but only when no Document still uses it.
 * Document usage is always found through Element rows that point at a schema element id.
 */
package com.landarel.server.services.schema;

import com.landarel.entity.Attribute;
import com.landarel.entity.Document;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.exception.SchemaBlockedException;
import com.landarel.exception.ServerException;
import com.landarel.server.util.ServerSchemaParser;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class SchemaWorker {
	/**
	 * One static logger under the name "Schema", shared by every instance.
	 */
	private static Logger logger = Logger.getLogger("Schema");
	/**
	 * Holds every SchemaElement already visited by buildJDOMSchemaRecursion and is never cleared,
	 * so a second build on the same instance skips elements visited by the first.
	 */
	protected Set antiLoop = new HashSet();
	/**
	 * Namespace given to every JDOM element this class creates; only the three-argument
	 * constructor sets it, so it stays null with the other two.
	 */
	protected Namespace ns;
    /**
     * The stored schema that lookups, comparisons and the sync result refer to.
     */
    protected Schema schema;

	/**
	 * Wraps an already loaded schema, leaving ns null.
	 */
	public SchemaWorker(Schema s) {
        schema = s;
	}
    
    /**
     * Loads the schema by exact URI and keeps the namespace for XML output; no match or a query
     * failure ends in ServerException.
     */
    public SchemaWorker(String schemaURI, Namespace nams, Session ses) 
        throws ServerException
    {
        try {
            List list = ses.find("from Schema as schema where schema.uri = ?",
                    schemaURI, Hibernate.STRING);
            if (list.size() == 0) {
                logger.error(
                    "There is no schema with URI = "
                    + schemaURI);
                // ServerException is not a HibernateException, so this one passes the catch below
                // unchanged.
                throw new ServerException("DB: There is no schema.");
            } else {
                // When several rows share the URI, only the first one returned is used.
                schema = (Schema) list.get(0);
            } 
            ns = nams;
        } catch (HibernateException e) {
            logger.error("close session error", e);
            throw new ServerException("DB error: ", e);
        } 
    }
    
    /**
     * Same lookup as the constructor above, but ns stays null.
     */
    public SchemaWorker(String schemaURI, Session ses) 
        throws ServerException
    {
        try {
            List list = ses.find("from Schema as schema where schema.uri = ?",
                    schemaURI, Hibernate.STRING);
            if (list.size() == 0) {
                logger.error(
                    "There is no schema with URI = "
                    + schemaURI);
                throw new ServerException("DB: There is no schema.");
            } else {
                schema = (Schema) list.get(0);
            } 
        } catch (HibernateException e) {
            logger.error("close session error", e);
            throw new ServerException("DB error: ", e);
        } 
    }

	/**
	 * Builds a complexType with one attribute declaration per SchemaAttribute. The use value comes
	 * from isMandatory. A type starting with "xs:" is copied into the type attribute. Any other
	 * type becomes a simpleType restriction with one enumeration per possible value. Example: type
	 * "xs:string" gives type="xs:string", while a non-"xs:" type with values "red" and "blue"
	 * gives two enumeration children.
	 */
	protected Element addAttributes(SchemaElement element) {
		Iterator ia;
		Element je = new Element("complexType", ns);
		ia = element.getAttributes().iterator();
		while (ia.hasNext()) {
			SchemaAttribute attr = (SchemaAttribute) ia.next();
			Element attrElement = new Element("attribute", ns);
			attrElement.setAttribute("name", attr.getCodeName());
			// getIsMandatory is unboxed here, so a null flag throws NullPointerException.
			attrElement.setAttribute("use",
					attr.getIsMandatory().booleanValue() ? "required"
							: "optional");
			if (!attr.getType().startsWith("xs:")) {
				Element attrPVElement;
				// The restriction is captured in attrPVElement by the assignment inside the call,
				// so enumerations can be added to it after it is attached.
				attrElement.addContent(new Element("simpleType", ns)
						.addContent(attrPVElement = new Element("restriction",
								ns)));
				for (Iterator ip = attr.getPossibleAttributeValues().iterator(); ip
						.hasNext();) {
					PossibleAttributeValue pav = (PossibleAttributeValue) ip
							.next();
					attrPVElement.addContent(new Element("enumeration", ns)
							.setAttribute("value", pav.getText()));

				}
			} else
				attrElement.setAttribute("type", attr.getType());
			// An element with no attributes still yields an empty complexType, which
			// buildJDOMSchemaRecursion needs when it looks that child up.
			je.addContent(attrElement);
		}
		return je;
	}

	/**
	 * Appends to je a declaration for sElement and then, depth first, for each child. Elements
	 * with children get a sequence of ref entries inside their complexType; leaves get none. Every
	 * declaration becomes a direct child of je, and nesting is expressed only by ref. Returns je,
	 * or null when sElement was already visited.
	 */
	public Element buildJDOMSchemaRecursion(Element je,
			SchemaElement sElement, Session ses) throws ServerException
	{
		Element tmpJE = null;
		// Set.add returns false on a repeat visit, which stops cycles and emits a shared child
		// only once.
		if (!antiLoop.add(sElement))
			return null;
		SchemaElementRelation children[] = getSchemaElementChildrenForParent(
				sElement.getId(), ses);
		int n = children.length;
		if (n > 0) {
			tmpJE = new Element("sequence", ns);
			Element jElement = makeJDOMElementOfSchemaElement(sElement);
			// Relies on addAttributes always adding a complexType child in the same namespace.
			jElement.getChild("complexType", ns).addContent(tmpJE);
			je.addContent(jElement);
			for (int i = 0; i < n; i++) {
				// The ref entry is written before recursing. A child visited earlier still gets
				// its ref here, but no second declaration.
				tmpJE.addContent(makeJDOMElementOfSchemaElementChildren(children[i]));
				buildJDOMSchemaRecursion(je, children[i].getChild(), ses);
			}
		} else
			je.addContent(makeJDOMElementOfSchemaElement(sElement));
		return je;
	}

	/**
	 * Returns true when any SchemaAttribute in rem has attribute values that documents use,
	 * logging each such document at debug level; the map's keys are ignored.
	 */
	protected boolean checkAttributes(final Map rem, final Session ses)
			throws HibernateException {
        
		// A set, so a document reached through several attributes is counted once.
		Set docs = new HashSet();

		for (Iterator iterator = rem.keySet().iterator(); iterator.hasNext();) {
			SchemaAttribute attr = (SchemaAttribute) rem.get(iterator.next());
			docs.addAll(getDocumentsForAttributeValues(attr
					.getAttributeValues(), ses));
		}

		for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
			Document doc = (Document) iterator.next();
			logger.debug("DocBlock.Attributes: "
					+ doc.getName() + " on schema " +
							schema.getName());
		}

		if (docs.size() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Same check as checkAttributes, but for SchemaElements: true when any document has an Element
	 * row of one of the elements left in rem.
	 */
	protected boolean checkElements(final Map rem, final Session ses)
			throws HibernateException {

		Set docs = new HashSet();

		for (Iterator iterator = rem.keySet().iterator(); iterator.hasNext();) {
			SchemaElement element = (SchemaElement) rem.get(iterator.next());
			docs.addAll(getDocumentsForElement(element, ses));
		}

		for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
			Document doc = (Document) iterator.next();
			logger.debug("DocBlock.elements: " +
					doc.getName() + " on schema " +
					schema.getName());
		}

		if (docs.size() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Reads the sequences of an unqualified XSD tree js and saves one SchemaElementRelation for
	 * every ref entry found. em starts as code name to SchemaElement. Stored relations are
	 * collected into docs or deleted according to whether documents use them. Returns the blocking
	 * documents, empty when there are none.
	 */
	public Document[] checkPB(final Element js, final Session ses)
			throws JDOMException, IOException, HibernateException {
        logger.debug("checkPB: URI = " +
                schema.getUri());
        Map em = new HashMap();
        Set docs = new HashSet();
        Map cem = new HashMap();
        Set ces = new HashSet();
        SchemaElement[] elements = getSchemaElements(ses);
        for (int i = 0; i < elements.length; i++)
            em.put(elements[i].getCodeName(), elements[i]);
        SchemaElementRelation schemaElementChild;
        Iterator iterator;
        for (iterator = js.getChildren("element").iterator(); iterator
                .hasNext();) {
            Element je = (Element) iterator.next();
            // Each top-level declaration must have complexType and sequence children; the lookups
            // use no namespace, as getChild and getChildren with a plain name do in JDOM.
            Collection links = je.getChild("complexType").getChild("sequence")
                    .getChildren("element");
            SchemaElementRelation sec[] = getSchemaElementChildrenForParent(
                    ((SchemaElement)em.get(je.getAttributeValue("name"))).getId(), ses);
            for (int i = 0; i < sec.length; i++)
                cem.put(sec[i].getChild().getCodeName(), sec[i]);
            for (Iterator iter = links.iterator(); iter.hasNext();) {
                Element element1 = (Element) iter.next();
                schemaElementChild = (SchemaElementRelation) cem.remove(element1
                        .getAttributeValue("ref"));
                if (schemaElementChild == null) {
                    ces.add(element1);
                }
           }
           for (Iterator newIter = links.iterator(); newIter.hasNext();) {
               Element element1 = (Element)newIter.next();
               // values longer than five characters ("unbounded") are stored as -1
               int min = element1.getAttribute("minOccurs").getValue().length()
                       > 5 ? -1 : element1.getAttribute("minOccurs").getIntValue();
               int max = element1.getAttribute("maxOccurs").getValue().length()
                       > 5 ? -1 : element1.getAttribute("maxOccurs").getIntValue();
               // The parent name is read three levels up, from ref element to sequence to
               // complexType to the enclosing declaration. Example: a ref inside the "order"
               // declaration gives parent "order".
               schemaElementChild = new SchemaElementRelation(((SchemaElement)em.get(
                           element1.
                           getParentElement().getParentElement().
                           getParentElement().getAttributeValue("name")
                       )).getId(),
                       ((SchemaElement)em.get(
                           element1.getAttributeValue("ref")
                       )).getId(),
                       new Integer(min),
                       new Integer(max));
               // Each relation is saved at once rather than collected first.
               ses.save(schemaElementChild);
           }
           if (cem.size() == 0) {
               continue;

           } else {
               for (Iterator cemIter = cem.values().iterator(); cemIter.hasNext(); ) {
                   schemaElementChild = (SchemaElementRelation) cemIter.next();
                   docs.addAll(getDocumentsForSchemaElementChild(schemaElementChild, ses));
               }
           }
        }

        // Relations left in cem are deleted only when no document blocks the change.
        if (docs.size() == 0) {
            for (iterator = cem.values().iterator(); iterator.hasNext(); ) {
                schemaElementChild = (SchemaElementRelation) iterator.next();
                ses.delete(schemaElementChild);
            }
        }

        // Returns an empty array, not null, when no document blocks.
        return (Document[]) docs.toArray(new Document[docs.size()]);
    }

	/**
	 * Collects every document that has an Element row for any of this schema's elements. Returns
	 * null when there are none, otherwise an array in the set's iteration order.
	 */
	public Document[] checkSchema(final Session ses) throws HibernateException {
        
		logger.debug("checkSchema: URI = " +
                schema.getUri());
		SchemaElement[] elements = getSchemaElements(ses);
		Set docs = new HashSet();
		for (int i = 0; elements != null && i < elements.length; i++)
			docs.addAll(getDocumentsForElement(elements[i],
					ses));
		// res stays null only on the early return, so the check below is always true when reached.
		Document res[] = null;
		if (docs.size() == 0)
			return null;
		else
			logger.debug("There are " + docs.size()
					+ " documents on the schema.");
		if (docs.size() != 0) {
			res = new Document[docs.size()];
			Iterator iter = docs.iterator();
			for (int i = 0; iter.hasNext(); i++)
				res[i] = (Document) iter.next();

		}
		return res;
	}

	/**
	 * True when documents hold an Element of nsec's child type directly under an Element of nsec's
	 * parent type; each such document is logged.
	 */
	protected boolean checkSchemaElementChild(
			final SchemaElementRelation schemaElementChild,
			final Session ses) throws HibernateException {
		Set docs = new HashSet();

		docs.addAll(getDocumentsForSchemaElementChild(schemaElementChild, ses));

		for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
			Document doc = (Document) iterator.next();
			logger.debug("DocBlock.SchemaElementChild: "
					+ doc.getName() + " on schema " +
							schema.getName());
		}

		if (docs.size() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Matches top-level declarations in js by name against stored elements. Removing each match
	 * from oldEM leaves only stored elements missing from js, and unknown names go to
	 * createSchemaElements. The leftovers are deleted with their relation rows only when no
	 * document uses any of them. Returns null when every stored element is still declared,
	 * otherwise the blocking documents.
	 */
	public Document[] checkSchemaElements(final Element js, final Session ses)
			throws JDOMException, IOException, HibernateException {

		Set docs = new HashSet();

        logger.debug("checkSchemaElements: URI = " +
                schema.getUri());

        SchemaElement[] elements = getSchemaElements(ses);
		Map oldEM = new HashMap();
		Set es = new HashSet();
		for (int i = 0; i < elements.length; i++)
			oldEM.put(elements[i].getCodeName(), elements[i]);

		Iterator iterator;
		for (iterator = js.getChildren("element").iterator(); iterator
				.hasNext();) {
			Element je = (Element) iterator.next();
			// A second declaration with the same name finds nothing left to remove and is treated
			// as new.
			SchemaElement element = (SchemaElement) oldEM.remove(je
					.getAttributeValue("name"));
			if (element == null) {
				es.add(je);
			}
		}

		if (es.size() > 0) {
			createSchemaElements(es, ses);
		}

		if (oldEM.size() == 0) {
			return null;
		} else {
			for (iterator = oldEM.values().iterator(); iterator.hasNext();) {
				SchemaElement element = (SchemaElement) iterator.next();
				docs.addAll(getDocumentsForElement(element, ses));
			}

			// Deletion is all or nothing: a single document on any leftover keeps every leftover.
			if (docs.size() == 0) {
				for (iterator = oldEM.values().iterator(); iterator.hasNext();) {
					SchemaElement element = (SchemaElement) iterator.next();
                    
                    // Relation rows bound to the element's id are deleted before the element
                    // itself.
                    ses.delete("from SchemaElementChild as sec where schemaElementChildId = ?", element.getId(), Hibernate.LONG);
					ses.delete(element);
				}

			}
		}
		return (Document[]) docs.toArray(new Document[docs.size()]);
	}

	/**
	 * For each declaration, saves a new SchemaElement with this schema and the declaration's name.
	 * It then saves one SchemaAttribute per attribute child under it, with the declared type and the
	 * mandatory flag taken from use="required".
	 */
	public void createSchemaElements(Collection jElements, Session ses)
			throws JDOMException, IOException, HibernateException {
		for (Iterator iterator = jElements.iterator(); iterator.hasNext();) {
			SchemaElement newSE = new SchemaElement();
			Element jElement = (Element) iterator.next();

			newSE.setSchema(this.schema);
			newSE.setCodeName(jElement.getAttributeValue("name"));
			ses.save(newSE);

			for (Iterator iter = jElement.getChild("complexType")
					.getChildren("attribute").iterator(); iter.hasNext();) {
				Element jAttribute = (Element) iter.next();
				SchemaAttribute attr = new SchemaAttribute();
				attr.setCodeName(jAttribute.getAttributeValue("name"));
				attr.setIsMandatory(new Boolean("required".equals(jAttribute.getAttributeValue(
						"use"))));
				Element el;
				if ((el = jAttribute.getChild("simpleType")) == null) {
					attr.setType(jAttribute.getAttributeValue("type"));
				} else {
					el.getChild("restriction").getChildren("enumeration");
				}
				attr.setSchemaElement(newSE);
				ses.save(attr);
			}
		}
	}

	/**
	 * Deletes every SchemaAttribute of the given elements and prints counts to standard output; i
	 * ends equal to elements.length, which is printed as the number of checked elements.
	 */
	protected void deleteAttrAnd(final SchemaElement[] elements,
			final Session ses) throws HibernateException {
		int count = 0;
		int ac = 0;
		int i = 0;
		for (i = 0; i < elements.length; i++) {
			for (Iterator iterator = elements[i].getAttributes().iterator(); iterator
					.hasNext();) {
				SchemaAttribute attr = (SchemaAttribute) iterator.next();
                ses.delete(attr);
                ac++;
			}

		}

		System.out.println("deleteAttrAnd: deleted pav = "
				+ count);
		System.out
				.println("deleteAttrAnd: deleted attr = "
						+ ac);
		System.out
				.println("deleteAttrAnd: checked elem = "
						+ i);
	}

	/**
	 * Deletes only the elements themselves; their attributes and relations are left to other
	 * steps.
	 */
	protected void deletePB(final SchemaElement[] elements, final Session ses)
			throws HibernateException {
		for (int i = 0; i < elements.length; i++)
			ses.delete(elements[i]);

	}

	/**
	 * For each attribute value, loads its owning Element by id and adds that element's document to
	 * a set, so each document appears once.
	 */
	protected Collection getDocumentsForAttributeValues(final Set avs,
			final Session ses) throws HibernateException {
		Set docs = new HashSet();
		for (Iterator iterator = avs.iterator(); iterator.hasNext();) {
			Attribute av = (Attribute) iterator.next();
			logger.debug("getDocumentsForAttributeValues: attr name "
					+ av.getAttribute().getCodeName());
			com.landarel.entity.Element elem;
			elem = (com.landarel.entity.Element) ses.load(com.landarel.entity.Element.class, av.getElementId());
		    docs.add(elem.getDocument());

		}

		return docs;
	}

	/**
	 * Returns the distinct documents of all Element rows whose schemaElementId equals the
	 * element's id; an empty set when none exist.
	 */
	@SuppressWarnings("unchecked")
    protected Collection getDocumentsForElement(final SchemaElement element,
                final Session ses)
        throws HibernateException
    {
		Set docs = new HashSet();
		List list = ses.find("from Element as element where element.schemaElementId = ?",
                element.getId(), Hibernate.LONG);
        Iterator i = list.iterator();
		while (i.hasNext()) {
			com.landarel.entity.Element o = (com.landarel.entity.Element) i.next();
            docs.add(o.getDocument());
        }
		return docs;
	}
    
    private Collection getDocumentsForLink(SchemaElementRelation element,
            Session ses)
    {
        return null;
    }

	/**
	 * The child id is bound to the first placeholder, the element's type, and the parent id to the
	 * second, the parent Element's type.
	 */
	public Collection getDocumentsForSchemaElementChild(
			final SchemaElementRelation sec, final Session ses)
			throws HibernateException {
		Set docs = new HashSet();
        Object[] pbIds = new Object[2];
        Type[] argTypes = new Type[2];
        pbIds[0] = sec.getChildId();
        argTypes[0] = Hibernate.LONG;
        pbIds[1] = sec.getParentId();
        argTypes[1] = Hibernate.LONG;
		List list = ses.find("select element from Element as element, Element as parent where element.schemaElementId = ? and element.parentId = parent.id and parent.schemaElementId = ?",
                             pbIds, argTypes);
        Iterator i = list.iterator();
		while(i.hasNext()) {
			com.landarel.entity.Element o = (com.landarel.entity.Element) i.next();
			docs.add(o.getDocument());
		}
		return docs;
	}

	/**
	 * Returns the SchemaElement with this id. A missing row or a query failure is logged and gives
	 * null; a null id is rejected before any query.
	 */
	public SchemaElement getSchemaElement(final Long id, final Session ses) 
            throws HibernateException {
        SchemaElement schemaElement;
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        } 
        try {
            List list = ses.find(
                    "from SchemaElement as schemaElement where schemaElement.id = ?", 
                            id, Hibernate.LONG);
            if (list.size() == 0) {
                logger.error("No  schemaElement.id = "
                        + id);
                schemaElement = null;
            } else {
                schemaElement = (SchemaElement) list.get(0);
            } 
        } catch (HibernateException e) {
            logger.error("close session error", e);
            schemaElement = null;
        } 

        return schemaElement;
    }

	/**
	 * Loads the element by id and copies its children set into an array in the set's iteration
	 * order. A HibernateException gives null, and an unknown id makes list.get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public SchemaElementRelation[] getSchemaElementChildrenForParent(final Long id,
			final Session ses) {
		try {
			List list = ses.find(
                    "from SchemaElement as schemaElement where schemaElement.id = ?",
                            id, Hibernate.LONG);
            SchemaElement schemaElement = (SchemaElement) list.get(0);
            
            Set set = schemaElement.getChildren();
            SchemaElementRelation children[] = new SchemaElementRelation[set.size()];
            Iterator iter = set.iterator();
			// The array length comes from the set size, so the iterator is read exactly to its
			// end.
			for (int i = 0; i < children.length; i++) {
				SchemaElementRelation schemaElementChild = (SchemaElementRelation) iter
						.next();
				children[i] = schemaElementChild;
			}

			return children;
		} catch (HibernateException e) {
			logger.error("close session error", e);
			return null;
		}
	}

	/**
	 * Returns this schema's elements ordered by schemaElementId, or null when the query finds
	 * none; a query failure is logged and rethrown.
	 */
	public SchemaElement[] getSchemaElements(final Session ses)
			throws HibernateException {
		List list = null;
		try {
			logger
					.debug("getSchemaElements schemaID = "
							+ schema.getId());
			list = ses.find(
                    "from SchemaElement as schemaElement where schemaElement.schemaId = ? order by schemaElementId", 
                            schema.getId(), Hibernate.LONG);
		} catch (HibernateException e) {
			logger.error("close session error", e);
			throw e;
		}
		if (list.size() == 0) {
			logger.error("No  schemaElement.id = " +
					schema.getId());
            return null;
		} else {
			SchemaElement elements[] = new SchemaElement[list.size()];
            Iterator iter = list.iterator();
			for (int i = 0; i < elements.length; i++) {
                SchemaElement schemaElement = (SchemaElement) iter.next();
				elements[i] = schemaElement;
            }
			return elements;
		}
	}

	/**
	 * Looks up the stored attribute with the same name on the same element, using the key "name of
	 * element", for example "size of item". When none is found, na is saved under ose, flushed,
	 * ose is refreshed, and the result is false. Otherwise the stored possible values are indexed
	 * into rem and each new value is matched through sortPossibleAttributeValue, and the result is
	 * false: sync checks the attributes left over once every element is matched.
	 */
	protected boolean isAttributeBlocked(final SchemaAttribute na,
			final SchemaElement ose, final Map rem, final Map add,
			final Session ses) throws HibernateException {
		Map remAttributes = (Map) rem.get("Attributes");
		Map map = (Map) add.get("Attributes");
		SchemaAttribute oa = (SchemaAttribute) remAttributes.remove(na.getCodeName() + " of " + na.getSchemaElement().getCodeName());
		if (oa == null) {
			na.setSchemaElementId(ose.getId());
			logger.debug("isAttributeBlocked: new attr with name = " + na.getCodeName());
            ses.save(na);
			ses.flush();
            ses.refresh(ose);
			return false;
		}
		// Indexing must come before the loop so that sortPossibleAttributeValue can remove matched
		// values, which leaves only dropped ones.
		mapPossibleAttributeValues(oa, (Map) rem.get("PossibleAttributeValues"));
		PossibleAttributeValue pav;
		// sortPossibleAttributeValue runs in the update clause, after the body assigns pav, so
		// each value is handled exactly once.
		for (Iterator iterator = na.getPossibleAttributeValues().iterator(); iterator.hasNext(); sortPossibleAttributeValue(pav, oa, rem, add, ses)) {
			pav = (PossibleAttributeValue) iterator.next();
		}

        ses.refresh(na);
		return false;
	}

	/**
	 * Matches nse against the stored element with the same code name. A new element is saved under
	 * this schema, flushed and refreshed, and gives false without its attributes or children being
	 * examined. A matched element has its stored children and attributes indexed into rem, then
	 * each new attribute and child is compared. Returns true when any of these comparisons have
	 * documents; sync checks the elements left over once every element is matched.
	 */
	@SuppressWarnings("rawtypes")
    protected boolean isElementBlocked(final SchemaElement nse, final Map rem,
			final Map add, final Session ses) throws HibernateException {
		boolean isit = false;
		Map remElements = (Map) rem.get("Elements");
		Map map = (Map) add.get("Elements");
		SchemaElement ose = (SchemaElement) remElements.remove(nse
				.getCodeName());
		if (ose == null) {
			nse.setSchemaId(schema.getId());
			logger.debug("\n\nisElementBlocked: new se with name = " +
					nse.getCodeName());
			ses.saveOrUpdate(nse);
			ses.flush();
            ses.refresh(nse);
			ses.refresh(schema);
			logger.debug("se: " + nse);
			logger.debug("schema: "
					+ nse.getSchema());
			return false;
		}
		// The stored parts are indexed before comparing, so every match removes its key and the
		// leftovers are exactly what the new schema dropped.
		mapSchemaElementChildren(ose, (Map) rem.get("SchemaElementChildren"));
		mapAttributes(ose, (Map) rem.get("Attributes"));
		SchemaElementRelation schemaElementChild;
		// The call comes before "|| isit" so that every attribute is still processed after one has
		// already blocked.
		for (Iterator iterator = nse.getAttributes().iterator(); iterator.hasNext(); isit = isAttributeBlocked((SchemaAttribute) iterator.next(), ose, rem, add, ses)
				|| isit)
			;
		// Same ordering for children: the update clause runs after the body assigns
		// schemaElementChild, and the call comes first so that none are skipped.
		for (Iterator iterator1 = nse.getChildren().iterator(); iterator1
				.hasNext(); isit = isSchemaElementChildBlocked(schemaElementChild,
				ose, rem, add, ses)
				|| isit) {
			schemaElementChild = (SchemaElementRelation) iterator1.next();
		}

        ses.refresh(nse);
		return isit;
	}

	/**
	 * Looks up the stored relation by the key "child after parent", for example "line after
	 * order". When none is found, a new relation is saved under ose with nsec's occurrence bounds
	 * and flushed, and the result is false. Its child is the stored element of the same code name
	 * when one exists, otherwise nsec's own child. When a relation is found, the result says
	 * whether documents use it.
	 */
	protected boolean isSchemaElementChildBlocked(
			final SchemaElementRelation nsec, final SchemaElement ose,
			final Map rem, final Map add, final Session ses)
			throws HibernateException {
		Map remSchemaElementChilds = (Map) rem.get("SchemaElementChildren");
		Map map = (Map) add.get("SchemaElementChildren");
		SchemaElementRelation osec = (SchemaElementRelation) remSchemaElementChilds
				.remove(nsec.getChild()
						.getCodeName() + " after " +
						nsec.getParent().getCodeName());
		if (osec == null) {
			logger.debug("isSchemaElementChildBlocked: new sec  = " + nsec);
			nsec.getParent();
			// Built from schema.getElements, the stored elements, so a child already stored is
			// reused instead of the new schema's copy.
			Map oldElements = mapElements();
			SchemaElement child;
			if ((child = (SchemaElement) oldElements.get(nsec.getChild()
					.getCodeName())) != null) {
				SchemaElementRelation newChildElement = new SchemaElementRelation();
				newChildElement.setChild(child);
				newChildElement.setParent(ose);
				newChildElement.setOccurMax(nsec.getOccurMax());
				newChildElement.setOccurMin(nsec.getOccurMin());
				ses.save(newChildElement);
			} else {
				SchemaElementRelation newChildElement = new SchemaElementRelation();
				newChildElement.setChild(nsec.getChild());
				newChildElement.setParent(ose);
				newChildElement.setOccurMax(nsec.getOccurMax());
				newChildElement.setOccurMin(nsec.getOccurMin());
				ses.save(newChildElement);
			}
			ses.flush();
			return false;
		} else {
			// The new relation's child and parent ids drive the document query.
			return checkSchemaElementChild(nsec, ses);
		}
	}

	/**
	 * Returns an element declaration carrying the name and the complexType from addAttributes;
	 * detach has nothing to do on a fresh element with no parent.
	 */
	protected Element makeJDOMElementOfSchemaElement(SchemaElement se) {

		Element je;
		je = new Element("element", ns);
		je.setAttribute("name", se.getCodeName());

		je.addContent(addAttributes(se));
		je.detach();

		return je;
	}

	/**
	 * Builds a ref entry, writing any negative bound as "unbounded". Example: occurMin 0 and
	 * occurMax -1 give minOccurs="0" and maxOccurs="unbounded". checkPB reads this back as -1
	 * because "unbounded" is longer than five characters.
	 */
	protected Element makeJDOMElementOfSchemaElementChildren(
			SchemaElementRelation sec) {
		Element je;
		je = new Element("element", ns);
		je.setAttribute("ref", sec.getChild().getCodeName());
		je.setAttribute("minOccurs", sec.getOccurMin().intValue() > -1 ? sec
				.getOccurMin().toString() : "unbounded");
		je.setAttribute("maxOccurs", sec.getOccurMax().intValue() > -1 ? sec
				.getOccurMax().toString() : "unbounded");
		return je;
	}

	@SuppressWarnings("unchecked")
    protected Map mapAttributes(SchemaElement old, Map map) {
		for (Iterator iterator = old.getAttributes().iterator(); iterator
				.hasNext();) {
			SchemaAttribute attr = (SchemaAttribute) iterator.next();
			map.put(attr.getCodeName() + " of " + old.getCodeName(), attr);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
    protected Map mapElements() {
		Map map = new HashMap();
		for (Iterator iterator = schema.getElements().iterator(); iterator
				.hasNext();) {
			SchemaElement sel = (SchemaElement) iterator.next();
			map.put(sel.getCodeName(), sel);
		}

		return map;
	}

	@SuppressWarnings("unchecked")
    protected Map mapPossibleAttributeValues(SchemaAttribute old, Map map) {
		for (Iterator iterator = old.getPossibleAttributeValues().iterator(); iterator
				.hasNext();) {
			PossibleAttributeValue pav = (PossibleAttributeValue) iterator.next();
			map.put(pav.getText() + " pav of "
					+ pav.getAttribute().getCodeName(), pav);
		}

		return map;
	}

	@SuppressWarnings("unchecked")
    protected Map mapSchemaElementChildren(SchemaElement old, Map map) {
		for (Iterator iterator = old.getChildren().iterator(); iterator
				.hasNext();) {
			SchemaElementRelation sec = (SchemaElementRelation) iterator.next();
			map.put(sec.getChild().getCodeName()
					+ " after " + sec.getParent().getCodeName(), sec);
		}

		return map;
	}

	@SuppressWarnings("unchecked")
    public Schema saveSchema(final Schema newSchema, final Session ses)
			throws Exception {
		// Syncs an already stored new schema into the current one and returns the current one.
		return sync(schema, newSchema, ses);
	}

	@SuppressWarnings("unchecked")
    public Schema saveSchema(String uri, final String prefix, final String name, final String description,
                             final String schemaFileName, final String tagDescriptionFileName,
                             final Session ses)
        throws Exception
    {
	    // The parser fills this fresh Schema from the two files using the same session before sync
	    // compares it.
	    Schema sch = new Schema();
       
        ServerSchemaParser schemaParser = new ServerSchemaParser(schemaFileName, tagDescriptionFileName, sch, ses);
        schemaParser.parseSchemaString();

		return sync(schema, sch, ses);
	}

	/**
	 * Every path removes the value's key from rem. Free values are only removed, matched values
	 * are kept as stored, and unmatched values are saved under oa and refreshed. As a result, rem
	 * ends up holding only stored values that the new schema lacks.
	 */
	protected void sortPossibleAttributeValue(final PossibleAttributeValue npav,
			final SchemaAttribute oa, final Map rem, final Map add,
			final Session ses) throws HibernateException {
		Map remPossibleAttributeValues = (Map) rem
				.get("PossibleAttributeValues");
		if (npav.getIsFree()) {
			remPossibleAttributeValues
					.remove(npav.getText()
							+ " pav of " +
									npav.getAttribute().getCodeName());
			return;
		}
		PossibleAttributeValue opav = (PossibleAttributeValue) remPossibleAttributeValues
				.remove(npav.getText()
						+ " pav of " +
								npav.getAttribute().getCodeName());
		if (opav == null) {
			npav.setAttributeId(oa.getId());
			logger
					.debug("\n\nsortPossibleAttributeValue: new pav with text = "
							+ npav.getText() + " of " +
									npav.getAttribute().getCodeName());
			ses.save(npav);
			ses.flush();
			ses.refresh(npav);
			ses.refresh(oa);
		}
	}

    /**
     * Compares nov against the stored schema one element at a time through isElementBlocked. That
     * call saves new parts and fills the rem maps with stored parts that found no match. If any
     * check finds documents, SchemaBlockedException is thrown before anything is deleted.
     * Otherwise leftovers are deleted in the order values, attributes, relations, elements, so
     * dependents go before what they refer to.
     */
    @SuppressWarnings("unchecked")
    protected Schema sync(final Schema old, final Schema nov, final Session ses)
            throws HibernateException, ServerException
    {
		Map add = new HashMap();
		Map rem = new HashMap();
		boolean isSchemaBlocked = false;
		// Only the element map is filled up front; the other rem maps are filled one element at a
		// time as matches are found.
		rem.put("Elements", mapElements());
		rem.put("Attributes", new HashMap());
		rem.put("SchemaElementChildren", new HashMap());
		rem.put("PossibleAttributeValues", new HashMap());
		add.put("Elements", new HashMap());
		add.put("Attributes", new HashMap());
		add.put("SchemaElementChildren", new HashMap());
		add.put("PossibleAttributeValues", new HashMap());

        // Elements are found by nov's id, so nov and its elements must already be stored in this
        // session.
        Iterator iterator = ses.find("from SchemaElement as se where se.schemaId = ?",
				nov.getId(), Hibernate.LONG).iterator();
		logger.debug("sync:iterator "
				+ iterator.hasNext());
		while (iterator.hasNext()) {
			SchemaElement se = (SchemaElement) iterator.next();
			// The call comes first so that every element is processed even after one has blocked.
			isSchemaBlocked = isElementBlocked(se, rem, add, ses)
					|| isSchemaBlocked;
		}
        ses.refresh(nov);
		// what the new schema dropped blocks the change when documents use it
		isSchemaBlocked = checkElements((Map) rem.get("Elements"), ses)
				|| checkAttributes((Map) rem.get("Attributes"), ses) || isSchemaBlocked;
		for (Iterator itr = ((Map) rem.get("SchemaElementChildren")).values().iterator(); itr.hasNext();)
			isSchemaBlocked = checkSchemaElementChild((SchemaElementRelation) itr.next(), ses) || isSchemaBlocked;
		for (Iterator itr = ((Map) rem.get("PossibleAttributeValues")).values().iterator(); itr.hasNext();)
			isSchemaBlocked = !getDocumentsForAttributeValues(((PossibleAttributeValue) itr.next())
					.getAttributeValues(), ses).isEmpty() || isSchemaBlocked;
		// Saves issued by the checks above have already reached the session when this is thrown.
		if (isSchemaBlocked)
			throw new SchemaBlockedException("Unable to save schema whith URL = " +
					schema.getUri());
		// whatever is left in the "rem" maps no longer exists in the new schema
		Map map = (Map) rem.get("PossibleAttributeValues");
		for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
			PossibleAttributeValue attr = (PossibleAttributeValue) map
					.get(itr.next());
			// Removing through the key iterator avoids ConcurrentModificationException while the
			// map is emptied.
			itr.remove();
			logger.debug("remove PossibleAttributeValue "
					+ attr.getText());
			ses.delete(attr);
		}

		map = (Map) rem.get("Attributes");
		for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
			SchemaAttribute attr = (SchemaAttribute) map.get(itr.next());
			itr.remove();
			logger.debug("remove Attr " +
					attr.getCodeName());
			ses.delete(attr);
		}

		map = (Map) rem.get("SchemaElementChildren");
		for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
			Object sec = map.get(itr.next());
			itr.remove();
			ses.delete(sec);
		}

		// Elements are deleted last, after the attributes and relations that refer to them.
		map = (Map) rem.get("Elements");
		for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
			SchemaElement se = (SchemaElement) map.get(itr.next());
			itr.remove();
			logger.debug("remove SchemaElement "
					+ se.getCodeName());
			ses.delete(se);
		}
		// Returns the stored schema, not nov.
		return old;
	}
}
