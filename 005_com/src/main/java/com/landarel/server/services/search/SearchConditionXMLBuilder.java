/*
 * Converts arrays of search conditions to and from one XML document whose root is
 * searchConditions, with one searchCondition child per condition. On the way out, buildXML writes
 * each condition's simple fields through generateJElementSimpleSearchCondition and then adds the
 * logged-user flag, owners and advanced conditions. On the way in, buildSearchConditions parses
 * the text, and readSearchCondition reads the same parts back through fillAsSimpleSearchCondition,
 * parseUsers and parseAdvancedConditions. Both directions share one date pattern, so a written
 * document reads back into equal fields apart from sub-second parts of dates.
 */
package com.landarel.server.services.search;

import com.landarel.search.AttributeValuesRange;
import com.landarel.search.SimpleSearchCondition;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SearchConditionXMLBuilder {

	/**
	 * One pattern for both writing and reading dates, at one-second precision, so milliseconds are
	 * lost in a round trip.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Reads one attributeValue element; posId is trimmed but freeText is passed exactly as
	 * written, and an element with no freeText uses the one-argument overload.
	 */
	private static void addAttributeCondition(SimpleSearchCondition searchCondition, Element attrElement) {
		String posIdValue = attrElement.getAttributeValue("posId");
		String freeTextValue = attrElement.getAttributeValue("freeText");
		posIdValue = normalizeValue(posIdValue);
		// An element without posId is skipped silently, while a blank or non-numeric posId makes
		// parseLong throw NumberFormatException.
		if (posIdValue != null) {
			Long posId = new Long(Long.parseLong(posIdValue));
			if (freeTextValue == null) {
				searchCondition.addAttributeValue(posId);
			} else {
				searchCondition.addAttributeValue(posId, freeTextValue);
			}
		}
	}

	/**
	 * Unlike the other readers, attributeId is not trimmed, and a missing one reaches parseLong as
	 * null and throws NumberFormatException; startValue and endValue are handed over untrimmed and
	 * may be null.
	 */
	private static void addRangeCondition(SimpleSearchCondition searchCondition, Element rangeElement) {
		String attributeIdValueStr = rangeElement.getAttributeValue("attributeId");
		Long attributeIdValue = new Long(Long.parseLong(attributeIdValueStr));
		String startValue = rangeElement.getAttributeValue("startValue");
		String endValue = rangeElement.getAttributeValue("endValue");
		AttributeValuesRange attributesRange = new AttributeValuesRange(
				attributeIdValue, startValue, endValue);
		searchCondition.addAttributeValuesRange(attributesRange);
	}

	/**
	 * Returns one SearchCondition per direct searchCondition child, in document order. Other
	 * children are ignored, and a root with no such children yields an empty array; parse, date
	 * and number errors propagate to the caller.
	 */
	public static SearchCondition[] buildSearchConditions(String xml)
			throws IOException, JDOMException, ParseException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document jDoc = builder.build(new StringReader(xml));
		Element mainRoot = jDoc.getRootElement();
		// A document with any other root is refused instead of being read as zero conditions.
		if (!mainRoot.getName().equals("searchConditions")) {
			throw new IllegalArgumentException(
					"root element must be \"searchConditions\"");
		}
		List conditionList = mainRoot.getChildren("searchCondition");
		SearchCondition[] conditions = new SearchCondition[conditionList.size()];
		for (int i = 0; i < conditionList.size(); i++) {
			Element conditionRoot = (Element) conditionList.get(i);
			conditions[i] = readSearchCondition(conditionRoot);
		}
		return conditions;
	}

	/**
	 * Writes the layout buildSearchConditions reads, in compact format. Each condition gets its
	 * simple fields first, then the optional forLoggedUserOnly, owners and advancedConditions
	 * children.
	 */
	public static String buildXML(SearchCondition[] searchConditions)
			throws IOException {
		Element mainRoot = new Element("searchConditions");
		for (int i = 0; i < searchConditions.length; i++) {
			Element conditionRoot = new Element("searchCondition");
			mainRoot.addContent(conditionRoot);
			SearchCondition searchCondition = searchConditions[i];
			generateJElementSimpleSearchCondition(conditionRoot, searchCondition);
			// The flag is stored only as the presence of an empty element, and readSearchCondition
			// sets it to true exactly when the element exists.
			if (searchCondition.isForLoggedUserOnly()) {
				Element forLoggedUserOnlyElement = new Element(
						"forLoggedUserOnly");
				conditionRoot.addContent(forLoggedUserOnlyElement);
			}	
			Set ownersSet = searchCondition.getOwnersId();
			// An empty owner set writes no owners element, which reads back as an empty set as
			// well.
			if (ownersSet != null && ownersSet.size() > 0) {
				Element ownersListElement = new Element("owners");
				conditionRoot.addContent(ownersListElement);
				for (Iterator iter = ownersSet.iterator(); iter.hasNext(); ) {
					Long userId = (Long)iter.next();
					Element ownerElement = new Element("person");
					ownerElement.setAttribute("id", userId.toString());
					ownersListElement.addContent(ownerElement);
				}
			}
			Iterator iter = searchCondition.getAdvancedConditions();
			if (iter.hasNext()) {
				Element advancedListElement = new Element("advancedConditions");
				conditionRoot.addContent(advancedListElement);
				while (iter.hasNext()) {
					SimpleSearchCondition simpleSearchCondition = (SimpleSearchCondition) iter
							.next();
					// Advanced conditions reuse the element name searchCondition but sit under
					// advancedConditions, and buildSearchConditions only looks at direct children
					// of the root, so they are never read as top-level conditions.
					Element advancedElement = new Element("searchCondition");
					generateJElementSimpleSearchCondition(advancedElement,
							simpleSearchCondition);
					advancedListElement.addContent(advancedElement);
				}
			}		
		}
		Document jDoc = new Document(mainRoot);
		StringWriter stringWriter = new StringWriter();
		XMLOutputter xmlOutputter = new XMLOutputter(Format.getCompactFormat());
		xmlOutputter.output(jDoc, stringWriter);
		return stringWriter.getBuffer().toString();
	}

	/**
	 * Fills the fields that a plain and a full condition share, in this order: schema element id,
	 * dates, schema path, text, attribute values and ranges. setDates is always called, with null
	 * for any date not given, so a condition read from XML has no leftover dates.
	 */
	private static synchronized void fillAsSimpleSearchCondition(SimpleSearchCondition searchCondition, Element root) throws ParseException {
		String attrValue = root.getAttributeValue("schemaElementId");
		attrValue = normalizeValue(attrValue);
		if (attrValue != null) {
			Long schemaElementId = new Long(Long.parseLong(attrValue));
			searchCondition.setSchemaElementId(schemaElementId);
		}		
		String attrValueDateFrom = root.getAttributeValue("dateFrom");
		String attrValueDateTo = root.getAttributeValue("dateTo");
		attrValueDateFrom = normalizeValue(attrValueDateFrom);
		attrValueDateTo = normalizeValue(attrValueDateTo);
		Date dateFrom = null;
		Date dateTo = null;
		synchronized (dateFormat) {
			if (attrValueDateFrom != null) {
				dateFrom = dateFormat.parse(attrValueDateFrom);
			}
			if (attrValueDateTo != null) {
				dateTo = dateFormat.parse(attrValueDateTo);
			}
		}
		searchCondition.setDates(dateFrom, dateTo);
		
		// Path ids keep document order and are not trimmed; an id that is missing or not a number
		// throws NumberFormatException.
		Element pathElement = root.getChild("schemaPath");
		if (pathElement != null) {
			List pathListJdom = pathElement.getChildren("schemaElement");
			if (pathListJdom.size() > 0) {
				List pathList = new ArrayList(pathListJdom.size());
				for (int i = 0; i < pathListJdom.size(); i++) {
					Element pathElementItem = (Element) pathListJdom.get(i);
					String itemIdStr = pathElementItem.getAttributeValue("id");
					Long id = new Long(Long.parseLong(itemIdStr));
					pathList.add(id);
				}
				searchCondition.setSchemaPath(pathList);
			}
		}
		
		Element textElement = root.getChild("text");
		if (textElement != null) {
			String text = textElement.getText();
			// Empty text leaves the text unset, while whitespace-only text is kept unchanged
			// because it is not trimmed.
			if (text.length() > 0) {
				searchCondition.setText(text);
			}
		}
		
		Element attrListElement = root.getChild("attributes");
		if (attrListElement != null) {
			for (Iterator iter = attrListElement.getChildren("attributeValue")
					.iterator(); iter.hasNext();) {
				Element attrElement = (Element) iter.next();
				addAttributeCondition(searchCondition, attrElement);
			}
		}

		Element rangeListElement = root.getChild("attributesRanges");
		// Returning here is only safe because ranges are the last step; anything added later
		// belongs above this line.
		if (rangeListElement == null) return;
		for (Iterator iter = rangeListElement.getChildren("range").iterator(); iter.hasNext();) {
			Element rangeElement = (Element) iter.next();
			addRangeCondition(searchCondition, rangeElement);
		}
	}

	/**
	 * Mirrors fillAsSimpleSearchCondition; each null or empty field is left out, so it reads back
	 * as absent.
	 */
	private static synchronized void generateJElementSimpleSearchCondition(Element root, SimpleSearchCondition searchCondition) {
		if (searchCondition.getSchemaElementId() != null) {
			root.setAttribute("schemaElementId", searchCondition.getSchemaElementId().toString());
		}
		if (searchCondition.getDateFrom() != null) {
			String dateStr;
			synchronized (dateFormat) {
				dateStr = dateFormat.format(searchCondition.getDateFrom());
			}
			root.setAttribute("dateFrom", dateStr);
		}
		if (searchCondition.getDateTo() != null) {
			String dateStr;
			synchronized (dateFormat) {
				dateStr = dateFormat.format(searchCondition.getDateTo());
			}
			root.setAttribute("dateTo", dateStr);
		}
		
		if (searchCondition.getSchemaPath() != null) {
			List pathList = searchCondition.getSchemaPath();
			if (pathList.size() > 0) {
				Element pathElement = new Element("schemaPath");
				root.addContent(pathElement);
				for (int i = 0; i < pathList.size(); i++) {
					Element pathElementItem = new Element("schemaElement");
					pathElement.addContent(pathElementItem);
					Long id = (Long) pathList.get(i);
					// Written as a plain decimal, which parseLong reads back into the same id.
					String idStr = String.valueOf(id.longValue());
					pathElementItem.setAttribute("id", idStr);
				}
			}
		}
		
		if (searchCondition.getText() != null) {
			Element textElement = new Element("text");
			textElement.setText(searchCondition.getText());
			root.addContent(textElement);
		}
		
		// Keys are posId values and values are free text or null. A null value writes posId alone,
		// which reads back through the one-argument addAttributeValue, and elements follow the
		// map's iteration order.
		Map attrsMap = searchCondition.getAttributeValuesMap();
		if (attrsMap != null && attrsMap.size() > 0) {
			Element attrListElement = new Element("attributes");
			root.addContent(attrListElement);
			for (Iterator iter = attrsMap.keySet().iterator(); iter.hasNext(); ) {
				Long posId = (Long) iter.next();
				Element attrValElement = new Element("attributeValue");
				attrValElement.setAttribute("posId", posId.toString());
				attrListElement.addContent(attrValElement);
				String freeText = (String)attrsMap.get(posId); 
				if (freeText != null) {
					attrValElement.setAttribute("freeText", freeText);
				}
			}
		}
		
		List rangesList = searchCondition.getAttributeValuesRanges();
		if (rangesList != null && rangesList.size() > 0) {
			Element rangesListElement = new Element("attributesRanges");
			root.addContent(rangesListElement);
			for (Iterator iter = rangesList.iterator(); iter.hasNext(); ) {
				AttributeValuesRange range = (AttributeValuesRange) iter.next();
				Element rangeElement = new Element("range");
				rangeElement.setAttribute("attributeId", range.getAttributeId().toString());
				if (range.getStartValue() != null) {
					rangeElement.setAttribute("startValue", range.getStartValue());
				}
				if (range.getEndValue() != null) {
					rangeElement.setAttribute("endValue", range.getEndValue());
				}
				rangesListElement.addContent(rangeElement);
			}
		}

	}

	/**
	 * Trims surrounding whitespace but keeps null, and never turns blank into null; for example, "
	 * " becomes "", and parseLong("") then throws NumberFormatException.
	 */
	private static String normalizeValue(String attrValue) {
		if (attrValue != null) {
			attrValue = attrValue.trim();
		}
		return attrValue;
	}

	/**
	 * Each nested element is read only as a plain SimpleSearchCondition, so any owners, flag or
	 * further advancedConditions inside it are ignored.
	 */
	private static void parseAdvancedConditions(SearchCondition searchCondition,
			Element advancedListElement) throws ParseException {
		for (Iterator iter = advancedListElement.getChildren("searchCondition")
				.iterator(); iter.hasNext();) {
			Element advancedConditionElement = (Element) iter.next();
			SimpleSearchCondition simpleSearchCondition = new SimpleSearchCondition();
			fillAsSimpleSearchCondition(simpleSearchCondition,
					advancedConditionElement);
			// Throws IllegalArgumentException when the nested element had no schemaElementId,
			// which stops the whole parse.
			searchCondition.addAdvancedCondition(simpleSearchCondition);
		}
	}

	/**
	 * person elements without an id are skipped, and repeated ids collapse into one entry in the
	 * owner set.
	 */
	private static void parseUsers(SearchCondition searchCondition, Element ownersListElement) {
		for (Iterator iter = ownersListElement.getChildren("person").iterator();iter.hasNext();) {
			Element userElement = (Element) iter.next();
			String userIdValue = userElement.getAttributeValue("id");
			userIdValue = normalizeValue(userIdValue);
			if (userIdValue != null) {
				Long userId = new Long(Long.parseLong(userIdValue));
				searchCondition.addOwnerId(userId);
			}
		}
	}

	private static SearchCondition readSearchCondition(Element conditionRoot)
			throws ParseException {
		SearchCondition searchCondition = new SearchCondition();
		fillAsSimpleSearchCondition(searchCondition, conditionRoot);
		Element forLoggedUserOnlyElement = conditionRoot.getChild("forLoggedUserOnly");
		// Setting the flag comes before parseUsers because setting it to true clears the owner
		// set; in this order, owners read from XML are kept even when forLoggedUserOnly is
		// present.
		searchCondition.setForLoggedUserOnly(forLoggedUserOnlyElement != null);
		Element ownersListElement = conditionRoot.getChild("owners");
		if (ownersListElement != null) {
			parseUsers(searchCondition, ownersListElement);
		}
		Element advancedListElement = conditionRoot.getChild("advancedConditions");
		if (advancedListElement != null) {
			parseAdvancedConditions(searchCondition, advancedListElement);
		}
		return searchCondition;
	}
	
}
