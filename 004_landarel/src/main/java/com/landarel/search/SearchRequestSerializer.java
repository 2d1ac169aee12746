/*
 * Converts search requests between SearchRequest objects and an XML document rooted at
 * searchRequest, using JDOM in both directions. Reading parses with a SAXBuilder that has external
 * entities turned off and checks the root and the required name child. It then walks userList and
 * operandList down through the operand, advanced operand, attribute and date readers, each of
 * which fills a newly built object. Writing mirrors that tree: write builds each element from the
 * object's getters, leaves out empty parts, and prints the result to the given Writer. The only
 * shared state is the static date formatter, which both directions lock before use.
 */
package com.landarel.search;

import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.User;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Сериализует объект {@link SearchRequest} в XML формат и обратно.
 *
 */
public class SearchRequestSerializer {

    private static final String ADVANCED_OPERAND_ELEMENT = "advancedOperand";

    private static final String ATTRIBUTE_ELEMENT = "attribute";

    private static final String ATTRIBUTE_LIST_ELEMENT = "attributeList";

    private static final String ATTRIBUTE_NAME_ATTR = "name";

    private static final String CONDITION_LIST_ELEMENT = "conditionList";

    private static final String DATE_LIST_ELEMENT = "dateList";

    private static final String DATE_OPERAND_ELEMENT = "date";

    private static final String DATE_PERIODS_NUMBER_ATTR = "periodsNumber";

    private static final String DATE_TYPE_ATTR = "type";

    private static final String DATE_VALUE_ATTR = "date";

    private static final String FROM_DATE_ELEMENT = "fromDate";

    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so every use below is
     * wrapped in synchronized on this instance. Dates carry only day precision, so any time of day
     * is dropped on write.
     */
    private static final SimpleDateFormat ISO_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

    private static final String KEYWORDS_ELEMENT = "keywords";

    private static final String OPERAND_ELEMENT = "operand";

    private static final String OPERAND_LIST_ELEMENT = "operandList";

    private static final String RANGE_OPERAND_ELEMENT = "rangeDate";

    private static final String RESULT_TYPE_ELEMENT = "resultType";

    private static final String ROOT_ELEMENT = "searchRequest";

    private static final String SEARCH_NAME_ELEMENT = "name";

    private static final String TAG_ELEMENT = "tag";

    private static final String TAG_NAME_ELEMENT = "tagName";

    private static final String TAG_PATH_ELEMENT = "tagPath";

    private static final String TAG_URI_ELEMENT = "tagUri";

    private static final String TO_DATE_ELEMENT = "toDate";

    private static final String USER_ELEMENT = "user";

    private static final String USER_LIST_ELEMENT = "userList";

    private static final String VALUE_ELEMENT = "value";

    /**
     *  Преобразует объект {@link Query} в объект {@link SearchRequest}.
     *
     * @param query объект Query
     * @param users список пользователей
     * @return SearchRequest
     * @throws JDOMException
     * @throws IOException
     */
    public static SearchRequest convert(Query query, IUser[] users) throws IOException, JDOMException {
        // The stored query text is parsed as searchRequest XML first; a non-null result type on
        // the Query then overrides whatever resultType element the XML held.
        SearchRequest result = convert(query.getQuery(), users);
        if (query.getResultType() != null) {
            result.setResultType(query.getResultType().intValue());
        }
        return result;
    }

    /**
     * Преобразует объект SearchRequest в XML строку.
     *
     * @param searchRequest объект SearchRequest
     * @return XML строка
     * @throws IOException
     */
    public static String convert(SearchRequest searchRequest) throws IOException {
        // Serialises into an in-memory buffer and returns its whole content as one string.
        Writer sw = new StringWriter();
        write(searchRequest, sw);
        return sw.toString();
    }

    /**
     * Преобразует XML строку в объект {@link SearchRequest}.
     *
     * @param content XML строка
     * @param users список пользователей
     * @return объект {@link SearchRequest}
     * @throws IOException
     * @throws JDOMException
     */
    public static SearchRequest convert(String content, IUser[] users) throws IOException, JDOMException {
        // Uses the reader that takes users, so userList logins are matched against the given
        // array.
        return read(new StringReader(content), users);
    }

    /**
     * Преобразует XML строку в объект {@link SearchRequest}.
     *
     * @param content XML строка
     * @return объект {@link SearchRequest}
     * @throws IOException
     * @throws JDOMException
     */
    public static SearchRequest convert(String content) throws IOException, JDOMException {
        // Uses the reader that ignores userList, so the request's user list stays as SearchRequest
        // initialises it.
        return read(new StringReader(content));
    }

    /**
     * A missing operandList element is an error here, so a document without one cannot be read,
     * while an empty operandList yields an empty list. Children are handled in document order by
     * element name, and any child other than operand or advancedOperand aborts the whole read.
     */
    public static List getOperandList(Element element) throws JDOMException {
        if (element == null) {
            throw new JDOMException("operandList is absent");
        }
        List operandElementList = element.getChildren();
        List result = new ArrayList();
        for (int i = 0; i < operandElementList.size(); i++) {
            Element operandElement = (Element) operandElementList.get(i);
            final String elementName = operandElement.getName();
            Operand operand;
            if (elementName.equals(OPERAND_ELEMENT)) {
                operand = readOperandCondition(operandElement);
            } else if (elementName.equals(ADVANCED_OPERAND_ELEMENT)) {
                operand = readAdvancedOperand(operandElement);
            } else {
                throw new JDOMException("Unknown tag in operand list.");
            }
            result.add(operand);
        }
        return result;
    }

    /**
     * Работа со списком пользователей {@link User}.
     *
     * @param users список пользователей
     * @param login логин пользователя
     * @return {@link IUser}
     */
    private static IUser getUserByLogin(IUser[] users, String login) {
        // A null array means there are no known users, so every login becomes a new User in
        // getUserList. Otherwise the first user whose login is exactly equal, case included, is
        // returned.
        if (users == null) {
            return null;
        }
        for (int i = 0; i < users.length; i++) {
            if (users[i].getLogin().equals(login)) {
                return users[i];
            }
        }
        return null;
    }

    /**
     * Produces one entry per user child, in order, even when the login is blank. For example,
     * children "ann", "" and "bob" give [user, null, user], so positions survive a round trip with
     * writeUserList, which writes null users as empty text. A null element yields an empty list.
     */
    public static List getUserList(Element element, IUser[] users) {
        List result = new ArrayList();
        if (element != null) {
            List userElementList = element.getChildren(USER_ELEMENT);
            for (int i = 0; i < userElementList.size(); i++) {
                Element userElement = (Element) userElementList.get(i);
                String login = userElement.getText();
                IUser user = null;

                // Whitespace-only logins count as blank and leave the entry null; otherwise the
                // raw, untrimmed text is used as the login.
                if (login != null && login.trim().length() > 0) {
                    // take the user from the given list or create a new one
                    user = getUserByLogin(users, login);
                    if (user == null) {
                        // An unknown login gets a fresh User that holds only the login, not an
                        // entry from the given array.
                        user = new User();
                        ((User) user).setLogin(login);
                    }
                }
                result.add(user);
            }
        }
        return result;
    }

    /**
     * Follows the same steps as the public read that takes users, minus the userList step.
     */
    private static SearchRequest read(Reader reader) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        // Turning off external general and parameter entities stops the parser from fetching or
        // expanding outside resources named in the document.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        Document doc = builder.build(reader);

        Element rootElement = doc.getRootElement();
        if (!rootElement.getName().equals(ROOT_ELEMENT)) {
            throw new JDOMException(ROOT_ELEMENT + " is absent");
        }

        SearchRequest searchRequest = new SearchRequest();

        Element nameElement = rootElement.getChild(SEARCH_NAME_ELEMENT);
        // Only the name element is checked here; its text may still be empty.
        if (nameElement == null) {
            throw new JDOMException(SEARCH_NAME_ELEMENT + " is absent");
        }

        String name = nameElement.getText();
        searchRequest.setName(name);

        Element resultTypeElement = rootElement.getChild(RESULT_TYPE_ELEMENT);
        if (resultTypeElement != null) {
            // A non-numeric value is printed and skipped, which leaves the result type at
            // SearchRequest's default instead of failing the read.
            String value = resultTypeElement.getValue();

            try {
                searchRequest.setResultType(Integer.valueOf(value));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        Element operandListElement = rootElement.getChild(OPERAND_LIST_ELEMENT);
        // addAll appends to the list the new SearchRequest already holds rather than replacing it.
        searchRequest.getOperandList().addAll(getOperandList(operandListElement));

        return searchRequest;
    }

    /**
     * Parses a full document in order: root check, required name, optional resultType, optional
     * userList resolved against users, then the required operandList.
     */
    public static SearchRequest read(Reader reader, IUser[] users) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        Document doc = builder.build(reader);

        Element rootElement = doc.getRootElement();
        if (!rootElement.getName().equals(ROOT_ELEMENT)) {
            throw new JDOMException(ROOT_ELEMENT + " is absent");
        }

        SearchRequest searchRequest = new SearchRequest();

        Element nameElement = rootElement.getChild(SEARCH_NAME_ELEMENT);
        if (nameElement == null) {
            throw new JDOMException(SEARCH_NAME_ELEMENT + " is absent");
        }

        String name = nameElement.getText();
        searchRequest.setName(name);

        Element resultTypeElement = rootElement.getChild(RESULT_TYPE_ELEMENT);
        if (resultTypeElement != null) {
            String value = resultTypeElement.getValue();

            try {
                searchRequest.setResultType(Integer.valueOf(value));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        // read users list
        List userList = getUserList(rootElement.getChild(USER_LIST_ELEMENT), users);
        searchRequest.setUserList(userList);

        Element operandListElement = rootElement.getChild(OPERAND_LIST_ELEMENT);
        // Operands are appended in document order to the request's existing operand list.
        searchRequest.getOperandList().addAll(getOperandList(operandListElement));

        return searchRequest;
    }

    /**
     * The advanced operand takes its tag name, URI and path from the shared readOperand, then its
     * conditions from conditionList, where only operand children are read and any other child is
     * ignored. Each condition gets anyAttributes set to false, a flag the writer never stores, so
     * it is set here on every read.
     */
    private static AdvancedOperand readAdvancedOperand(Element operandElement) throws JDOMException {
        AdvancedOperand operand = new AdvancedOperand();
        readOperand(operandElement, operand);
        Element conditionListElement = operandElement.getChild(CONDITION_LIST_ELEMENT);
        if (conditionListElement != null) {
            List conditionList = operand.getOperandList();
            List conditionElementList = conditionListElement.getChildren(OPERAND_ELEMENT);
            for (int i = 0; i < conditionElementList.size(); i++) {
                Element conditionElement = (Element) conditionElementList.get(i);
                OperandCondition condition = readOperandCondition(conditionElement);
                condition.setAnyAttributes(false);
                conditionList.add(condition);
            }
        }

        return operand;
    }

    /**
     * Each attribute child becomes one map entry keyed by its name attribute. A value child gives
     * its text as a String; otherwise the first child element is read as a date or range operand,
     * and an attribute with no children maps to null. A repeated name overwrites the earlier
     * entry, because put replaces.
     */
    private static void readAttributes(OperandCondition operand, Element attributeListElement)
            throws JDOMException {
        Map attributes = operand.getAttributes();
        List attributeElementList = attributeListElement.getChildren(ATTRIBUTE_ELEMENT);
        for (int i = 0; i < attributeElementList.size(); i++) {
            Element attributeElement = (Element) attributeElementList.get(i);

            String attrName = attributeElement.getAttributeValue(ATTRIBUTE_NAME_ATTR);
            Object value = null;
            Element valueElement = attributeElement.getChild(VALUE_ELEMENT);
            if (valueElement != null) {
                value = valueElement.getText();
            } else {
                List children = attributeElement.getChildren();
                if (children.size() != 0) {
                    // Only the first child is looked at; a child that is neither date nor
                    // rangeDate yields null through readDateOperandElement.
                    Element dateElement = (Element) children.get(0);
                    value = readDateOperandElement(dateElement);
                }
            }
            attributes.put(attrName, value);
        }
    }

    private static void readDateList(OperandCondition operand, Element dateListElement)
            throws JDOMException {
        List dateList = operand.getDateList();
        List dateElementList = dateListElement.getChildren();
        for (int i = 0; i < dateElementList.size(); i++) {
            Element dateElement = (Element) dateElementList.get(i);

            // Unrecognised tags and ranges missing either end come back null and are dropped here,
            // so the list can end up shorter than the element's child count.
            Object dateOperand = readDateOperandElement(dateElement);

            if (dateOperand != null) {
                dateList.add(dateOperand);
            }
        }
    }

    private static DateOperand readDateOperand(Element dateElement) throws JDOMException {
        DateOperand dateOperand = new DateOperand();
        // getIntValue throws JDOM's DataConversionException, a JDOMException, when type is not an
        // integer.
        int type = dateElement.getAttribute(DATE_TYPE_ATTR).getIntValue();
        dateOperand.setDateType(type);
        // TODAY needs no further data; EXACT_DATE reads a yyyy-MM-dd date attribute, and every
        // other type reads a period count.
        if (type != DateOperand.TODAY) {
            if (type == DateOperand.EXACT_DATE) {
                Date date = null;
                try {
                    synchronized (ISO_FORMATTER) {
                        date = ISO_FORMATTER.parse(dateElement.getAttributeValue(DATE_VALUE_ATTR));
                    }
                } catch (ParseException e) {
                    // Wrapping the ParseException keeps JDOMException as the only checked failure
                    // callers have to handle.
                    throw new JDOMException("Invalid date", e);
                }
                dateOperand.setDate(date);
            } else {
                int periodsNumber = dateElement.getAttribute(DATE_PERIODS_NUMBER_ATTR)
                        .getIntValue();

                dateOperand.setPeriodsNumber(periodsNumber);
            }
        }

        return dateOperand;
    }

    /**
     * Returns Object because the result is either a DateOperand or a RangeDateOperand. Null means
     * the tag is unknown or a range lacks fromDate or toDate.
     */
    private static Object readDateOperandElement(Element dateElement) throws JDOMException {
        String tagName = dateElement.getName();
        Object dateOperand = null;
        if (tagName.equals(DATE_OPERAND_ELEMENT)) {
            DateOperand simpleDateOperand = readDateOperand(dateElement);
            dateOperand = simpleDateOperand;
        } else if (tagName.equals(RANGE_OPERAND_ELEMENT)) {
            Element fromDateElement = dateElement.getChild(FROM_DATE_ELEMENT);
            Element toDateElement = dateElement.getChild(TO_DATE_ELEMENT);
            // Both ends are required, and a range with only one end is discarded rather than
            // half-built.
            if (fromDateElement != null && toDateElement != null) {
                DateOperand fromDateOperand = readDateOperand(fromDateElement);
                DateOperand toDateOperand = readDateOperand(toDateElement);
                RangeDateOperand rangeDateOperand = new RangeDateOperand(fromDateOperand, toDateOperand);
                dateOperand = rangeDateOperand;
            }
        }

        return dateOperand;
    }

    /**
     * Shared by plain and advanced operands. Each of the three parts is optional, and a setter is
     * skipped when its part is absent, so the operand keeps its defaults. Path names are appended
     * in document order to the operand's existing tagPath list.
     */
    private static void readOperand(Element operandElement, Operand operand) {
        Element tagNameElement = operandElement.getChild(TAG_NAME_ELEMENT);
        if (tagNameElement != null) {
            String tagName = tagNameElement.getText();
            operand.setTagName(tagName);
        }
        Element tagUriElement = operandElement.getChild(TAG_URI_ELEMENT);
        if (tagUriElement != null) {
            String uri = tagUriElement.getText();
            operand.setUri(uri);
        }
        Element tagPathElement = operandElement.getChild(TAG_PATH_ELEMENT);
        if (tagPathElement != null) {
            List tagPathElementList = tagPathElement.getChildren(TAG_ELEMENT);

            List tagPathList = operand.getTagPath();
            for (int i = 0; i < tagPathElementList.size(); i++) {
                Element tagElement = (Element) tagPathElementList.get(i);
                String tagPathName = tagElement.getText();
                tagPathList.add(tagPathName);
            }
        }
    }

    /**
     * Reads the shared tag parts first, then attributes, keywords and dates, each only when its
     * element exists.
     */
    private static OperandCondition readOperandCondition(Element operandElement) throws JDOMException {
        OperandCondition operand = new OperandCondition();
        readOperand(operandElement, operand);

        Element attributeListElement = operandElement.getChild(ATTRIBUTE_LIST_ELEMENT);
        if (attributeListElement != null) {
            readAttributes(operand, attributeListElement);
        }

        Element keywordsElement = operandElement.getChild(KEYWORDS_ELEMENT);
        if (keywordsElement != null) {
            String keywords = keywordsElement.getText();
            operand.setKeywords(keywords);
        }

        Element dateListElement = operandElement.getChild(DATE_LIST_ELEMENT);
        if (dateListElement != null) {
            readDateList(operand, dateListElement);
        }

        return operand;
    }

    /**
     * @see com.landarel.search.SearchRequest
     */
    public static void write(SearchRequest searchRequest, Writer writer) throws IOException {
        // The whole tree is built in memory before printing, so nothing reaches the writer if a
        // date operand of an unknown type throws partway through.
        Element rootElement = new Element(ROOT_ELEMENT);
        Document doc = new Document(rootElement);

        String name = searchRequest.getName();
        // A null or empty name is replaced with a fixed default, so the name element always
        // carries text.
        if (name == null || name.length() == 0) {
            name = "iPad search request";
        }
        Element nameElement = new Element(SEARCH_NAME_ELEMENT);
        nameElement.addContent(name);
        rootElement.addContent(nameElement);

        // write result type

        Element resultTypeElement = new Element(RESULT_TYPE_ELEMENT);
        // resultType is written every time, unlike the user and operand lists, which are left out
        // when empty.
        resultTypeElement.addContent(new Integer(searchRequest.getResultType()).toString());
        rootElement.addContent(resultTypeElement);

        // write user list
        List userList = searchRequest.getUserList();
        // An omitted userList reads back as an empty list through getUserList.
        if (!userList.isEmpty()) {
            Element userListElement = new Element(USER_LIST_ELEMENT);
            writeUserList(userList, userListElement);
            rootElement.addContent(userListElement);
        }

        List operandList = searchRequest.getOperandList();
        if (!operandList.isEmpty()) {
            Element operandListElement = new Element(OPERAND_LIST_ELEMENT);
            writeOperandList(operandList, operandListElement);
            rootElement.addContent(operandListElement);
        }

        // Print XML to writer
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        // JDOM's pretty format indents the output and trims surrounding whitespace from text
        // content, so leading or trailing spaces in names, keywords or logins do not survive a
        // round trip.
        outputter.output(doc, writer);
    }

    /**
     * Writes the advanced operand's own tag parts, then each condition as an operand element
     * inside conditionList. The cast means the list must hold only OperandCondition objects;
     * anything else throws ClassCastException.
     */
    private static void writeAdvancedOperand(Element operandElement, AdvancedOperand operand) {
        writeOperand(operand, operandElement);
        List conditionList = operand.getOperandList();
        if (conditionList != null && conditionList.size() > 0) {
            Element conditionListElement = new Element(CONDITION_LIST_ELEMENT);
            for (int i = 0; i < conditionList.size(); i++) {
                OperandCondition condition = (OperandCondition) conditionList.get(i);
                Element conditionElement = new Element(OPERAND_ELEMENT);
                writeOperandCondition(conditionElement, condition);
                conditionListElement.addContent(conditionElement);
            }
            operandElement.addContent(conditionListElement);
        }
    }

    /**
     * Follows the map's own key order, and keys must be Strings. A String value goes into a value
     * child, and any other non-null value must be a date or range operand. A null value leaves an
     * empty attribute element, which readAttributes maps back to null.
     */
    private static void writeAttributes(Map attributes, Element attributeListElement) {
        for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
            String attrName = (String) iterator.next();
            Object value = attributes.get(attrName);
            Element attributeElement = new Element(ATTRIBUTE_ELEMENT);
            attributeElement.setAttribute(ATTRIBUTE_NAME_ATTR, attrName);
            if (value instanceof String) {
                Element valueElement = new Element(VALUE_ELEMENT);
                attributeElement.addContent(valueElement);
                valueElement.addContent((String) value);
            } else if (value != null) {
                Element dateOperandElement = writeGenericDateOperand(value);
                attributeElement.addContent(dateOperandElement);
            }
            attributeListElement.addContent(attributeElement);
        }
    }

    /**
     * Every entry must be a DateOperand or a RangeDateOperand; anything else makes
     * writeGenericDateOperand throw IllegalArgumentException.
     */
    private static void writeDateList(List datesList, Element dateListElement) {
        for (int i = 0; i < datesList.size(); i++) {
            Object dateOperand = datesList.get(i);
            Element dateOperandElement = writeGenericDateOperand(dateOperand);
            dateListElement.addContent(dateOperandElement);
        }
    }

    /**
     * Mirrors readDateOperand: the type is always written, EXACT_DATE adds the date as yyyy-MM-dd,
     * and TODAY adds nothing. Every other type adds periodsNumber, so a period type with 3 periods
     * writes periodsNumber="3".
     */
    private static void writeDateOperand(DateOperand singleDate, Element dateOperandElement) {
        int type = singleDate.getDateType();
        dateOperandElement.setAttribute(DATE_TYPE_ATTR, String.valueOf(type));
        if (type != DateOperand.TODAY) {
            if (type == DateOperand.EXACT_DATE) {
                String date;
                synchronized (ISO_FORMATTER) {
                    date = ISO_FORMATTER.format(singleDate.getDate());
                }
                dateOperandElement.setAttribute(DATE_VALUE_ATTR, date);
            } else {
                int periodNumber = singleDate.getPeriodsNumber();
                dateOperandElement.setAttribute(DATE_PERIODS_NUMBER_ATTR,
                        String.valueOf(periodNumber));
            }
        }

    }

    /**
     * Chooses the element by runtime class: date for a single operand, or rangeDate wrapping
     * fromDate and toDate for a range.
     */
    private static Element writeGenericDateOperand(Object dateOperand) {
        Element dateOperandElement;
        if (dateOperand instanceof DateOperand) {
            DateOperand singleDate = (DateOperand) dateOperand;
            dateOperandElement = new Element(DATE_OPERAND_ELEMENT);
            writeDateOperand(singleDate, dateOperandElement);
        } else if (dateOperand instanceof RangeDateOperand) {
            RangeDateOperand rangeDate = (RangeDateOperand) dateOperand;
            Element fromDateElement = new Element(FROM_DATE_ELEMENT);
            Element toDateElement = new Element(TO_DATE_ELEMENT);
            writeDateOperand(rangeDate.getFromDate(), fromDateElement);
            writeDateOperand(rangeDate.getToDate(), toDateElement);
            dateOperandElement = new Element(RANGE_OPERAND_ELEMENT);
            dateOperandElement.addContent(fromDateElement);
            dateOperandElement.addContent(toDateElement);

        } else {
            throw new IllegalArgumentException("Unknown object in dateList of operand: "
                    + dateOperand.getClass().getName());
        }

        return dateOperandElement;
    }

    /**
     * An empty tag name or URI is left out just as null is, so both read back as unset rather than
     * empty. Path entries are cast to String and written in order.
     */
    private static void writeOperand(Operand operand, Element operandElement) {
        String tagName = operand.getTagName();
        if (tagName != null && tagName.length() > 0) {
            Element tagNameElement = new Element(TAG_NAME_ELEMENT);
            operandElement.addContent(tagNameElement);
            tagNameElement.addContent(tagName);
        }

        String uri = operand.getUri();
        if (uri != null && uri.length() > 0) {
            Element tagNameElement = new Element(TAG_URI_ELEMENT);
            operandElement.addContent(tagNameElement);
            tagNameElement.addContent(uri);
        }

        List tagPath = operand.getTagPath();
        if (tagPath != null && tagPath.size() != 0) {
            Element tagPathListElement = new Element(TAG_PATH_ELEMENT);
            for (int i = 0; i < tagPath.size(); i++) {
                String pathName = (String) tagPath.get(i);
                Element pathNameElement = new Element(TAG_ELEMENT);
                pathNameElement.addContent(pathName);
                tagPathListElement.addContent(pathNameElement);
            }
            operandElement.addContent(tagPathListElement);
        }
    }

    /**
     * Writes the shared tag parts, then attributes, keywords and dates, each only when non-empty;
     * the anyAttributes flag is not written.
     */
    private static void writeOperandCondition(Element operandElement, OperandCondition operand) {
        writeOperand(operand, operandElement);

        Map attributes = operand.getAttributes();
        if (!attributes.isEmpty()) {
            Element attributeListElement = new Element(ATTRIBUTE_LIST_ELEMENT);
            writeAttributes(attributes, attributeListElement);
            operandElement.addContent(attributeListElement);
        }

        String keywords = operand.getKeywords();
        if (keywords != null && keywords.length() > 0) {
            Element keywordsElement = new Element(KEYWORDS_ELEMENT);
            keywordsElement.addContent(keywords);
            operandElement.addContent(keywordsElement);
        }

        List datesList = operand.getDateList();
        if (!datesList.isEmpty()) {
            Element dateListElement = new Element(DATE_LIST_ELEMENT);
            writeDateList(datesList, dateListElement);
            operandElement.addContent(dateListElement);
        }
    }

    /**
     * Objects of any other type are skipped without error and so do not appear in the XML.
     * OperandCondition is tested first, so an object that matches both checks is written as a
     * plain operand.
     */
    private static void writeOperandList(List operandList, Element operandListElement) {
        for (int i = 0; i < operandList.size(); i++) {
            Object o = operandList.get(i);
            if (o instanceof OperandCondition) {
                OperandCondition operand = (OperandCondition) o;
                Element operandElement = new Element(OPERAND_ELEMENT);
                writeOperandCondition(operandElement, operand);
                operandListElement.addContent(operandElement);
            } else if (o instanceof AdvancedOperand) {
                AdvancedOperand operand = (AdvancedOperand) o;
                Element operandElement = new Element(ADVANCED_OPERAND_ELEMENT);
                writeAdvancedOperand(operandElement, operand);
                operandListElement.addContent(operandElement);
            }
        }
    }

    /**
     * The cast requires User entries. A null entry writes an empty user element, which getUserList
     * reads back as null at the same position.
     */
    private static void writeUserList(List userList, Element userListElement) {
        for (int i = 0; i < userList.size(); i++) {
            User user = (User) userList.get(i);
            Element userElement = new Element(USER_ELEMENT);
            userElement.addContent(user != null ? user.getLogin() : "");
            userListElement.addContent(userElement);
        }
    }
}
