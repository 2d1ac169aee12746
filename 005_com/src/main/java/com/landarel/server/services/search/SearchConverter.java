/*
 * Turns a client SearchRequest into an array of server-side SearchCondition objects, one per
 * operand, resolving tag names, attribute names and user logins into database ids through
 * SchemaService and UserService. convertToServerRequest is the entry point: simple operands go
 * through convertSimpleOperand, and advanced ones through convertAdvancedOperand, which in turn
 * converts each of its sub-operands as a simple one. Dates become whole-day intervals, and
 * attribute values become possible-value ids, free-text values or date ranges. Every condition
 * then receives the owner ids and the schema id. All methods are static and share one
 * SchemaService, and every lookup queries the service again instead of keeping results here.
 */
package com.landarel.server.services.search;

import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.AttributeValuesRange;
import com.landarel.search.DateOperand;
import com.landarel.search.Operand;
import com.landarel.search.OperandCondition;
import com.landarel.search.RangeDateOperand;
import com.landarel.search.SearchRequest;
import com.landarel.search.SimpleSearchCondition;
import com.landarel.server.services.SchemaService;
import com.landarel.server.services.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;

public class SearchConverter {
    /**
     * Formats attribute date bounds to day precision, so both ends of a single-day range format to
     * the same yyyy-MM-dd string.
     */
    private static final SimpleDateFormat ISO_FORMATTER =
            new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared by every static method here for schema elements, attributes, possible values and
     * schema ids.
     */
    private static SchemaService schemaService = new SchemaService();

    //TODO add local utils for this convertions
    //user CurrentUserInformation to get current user
    private static void addUsers(SearchRequest request, SearchCondition searchCondition)
            throws HibernateException {

        // Fills the user part of a condition: the logged-user flag, and the owner ids resolved
        // from the request's user list.
        List userList = request.getUserList();
        // if is logged user or list is empty in both case we search only for current user
        searchCondition.setForLoggedUserOnly(userList.size() == 0 ||
                userList.get(0) != null &&
                ((User) userList.get(0)).getLogin().equals("Current user"));
        // Checked after the flag is set. A list holding just null gives forLoggedUserOnly false
        // and no owner ids, which this branch treats as searching all users. An empty list instead
        // gives the flag true.
        if (userList.size() == 1 && userList.get(0) == null) {
            //search for all users purpose
            return;
        }
        // Fetched once per call and used only to resolve entries that arrive without an id.
        User[] allUsers = new UserService().getUsers();

        for (int i = 0; i < userList.size(); i++) {
            User user = (User) userList.get(i);
            // Entries without an id are matched by login. A login that is not found yields null,
            // and that entry then adds no owner id.
            if (user.getId() == null) {
                user = findUser(allUsers, user.getLogin());
            }

            if (user != null) {
                searchCondition.addOwnerId(user.getId());
            }
        }
    }

    /**
     * Builds one condition for an advanced operand: the operand's own tag sets the condition's
     * element and schema path, and its sub-operands are split by tag path. Throws ServerException
     * when the tag is not in the schema named by the operand's uri.
     */
    private static SearchCondition convertAdvancedOperand(AdvancedOperand advancedOperand)
            throws HibernateException, ServerException {
        SearchCondition searchCondition = new SearchCondition();

        SchemaElement element =
                findSchemaElement(advancedOperand.getTagName(), advancedOperand.getUri());

        if (element != null) {
            Long elementId = element.getId();
            searchCondition.setSchemaElementId(elementId);
            List schemaPath = convertToSchemaPath(advancedOperand);
            searchCondition.setSchemaPath(schemaPath);
        } else {
            throw new ServerException("Schema not found on server");
        }

        List mainTagPath = advancedOperand.getTagPath();
        List operandList = advancedOperand.getOperandList();
        for (int i = 0; i < operandList.size(); i++) {
            OperandCondition operandCondition = (OperandCondition) operandList.get(i);
            // A sub-operand on a different tag path becomes a nested advanced condition. One on
            // the main path has its text, dates and free-text attribute values folded into this
            // condition instead.
            if (!operandCondition.getTagPath().equals(mainTagPath)) {
                SearchCondition advancedSearchCondition =
                        convertSimpleOperand(operandCondition);
                searchCondition.addAdvancedCondition(advancedSearchCondition);
            } else {
                SearchCondition copy = convertSimpleOperand(operandCondition);
                searchCondition.setText(copy.getText());
                searchCondition.setDates(copy.getDateFrom(), copy.getDateTo());

                // Only the id-to-text entries are carried over here; the code allows for a null
                // map when the sub-operand produced none.
                Map attributeValuesMap = copy.getAttributeValuesMap();

                if (attributeValuesMap != null) {
                    Iterator keys = attributeValuesMap.keySet().iterator();
                    while (keys.hasNext()) {
                        Long key = (Long) keys.next();
                        String freeText = (String) attributeValuesMap.get(key);
                        searchCondition.addAttributeValue(key, freeText);
                    }
                }
            }

        }
        return searchCondition;
    }

    /**
     * Resolves each attribute name of an operand against the element's attributes. For each match
     * it adds to the condition a date range, a matching possible-value id, or the attribute's
     * free-text value with the typed text. Names with no matching attribute are skipped.
     */
    private static void convertAttributes(SearchCondition simpleCondition,
                                          SchemaElement schemaElement, Map attributes)
            throws HibernateException {
        //TODO this is one extra request to server for attribute values
        for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
            String attrName = (String) i.next();

            // Reloads the element's attributes from the service on every iteration and replaces
            // the element's attribute set before the name lookup.
            SchemaAttribute[] attrs = schemaService.
                    getAttributesForSchemaElement(schemaElement.getId());
            schemaElement.setAttributes(new HashSet<SchemaAttribute>(Arrays.asList(attrs)));

            SchemaAttribute attr = schemaElement.getAttributeByCodeName(attrName);

            if (attr != null) {
                Object value = attributes.get(attrName);
                // A date value becomes a whole-day range on this attribute. A single date gives
                // the same day at both ends, and a range date gives its first and last days, each
                // formatted as yyyy-MM-dd.
                if (value instanceof DateOperand || value instanceof RangeDateOperand) {
                    Date[] dates = convertDateOperand(value);
                    String startValue, endValue;
                    synchronized (ISO_FORMATTER) {
                        startValue = ISO_FORMATTER.format(dates[0]);
                        endValue = ISO_FORMATTER.format(dates[1]);
                    }

                    AttributeValuesRange range =
                            new AttributeValuesRange(attr.getId(), startValue, endValue);
                    simpleCondition.addAttributeValuesRange(range);
                    continue;
                }

                // Any non-date value must be a String; another type throws ClassCastException
                // here.
                String strValue = (String) value;

                //it is a brat banana. we can load attributes from database only if we reload schema
                //after client was logged
                PossibleAttributeValue[] values = schemaService.
                        getPossibleAttributeValuesForAttribute(attr.getId());
                // Possible values are fetched and attached to the attribute before matching,
                // because getFreeText below reads them from the attribute's set.
                attr.setPossibleAttributeValues(new HashSet<PossibleAttributeValue>(Arrays.asList(values)));

                PossibleAttributeValue possibleValue =
                        attr.getPossibleAttributeValueByText(strValue);
                // An exact text match wins, and the text itself is not stored. Otherwise the value
                // goes to the attribute's free-text slot; if the attribute has none, this
                // attribute adds nothing to the condition.
                if (possibleValue != null) {
                    simpleCondition.addAttributeValue(possibleValue.getId());
                    //we found a possible value thats it
                    continue;
                }
                PossibleAttributeValue freeText = getFreeText(attr);
                if (freeText != null) {
                    //we add a free value
                    simpleCondition.addAttributeValue(freeText.getId(), strValue);
                }
                //TODO what if we don't find a possible attribute value
                //not free. ex Type should be one of jpeg, gif, png etc.
            }
        }
    }

    /**
     * Returns {start, end}. A DateOperand spans from the start to the end of its day. Anything
     * else is cast to RangeDateOperand and spans from the start of its from-day to the end of its
     * to-day; other types throw ClassCastException.
     */
    private static Date[] convertDateOperand(Object obj) {
        Date fromDate;
        Date toDate;
        if (obj instanceof DateOperand) {
            Date date = ((DateOperand) obj).getDate();
            fromDate = DateOperand.getStartOfDay(date);
            toDate = DateOperand.getEndOfDay(date);
        } else {
            //it should be range date operand
            RangeDateOperand rangeDateOperand = (RangeDateOperand) obj;
            fromDate = DateOperand.getStartOfDay(rangeDateOperand.getFromDate().getDate());
            toDate = DateOperand.getEndOfDay(rangeDateOperand.getToDate().getDate());
        }
        return new Date[]{fromDate, toDate};
    }

    /**
     * Uses only the first operand in the list. An empty list gives {null, null}, which is passed
     * on to setDates unchanged.
     */
    private static Date[] convertDates(List dateList) {
        Date[] dates;
        if (dateList.size() > 0) {
            Object obj = dateList.get(0);
            dates = convertDateOperand(obj); // only one date operand in got in search
        } else {
            dates = new Date[2];
        }
        return dates;
    }

    /**
     * Converts one simple operand. Text and dates are always set, while element, schema path and
     * attributes are resolved only for a non-empty tag name, so a keyword-only operand needs no
     * schema lookup.
     */
    private static SearchCondition convertSimpleOperand(OperandCondition operandCondition)
            throws ServerException, HibernateException {
        SearchCondition simpleCondition = new SearchCondition();

        //add text keywords
        simpleCondition.setText(operandCondition.getKeywords());

        List dateList = operandCondition.getDateList();

        Date[] dates = convertDates(dateList);

        simpleCondition.setDates(dates[0], dates[1]);

        //TODO tagPath should be set to null i don't need it now
        String tagName = operandCondition.getTagName();
        if (tagName != null && tagName.length() > 0)
        {
            SchemaElement element = findSchemaElement(tagName, operandCondition.getUri());

            // A tag name absent from the schema of the operand's uri is rejected rather than
            // searched without an element.
            if (element == null) {
                throw new ServerException("Schema not found on server");
            }

            Long elementId = null;
            elementId = element.getId();
            simpleCondition.setSchemaElementId(elementId);
            List schemaPath = convertToSchemaPath(operandCondition);
            simpleCondition.setSchemaPath(schemaPath);

            // Must be non-null, since convertAttributes iterates its keys directly.
            Map attributes = operandCondition.getAttributes();
            convertAttributes(simpleCondition, element, attributes);
        }

        return simpleCondition;
    }

    private static void convertToLocalDates(OperandCondition operandCondition,
                                            SimpleSearchCondition searchCondition) {
        Date dateFrom = searchCondition.getDateFrom();
        Date datetTo = searchCondition.getDateTo();

        if (dateFrom == null || datetTo == null) {
            return;
        }

        DateOperand exactDateOperandFrom = DateOperand.createExactDateOperand(dateFrom);
        DateOperand exactDateOperandTo = DateOperand.createExactDateOperand(datetTo);
        RangeDateOperand rangeDateOperand =
                new RangeDateOperand(exactDateOperandFrom, exactDateOperandTo);

        operandCondition.getDateList().add(rangeDateOperand);
    }

    /**
     * Maps each tag name of the operand's path, in order, to its element id under the operand's
     * uri. Every name must exist: a missing one leaves tag null, and getId then throws
     * NullPointerException. Each step fetches the schema's elements again.
     */
    private static List convertToSchemaPath(Operand operand) throws HibernateException {
        List schemaPath = new ArrayList();
        List tagPath = operand.getTagPath();
        for (int i = 0; i < tagPath.size(); i++) {
            String name = (String) tagPath.get(i);
            //TODO uri
            SchemaElement tag = findSchemaElement(name, operand.getUri());
            schemaPath.add(tag.getId());//TODO don't load anymore
        }

        return schemaPath;
    }

    /**
     * Converts client search request to server one
     *
     * @param request client request instance
     * @return server request array
     */
    public static SearchCondition[] convertToServerRequest(SearchRequest request)
            throws HibernateException, ServerException {
        List operandList = request.getOperandList();

        // At least one operand is required. The result holds exactly one condition per operand, in
        // the same order.
        if (operandList.size() == 0) {
            throw new IllegalArgumentException("No conditions in searchRequest");
        }

        SearchCondition[] searchConditions = new SearchCondition[operandList.size()];
        for (int i = 0; i < operandList.size(); i++) {
            Operand operand = (Operand) operandList.get(i);

            SearchCondition searchCondition;
            // Anything that is not an OperandCondition is cast to AdvancedOperand, so any other
            // Operand type throws ClassCastException.
            if (operand instanceof OperandCondition) {
                OperandCondition operandCondition = (OperandCondition) operand;
                searchCondition = convertSimpleOperand(operandCondition);
            } else {
                AdvancedOperand advancedOperand = (AdvancedOperand) operand;
                searchCondition = convertAdvancedOperand(advancedOperand);
            }

            // The user filter and schema id are applied to every condition, whichever operand type
            // produced it.
            addUsers(request, searchCondition);
            searchCondition.setSchemaId(schemaService.getSchemaId(operand.getUri()));
            searchConditions[i] = searchCondition;
        }

        return searchConditions;
    }

    /**
     * Linear search over all elements of the schema for uri. Returns the first whose code name
     * equals tagName, or null.
     */
    private static SchemaElement findSchemaElement(String tagName, String uri)
            throws HibernateException {
        SchemaElement[] elements = schemaService.getSchemaElements(uri);
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getCodeName().equals(tagName)) {
                return elements[i];
            }
        }

        return null;
    }

    /**
     * Returns the first user whose login equals the given one, or null. The comparison is
     * case-sensitive.
     */
    private static User findUser(User[] users, String login) {
        for (int i = 0; i < users.length; i++) {
            if (users[i].getLogin().equals(login)) {
                return users[i];
            }
        }

        return null;
    }

    /**
     * Returns the first value flagged free, in the set's iteration order, or null when the
     * attribute accepts only listed values.
     */
    private static PossibleAttributeValue getFreeText(SchemaAttribute attr) {
        for (Iterator j = attr.getPossibleAttributeValues().iterator(); j.hasNext();) {
            PossibleAttributeValue currentValue = (PossibleAttributeValue) j.next();
            if (currentValue.getIsFree()) {
                return currentValue;
            }
        }

        return null;
    }
}
