/*
 * Runs element searches over stored documents and renders the hits as one XML tree. A public
 * getXMLSearchResult call opens one Hibernate session. For each SearchCondition,
 * processSearchCondition builds one ElementsSet per criterion (schema element, attribute values,
 * attribute ranges, full text, modification dates) and intersects them. It then prunes elements
 * that are not targets or that have an ancestor in the set, and narrows the rest by schema, nested
 * advanced conditions, owners and read permission. Finally prepareResult appends one JDOM element
 * per hit under a shared root, stopping with TooLongSearchResultException after MAX_RESULT_COUNT
 * hits when a condition has more; the logged user and result type must be set before searching.
 */
package com.landarel.server.services.search;

import com.landarel.entity.Attribute;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.User;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.exception.ServerException;
import com.landarel.exception.TooLongSearchResultException;
import com.landarel.search.AttributeValuesRange;
import com.landarel.search.SimpleSearchCondition;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.PermissionService;
import com.landarel.server.services.document.DocumentHelper;
import com.landarel.server.services.fulltext.FullTextIndex;
import com.landarel.server.services.fulltext.FullTextIndexHit;
import com.landarel.server.services.fulltext.FullTextIndexIterator;
import com.landarel.server.services.fulltext.tools.FullIndexTextFactory;
import com.landarel.server.util.Config;
import com.landarel.server.util.LoggerIpad;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.Constants;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.lucene.queryParser.ParseException;

/**
 * Instances carry per-caller state, the logged user and the result type, that every search reads.
 */
public class SearchWorker {

    /**
     * Every read-permission check in filterElements uses this user as its subject. It must be set
     * before a condition limited to the logged user runs, because processSearchCondition calls
     * getId on it.
     */
    private User loggedUser = null;

    /**
     * prepareResult reads this for every hit: the value 2 writes each hit without children and
     * text, and any other value writes the element's full subtree.
     */
    private int resultType;

    private static LoggerIpad logger;

    /**
     * The limit is read once from Config when the class loads, so it stays fixed for the life of
     * the loaded class. The counter in prepareResult starts again for each search condition, so
     * the limit applies per condition rather than per call.
     */
    private final static int MAX_RESULT_COUNT;

    public User getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(User loggedUser) {
        this.loggedUser = loggedUser;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    static {
        logger = new LoggerIpad(SearchWorker.class.getName());
        MAX_RESULT_COUNT = Config.getMaxNumberSearch();
    }

    /**
     * @param targetSet
     * @return ElementsSet
     */
    private ElementsSet addAllPaths(ElementsSet targetSet) {
        // Copies every element of targetSet into a new set together with all its ancestors up to
        // the root. The ancestors are not marked as targets here, so
        // removeExcessAndNotTargetElements can later tell them apart from hits. Example: a target
        // three levels below the root adds itself, its parent, its grandparent and the root.
        ElementsSet resultSet = new ElementsSet();

        Element elementHandler;
        Iterator iter = targetSet.getSet().iterator();
        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            resultSet.add(elementHandler);
            addPathRecursion(resultSet, elementHandler);
        }

        return resultSet;
    }

    /**
     * 
     * @param jElement
     * @param source
     */
    private void addInfoAttributes(org.jdom.Element jElement, Element source) {
        // Parent and internal ids are optional, so each is written only when present. The user
        // attributes are always written, so the element's document and its user id must be
        // non-null.
        if (source.getParentId() != null) {
            jElement.setAttribute("ipad_parent_id", source.getParentId().toString());
        }
        if (source.getInternalId() != null) {
            jElement.setAttribute("ipad_internal_id", source.getInternalId().toString());
        }

        Document doc = source.getDocument();
        jElement.setAttribute("ipad_user_id", doc.getUserId().toString());
        jElement.setAttribute("ipad_user_info", doc.getUser().getDescription());
    }

    /**
     * 
     * @param resultSet
     * @param elementHandler
     */
    private void addPathRecursion(ElementsSet resultSet, Element elementHandler) {
        // Each call climbs one parent and adds it, ending when getParent returns null. The
        // recursion depth therefore equals the element's depth in its tree.
        Element parent = elementHandler.getParent();

        if (parent == null) {
            // top node
            return;
        } else {
            resultSet.add(parent);

            addPathRecursion(resultSet, parent);
        }

    }

    /**
     * 
     * @param resultSet
     * @throws ServerException
     */
    private void checkResultSetSize(ElementsSet resultSet) throws ServerException {
    }

    /**
     * Performs AND operation
     * @param set1
     * @param set2
     * @return
     */
    private ElementsSet doAnd(ElementsSet set1, ElementsSet set2) {
        // Keeps the elements of set1 that set2 also contains, so membership follows the elements'
        // equals and hashCode. The result is a new set, and neither input is changed.
        ElementsSet result = new ElementsSet();

        Iterator iter = set1.getSet().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();

            if (set2.getSet().contains(obj)) {
                result.add((Element)obj);
            }
        }

        return result;
    }

    /**
     * Performs logical AND operation
     * @param sets
     * @return ElementsSet
     */
    private ElementsSet doLogicalAnd(List sets) {
        // Folds doAnd left to right over the list. An empty list gives an empty set, so a
        // condition with no criteria finds nothing. A single set is returned itself, not copied,
        // so later removals from the result also change that set.
        ElementsSet resultSet = new ElementsSet();

        if (sets.size() == 0) { return resultSet; }

        if (sets.size() == 1) { return (ElementsSet)sets.get(0); }

        resultSet = (ElementsSet)sets.get(0);

        for (int i = 1; i < sets.size(); i++) {
            ElementsSet set1 = resultSet;
            ElementsSet set2 = (ElementsSet)sets.get(i);

            resultSet = doAnd(set1, set2);
        }

        return resultSet;
    }

    /**
     * 
     * @param ses
     * @param attributeValuesMap
     * @return ElementsSet
     * @throws HibernateException
     * @throws SQLException
     */
    private ElementsSet fillSetByAttributes(Session ses, Map attributeValuesMap)
                    throws HibernateException, SQLException {
        // Each map key is a possible-attribute-value id, and its value is an optional substring.
        // Each key becomes one SQL query run on the session's JDBC connection, and the per-key
        // element sets are intersected, so an element must carry every requested value. Example:
        // {5 -> null, 7 -> "abc"} finds the owners of value 5 and the owners of value 7 whose free
        // text contains abc, then keeps those found by both queries.
        StringBuffer buf = new StringBuffer();
        buf.append("select distinct attrVal.elementOwnerId ");
        buf.append("from iAttribute attrVal, iPossibleAttributeValue posVal ");
        buf.append("where ");
        buf.append("attrVal.possibleAttributeValueId = posVal.possibleAttributeValueId ");

        // This prefix is shared. Each key appends its own conditions to a fresh buffer, so no
        // condition carries over into the next query.
        String queryBegin = buf.toString();

        Iterator iter = attributeValuesMap.keySet().iterator();

        ArrayList sets = new ArrayList();

        // ------------------------------------------------
        // finds result elements set for each Attribute

        while (iter.hasNext()) {
            ElementsSet elementsSet = new ElementsSet();

            StringBuffer bufWhere = new StringBuffer(queryBegin);

            Long posValId = (Long)iter.next();
            String freeText = (String)attributeValuesMap.get(posValId);

            bufWhere.append("and ");
            bufWhere.append("attrVal.possibleAttributeValueId = ? ");

            // A null free text matches any text. The LIKE clause and its second parameter are then
            // both left out, which keeps the placeholders and the setters in step.
            if (freeText != null) {
                bufWhere.append("and ");
                bufWhere.append("attrVal.attributeValueFreeText like ?");
            }

            PreparedStatement preStat = ses.connection().prepareStatement(bufWhere.toString());
            ResultSet rs = null;
            try {
            preStat.setLong(1, posValId.longValue());
            if (freeText != null) {
                // The text is wrapped in wildcards for a contains match. It is bound as a
                // parameter rather than concatenated into the SQL, but any % or _ it contains
                // still acts as a wildcard.
                preStat.setString(2, "%" + freeText + "%");
            }

            // -------
            long start = System.currentTimeMillis();
            rs = preStat.executeQuery();
            // The timing only feeds the debug log line below.
            long exTime = System.currentTimeMillis() - start;
            logger.debug("QUERY: " + bufWhere.toString() + " took: "
                            + exTime + " ms");
            // -------

            while (rs.next()) {
                // Every returned owner id is loaded as an Element. When load throws
                // ObjectNotFoundException, the id is logged and skipped instead of failing the
                // whole search.
                Long id = new Long(rs.getLong(1));
                try {
                    Element elementHandler = (Element)ses.load(Element.class, id);
                    elementsSet.add(elementHandler);
                } catch (ObjectNotFoundException e) {
                    logger.warn("Element was not found: " + id);
                }
            }

            // The statement and result set are closed once per key. The connection belongs to the
            // session and stays open for the next query.
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } finally {
                    preStat.close();
                }
            }
            sets.add(elementsSet);
        }

        ElementsSet resultSet = doLogicalAnd(sets);

        // Every surviving element is marked as a target so that removeExcessAndNotTargetElements
        // keeps it.
        resultSet.markAllTarget();

        return resultSet;
    }

    /**
     * 
     * @param ses
     * @param rangesList
     * @return ElementsSet
     * @throws HibernateException
     */
    private ElementsSet fillSetByAttributesRanges(Session ses, List rangesList)
                    throws HibernateException {
        // Each AttributeValuesRange becomes one HQL query for attributes with that id whose free
        // text lies between start and end, inclusive. The per-range sets are intersected as in
        // fillSetByAttributes. The bounds are bound as strings, so the comparison follows string
        // order: "10" falls between "1" and "2".
        ElementsSet result;

        List sets = new ArrayList(rangesList.size());

        // ------------------------------------------------
        // finds result elements set for each Range

        for (int i = 0; i < rangesList.size(); i++) {
            AttributeValuesRange range = (AttributeValuesRange)rangesList.get(i);

            List list = ses
                            .find(
                                            "from Attribute as attr where attr.attributeId = ? and attr.freeText >= ? and attr.freeText <= ?",
                                            new Object[] {range.getAttributeId(), range.getStartValue(),
                                                            range.getEndValue()},
                                            new Type[] {Hibernate.LONG, Hibernate.STRING, Hibernate.STRING});

            ElementsSet foundElementsSet = new ElementsSet();
            Long elementId;

            for (int j = 0; j < list.size(); j++) {
                elementId = ((Attribute)list.get(j)).getElementId();

                try {
                    Element element = (Element)ses.load(Element.class, elementId);

                    // Targets are marked on each loaded element here, while fillSetByAttributes
                    // marks the intersected set at the end. Either way, every element in the
                    // result is a target.
                    element.setTarget(true);

                    foundElementsSet.add(element);
                } catch (ObjectNotFoundException e) {
                    logger.warn("Element was not found: " + elementId);
                }

            }

            sets.add(foundElementsSet);
        }

        result = doLogicalAnd(sets);

        return result;
    }

    /**
     * 
     * @param ses
     * @param dateFrom
     * @param dateTo
     * @return ElementsSet
     * @throws HibernateException
     */
    private ElementsSet fillSetByDates(Session ses, Date dateFrom, Date dateTo)
                    throws HibernateException {
        // Date hits are first lifted to their nearest semantic ancestor, which is marked, and then
        // the whole root path is added. The returned set therefore mixes targets with unmarked
        // ancestors, unlike the schema and attribute searches.
        ElementsSet resultSet;

        // find all Elements for these dates
        ElementsSet allNearElements = findElementsWithDates(ses, dateFrom, dateTo);

        // find all nearest Semantic Parents for selected element set above
        ElementsSet allTargetsSet = findNearSemanticElements(allNearElements);

        // Mark all Semantic Elements as "target"
        allTargetsSet.markAllTarget();

        // add all paths to root for each "target" semantic element
        resultSet = addAllPaths(allTargetsSet);

        return resultSet;
    }

    /**
     * 
     * @param ses
     * @param schemaElementId
     * @return ElementsSet
     * @throws HibernateException
     */
    private ElementsSet fillSetBySchemaElement(Session ses, Long schemaElementId)
                    throws HibernateException {
        // Every instance of the schema element is a hit and is marked as a target. No path or
        // schema filtering happens here; findResultTargetElementsSet applies filterForPath
        // afterwards.
        List list = ses.find("from Element as elementHandler where elementHandler.schemaElementId = ?", schemaElementId,
                        Hibernate.LONG);

        ElementsSet set = new ElementsSet();
        for (int i = 0; i < list.size(); i++) {
            Element elementHandler = (Element)list.get(i);
            elementHandler.setTarget(true);

            set.add(elementHandler);
        }

        return set;
    }

    /**
     * 
     * @param ses
     * @param text
     * @return ElementsSet
     * @throws HibernateException
     * @throws SQLException
     * @throws IOException
     * @throws ParseException
     */
    private ElementsSet fillSetByText(Session ses, String text) throws HibernateException,
                    SQLException, IOException, ParseException {
        // Runs the same pipeline as fillSetByDates but takes its first hits from the full-text
        // index. The text goes to the index unchanged, and a text the index cannot parse surfaces
        // as the declared ParseException.
        ElementsSet resultSet;

        // find all Elements for this text
        ElementsSet allNearElements = findNearElementsWithText(ses, text);
        // find all nearest Semantic Parents for selected element set above
        ElementsSet allTargetsSet = findNearSemanticElements(allNearElements);
        // Mark all Semantic Elements as "target"
        allTargetsSet.markAllTarget();
        // add all paths to root for each "target" semantic element
        resultSet = addAllPaths(allTargetsSet);

        return resultSet;
    }

    /**
     * @param searchCondition
     * @param resultSet
     * @param ses
     * @return ElementsSet
     * @throws ParseException
     * @throws IOException
     * @throws SQLException
     * @throws HibernateException
     */
    private ElementsSet filterAdvancedConditions(SearchCondition searchCondition,
                    ElementsSet resultSet, Session ses) throws HibernateException, SQLException,
                    IOException, ParseException {
        // Each advanced condition is evaluated on its own by findResultTargetElementsSet and then
        // narrows resultSet in two steps. First, only elements whose document also holds an
        // advanced hit are kept; then filterForRelations compares schema paths. Conditions combine
        // as AND because each removes from the same set, which is changed in place and also
        // returned.
        SimpleSearchCondition simpleSearchCondition;

        ElementsSet advancedSet;

        Iterator iter = searchCondition.getAdvancedConditions();

        if (!iter.hasNext()) { return resultSet; }

        // iterates all advanced conditions
        while (iter.hasNext()) {
            // -------------------------------------------

            simpleSearchCondition = (SimpleSearchCondition)iter.next();

            // evaluates the advanced condition
            advancedSet = findResultTargetElementsSet(simpleSearchCondition, ses);

            // fill Document HashSet
            Set docSet = new HashSet();
            // Document ids are collected into a HashSet, so each membership test below is a hash
            // lookup instead of a scan of advancedSet.
            Iterator elSetIterator = advancedSet.getSet().iterator();
            while (elSetIterator.hasNext()) {
                Element elHandler = (Element)elSetIterator.next();
                docSet.add(elHandler.getDocumentId());
            }

            // filter by Document
            // -----------------------------------------
            // remove all which does not test the condition
            Iterator resSetIterator = resultSet.getSet().iterator();
            while (resSetIterator.hasNext()) {
                Element resElementHandler = (Element)resSetIterator.next();
                if (!docSet.contains(resElementHandler.getDocumentId())) {
                    // Removing through the iterator is the only way to delete from the set while
                    // walking it without ConcurrentModificationException.
                    resSetIterator.remove();
                }
            }
            // -----------------------------------------

            // -----------------------------------------
            // filter by ancestor relation
            filterForRelations(searchCondition.getSchemaPath(),
                            simpleSearchCondition.getSchemaPath(), resultSet, advancedSet);
            // -----------------------------------------
        }

        return resultSet;
    }

    /**
     * 
     * @param userIds -
     *            ids of selected users or null if all users
     * @param resultSet
     * @param ses
     */
    private void filterElements(Set userIds, ElementsSet resultSet, Session ses)
                    throws HibernateException, ServerException {
        // Keeps an element only when its document's owner is in userIds (or userIds is null) and
        // PermissionService grants the logged user read permission on that document. An empty,
        // non-null userIds removes every element. Each element loads and checks its document
        // separately, even when several hits share one document.
        Element elementHandler;
        Document doc;

        Iterator iter = resultSet.getSet().iterator();
        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            doc = (Document)ses.load(Document.class, elementHandler.getDocumentId());
            // Owners that fail the user test never reach PermissionService. They fall straight
            // through to the removal below.
            if (userIds == null || userIds.contains(doc.getUserId())) { // selected user
                // Permitted elements skip the removal. Both failure cases end in the same
                // iter.remove.
                if (PermissionService.isPermitted(ses, loggedUser, doc, ReadEntityPermission.class)) {
                    continue;
                }
            }

            // not selected user or permission denied
            iter.remove();
        }
    }

    /**
     * Delete elements which path does not end with schemaPath
     * 
     * @param schemaPath
     * @param set
     */
    private void filterForPath(List schemaPath, ElementsSet set) {
        // The schema path is a list of Long ids from the root down. An element survives when its
        // own schema path ends with that list, as isPathesMatch decides.
        Element element;

        boolean isMatch;

        Iterator iter = set.getSet().iterator();
        while (iter.hasNext()) {
            element = (Element)iter.next();

            isMatch = isPathesMatch(element.getSchemaPath(), schemaPath);

            if (!isMatch) {
                iter.remove();
            }
        }
    }

    /**
     * Removes from resultSet every target element whose common ancestor
     * does not match the common ancestor of any element of advancedSet
     * 
     * @param pathTarget
     * @param pathAdvanced
     * @param resultSet
     * @param advancedSet
     */
    private void filterForRelations(List pathTarget, List pathAdvanced, ElementsSet resultSet,
                    ElementsSet advancedSet) {
        // A missing or empty path on either side turns the relation filter off, leaving the
        // document filter as the only constraint.
        if (pathTarget == null || pathAdvanced == null) { return; }

        if (pathTarget.size() <= 0 || pathAdvanced.size() <= 0) { return; }

        // The index is the deepest level, counted from the root, at which both paths still agree.
        // Both elements are lifted to that level and then compared.
        int shiftIndexFromTopToFirstAncestor = findFirstAncestorIndexFromTop(pathTarget,
                        pathAdvanced);

        if (shiftIndexFromTopToFirstAncestor == -1) {
            //do nothing - does not filter!
            return;
        }

        // calculates how many "ups" we should made
        int shiftToUpFromTarget = pathTarget.size() - 1 - shiftIndexFromTopToFirstAncestor;
        // These are the levels each side must climb. Example: target path [1,4,9] and advanced
        // path [1,4,6,8] agree up to index 1. The target climbs 3-1-1=1 level and the advanced
        // element climbs 4-1-1=2 levels, so both stop at index 1 of their paths.
        int shiftToUpFromAdvanced = pathAdvanced.size() - 1 - shiftIndexFromTopToFirstAncestor;

        Element targetElement;
        Element advancedElement;

        Element ancestorElementCalculatedFromTarget;
        Element ancestorElementCalculatedFromAdvanced;

        boolean hasMatchAdvancedResult;

        Iterator resultSetIterator = resultSet.getSet().iterator();

        // for each element from target resultset - store
        while (resultSetIterator.hasNext()) {
            targetElement = (Element)resultSetIterator.next();

            // calculating any target ancestor for this target elelement
            ancestorElementCalculatedFromTarget = targetElement;
            // Climbing uses getParentAppropriateSchema, not getParent. Running out of ancestors
            // before the count is done aborts the whole search with a RuntimeException.
            for (int i = 0; i < shiftToUpFromTarget; i++) {
                ancestorElementCalculatedFromTarget = ancestorElementCalculatedFromTarget
                                .getParentAppropriateSchema();
                if (ancestorElementCalculatedFromTarget == null) {
                    throw new RuntimeException(
                                    "filterForRelations: strange thing: ancestorElementCalculatedFromTarget.getParent() == null");

                }
            }

            hasMatchAdvancedResult = false;

            // check if this ancestor from target is in advanced set
            // (from nested condition)
            Iterator advancedSetIterator = advancedSet.getSet().iterator();
            // The advanced ancestors are recomputed for every target, so the work is targets times
            // advanced hits times climb depth. The first equal ancestor ends the inner loop.
            while (advancedSetIterator.hasNext()) {
                advancedElement = (Element)advancedSetIterator.next();

                ancestorElementCalculatedFromAdvanced = advancedElement;
                for (int i = 0; i < shiftToUpFromAdvanced; i++) {
                    ancestorElementCalculatedFromAdvanced = ancestorElementCalculatedFromAdvanced
                                    .getParentAppropriateSchema();
                    if (ancestorElementCalculatedFromAdvanced == null) {
                        throw new RuntimeException(
                                        "filterForRelations: strange thing: ancestorElementCalculatedFromAdvanced.getParent() == null");

                    }
                }

                // check for MATCH
                if (ancestorElementCalculatedFromTarget.equals(ancestorElementCalculatedFromAdvanced)) {
                    hasMatchAdvancedResult = true;
                    break;
                }

            }

            if (!hasMatchAdvancedResult) {
                // remove this target element as not match
                resultSetIterator.remove();

            }

        }

    }

    /**
     * remove all elements which have schemaId != selected by user
     * user selects schemaId but schemaElementId is null - in this case exclude all elements wich are not appropriate schemaId
     * @param schemaId
     * @param resultSet
     */
    private void filterForSchema(Long schemaId, ElementsSet resultSet) {
        // Calls equals on the element's schema id, so each element's schema element and schema id
        // must be non-null. A null schemaId would remove everything; processSearchCondition only
        // calls this method when schemaId is set.
        Element elementHandler;

        Iterator iter = resultSet.getSet().iterator();

        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            if (!elementHandler.getSchemaElement().getSchemaId().equals(schemaId)) {
                iter.remove();
            }
        }

    }

    /**
     * @param ses
     * @param dateFrom can be null!
     * @param dateTo can be null!
     * @return Set
     * @throws HibernateException
     */
    private ElementsSet findElementsWithDates(Session ses, Date dateFrom, Date dateTo)
                    throws HibernateException {
        List list;

        // With both bounds null there is nothing to compare against, so the method throws.
        // fillSetByDates is only reached when at least one bound is set.
        if (dateFrom == null && dateTo == null) { throw new RuntimeException("date is not defined"); }

        ElementsSet elementsSet = new ElementsSet();

        // A missing bound leaves that side open. Only dateTo gives modified <= dateTo, only
        // dateFrom gives modified >= dateFrom, and both give an inclusive range; all dates are
        // bound as Hibernate.DATE.
        if (dateFrom == null) {
            list = ses.find("from Element as handler where handler.modified <= ? ",
                            new Object[] {dateTo}, new Type[] {Hibernate.DATE});
        } else if (dateTo == null) {
            list = ses.find("from Element as handler where handler.modified >= ?",
                            new Object[] {dateFrom}, new Type[] {Hibernate.DATE});
        } else {
            // The formatter is built locally on each call, so no SimpleDateFormat instance is
            // shared between threads. It only serves the debug line.
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            logger.debug(format.format(dateFrom) + " " +
                            format.format(dateTo));

            list = ses.find("from Element as handler where handler.modified >= ? and handler.modified <= ? ",
                            new Object[] {dateFrom, dateTo}, new Type[] {Hibernate.DATE, Hibernate.DATE});
        }

        for (int i = 0; i < list.size(); i++) {
            Element elementHandler = (Element)list.get(i);
            elementsSet.add(elementHandler);
        }

        return elementsSet;
    }

    /**
     * Returns int - index appropriate top nearest equal ancestor
     * or -1 if the paths differ from the top
     * 
     * @param pathTarget
     * @param pathAdvanced
     * @return int
     */
    private int findFirstAncestorIndexFromTop(List pathTarget, List pathAdvanced) {
        // by default root get's index = 0
        int result = -1;

        // uses one path as smaller to iterate without getting outofbound
        // exception
        List smallerList = pathTarget;
        // Walks both paths from the root in step, up to the shorter length, and stops at the first
        // differing id. Examples: [1,4,9] and [1,4,6,8] give 1; [2,...] against [1,...] gives -1;
        // [1,4] against [1,4,6] gives 1.
        List biggerList = pathAdvanced;
        if (pathAdvanced.size() < pathTarget.size()) {
            smallerList = pathAdvanced;
            biggerList = pathTarget;
        }

        for (int i = 0; i < smallerList.size(); i++) {
            Long id1 = (Long)smallerList.get(i);
            Long id2 = (Long)biggerList.get(i);

            // Boxed Long values are compared with equals because reference identity is not
            // guaranteed for them.
            if (id1.equals(id2)) {
                result = i;

            } else {
                break;

            }

        }

        return result;
    }

    /**
     * @param ses
     * @param text
     * @return ElementsSet
     * @throws HibernateException
     * @throws SQLException
     * @throws IOException
     * @throws ParseException
     */
    private ElementsSet findNearElementsWithText(Session ses, String text)
                    throws HibernateException, SQLException, IOException, ParseException {
        ElementsSet elementsSet;

        // Hits come one at a time from the index cursor until loadNext returns null. The finally
        // block closes the cursor even when the index or a load throws.
        FullTextIndex index = FullIndexTextFactory.getFullTextIndexInstance();
        FullTextIndexIterator cursor = index.find(text);

        try {
            elementsSet = new ElementsSet();

            while (true) {
                FullTextIndexHit hit = cursor.loadNext();

                if (hit == null) {
                    break;
                }

                // Each hit's element id is loaded through the session. An id that load rejects
                // with ObjectNotFoundException is logged and skipped.
                Long id = new Long(hit.getElementId());
                try {
                    Element element = (Element)ses.load(Element.class, id);
                    elementsSet.add(element);
                } catch (ObjectNotFoundException e) {
                    logger.warn("Element was not found: " + id);
                }
            }

        } finally {
            cursor.close();
        }

        return elementsSet;
    }

    /**
     * @param elementHandler
     * @return Element
     */
    private Element findNearestSemanticParentRecursion(Element elementHandler) {
        // Returns the element itself when its schema type is semantic; otherwise it climbs with
        // getParent until it finds a semantic ancestor. Null means there is none up to the root.
        // The schema element and its type must be non-null, since intValue is called on the type.
        Element result = null;
        int type = elementHandler.getSchemaElement().getType().intValue();

        if (type == Constants.SEMANTIC_TAG) {
            // found!
            return elementHandler;

        } else {
            // not found - try with recursion
            Element parent = elementHandler.getParent();

            if (parent == null) {
                return result; // null

            } else {
                return findNearestSemanticParentRecursion(parent);

            }

        }

    }

    /**
     * Searches Semantic parents (may be without any children if this
     * parents do not answer to search condition) of each Element from
     * allNearElements. For such founded ancestors logic is the same as all
     * elements above (but has sematic type).
     * 
     * @param allNearElements
     * @return ElementsSet
     */
    private ElementsSet findNearSemanticElements(ElementsSet allNearElements) {
        // Replaces each hit with its nearest semantic ancestor, or keeps the hit itself when no
        // ancestor qualifies. Several hits under one semantic parent therefore map to the same
        // element.
        ElementsSet set = new ElementsSet();

        Element elementHandler;
        Element findedElementHandler;

        Iterator iter = allNearElements.getSet().iterator();

        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            // this is the nearest for elementHandler
            findedElementHandler = findNearestSemanticParentRecursion(elementHandler);

            // TODO: needs more logical processing here - may be no Semantic at all, etc.

            // just add
            if (findedElementHandler == null) {
                findedElementHandler = elementHandler;

            }

            set.add(findedElementHandler);
        }

        return set;
    }

    /**
     * Executes simple search condition
     * 
     * @param searchCondition
     * @param ses
     * @return ElementsSet
     * @throws HibernateException
     * @throws SQLException
     * @throws IOException
     * @throws ParseException
     */
    private ElementsSet findResultTargetElementsSet(SimpleSearchCondition searchCondition,
                    Session ses) throws HibernateException, SQLException, IOException,
                    ParseException {
        // Each criterion present in the condition contributes one set, and the sets are
        // intersected, so criteria combine as AND. Example: a schema element plus a text keeps the
        // instances of that schema element (on the given path) that are also a text hit's semantic
        // ancestor or lie on its root path.
        ElementsSet resultSet;

        List sets = new ArrayList();

        // finds result elements set by schema element (path included)
        if (searchCondition.getSchemaElementId() != null) {
            ElementsSet set = fillSetBySchemaElement(ses, searchCondition.getSchemaElementId());
            // The path filter applies only to the schema-element set. The other criteria are not
            // restricted by path here.
            if (searchCondition.getSchemaPath() != null && searchCondition.getSchemaPath().size() > 0) {
                filterForPath(searchCondition.getSchemaPath(), set);

            }

            sets.add(set);
        }

        // finds result elements set by attributes
        if (searchCondition.getAttributeValuesMap() != null
                        && searchCondition.getAttributeValuesMap().size() > 0) {
            ElementsSet set = fillSetByAttributes(ses, searchCondition.getAttributeValuesMap());
            sets.add(set);
        }

        // finds result elements set by parts of attribute values
        if (searchCondition.getAttributeValuesRanges() != null
                        && searchCondition.getAttributeValuesRanges().size() > 0) {
            ElementsSet set = fillSetByAttributesRanges(ses, searchCondition
                            .getAttributeValuesRanges());
            sets.add(set);
        }

        // finds result elements set by text
        if (searchCondition.getText() != null) {
            // Only a null text skips this criterion; the check is for null only.
            ElementsSet set = fillSetByText(ses, searchCondition.getText());
            sets.add(set);
        }

        // finds result elements set by dates
        if (searchCondition.getDateFrom() != null || searchCondition.getDateTo() != null) {
            ElementsSet set = fillSetByDates(ses, searchCondition.getDateFrom(), searchCondition
                            .getDateTo());
            sets.add(set);
        }

        // perform AND for result sets above
        resultSet = doLogicalAnd(sets);

        // removes such Elements which have parents in the set as well
        // and
        // removes such Elements that are not target
        removeExcessAndNotTargetElements(resultSet);

        return resultSet;
    }

    /**
     * 
     * 
     * @param searchConditions
     * @throws ServerException
     */
    private org.jdom.Document getJDOMSearchResult(SearchCondition[] searchConditions)
                    throws ServerException {
        // All conditions share one session and one root, so every condition's hits are appended in
        // order under ipad_search_result. The finally block closes the session on every path. An
        // overflow is rethrown carrying jDoc with the hits appended so far. Other ServerExceptions
        // pass through unchanged, and any other failure is logged while the document built so far
        // is returned.
        org.jdom.Document jDoc = null;

        Session ses = null;

        try {
            org.jdom.Element jRoot = new org.jdom.Element("ipad_search_result");
            jDoc = new org.jdom.Document(jRoot);

            ses = Sessions.openSession();

            SearchCondition searchCondition;

            for (int i = 0; i < searchConditions.length; i++) {
                searchCondition = searchConditions[i];

                processSearchCondition(ses, searchCondition, jRoot);
            }

        } catch (TooLongSearchResultException e) {
            // generate relevant message
            throw new TooLongSearchResultException(jDoc, MAX_RESULT_COUNT);

        } catch (ServerException ex) {
            throw ex;

        } catch (Throwable e) {
            logger.error("Unspecified: ", e);

        } finally {
            Sessions.closeSession(ses);
        }

        return jDoc;
    }

    /**
     * 
     * 
     * @param searchCondition
     * @throws ServerException
     * @return XML of target elements of all target documents from result set
     */
    public String getXMLSearchResult(SearchCondition searchCondition) throws ServerException {
        // Wraps the single condition in an array so that both entry points share one path.
        return getXMLSearchResult(new SearchCondition[] {searchCondition});
    }

    /**
     * 
     * 
     * @param searchConditions
     * @throws ServerException
     * @return XML of target elements of all target documents from result set
     */
    public String getXMLSearchResult(SearchCondition[] searchConditions)
                    throws ServerException {
        String result;

        try {
            // The document is serialized by DocumentHelper and then passed through
            // unDoSurroundWithCDATA. On overflow, the partial document is serialized the same way
            // and rethrown as a string inside a new exception, so callers receive the truncated
            // XML together with the limit.
            org.jdom.Document jDoc = getJDOMSearchResult(searchConditions);

            result = DocumentHelper.outputXML(jDoc);
            result = DocumentHelper.unDoSurroundWithCDATA(result);

        } catch (TooLongSearchResultException e) {
            result = DocumentHelper.outputXML(e.getDocument());
            result = DocumentHelper.unDoSurroundWithCDATA(result);

            // generate relevant message
            throw new TooLongSearchResultException(result, MAX_RESULT_COUNT);
        }

        return result;
    }

    /**
     * @param elementHandler
     * @param set
     * @return boolean
     */
    private boolean isHasAncestor(Element elementHandler, ElementsSet set) {
        // Steps up with getParent, skipping the element itself. Returns true at the first ancestor
        // the set contains, and false once the root is passed. It reads the set's current
        // contents, including removals the caller has already made.
        boolean result = false;

        Set s = set.getSet();

        while (true) {

            if (elementHandler == null) {
                break;

            } else {
                elementHandler = elementHandler.getParent();

            }

            if (elementHandler != null) {
                if (s.contains(elementHandler)) {
                    result = true;
                    break;
                }

            }

        }

        return result;
    }

    /**
     * Returns true if fullPathList equal or ends with pathList
     * false otherwise
     * 
     * @param fullPathList
     * @param pathList
     * @return boolean
     */
    private boolean isPathesMatch(List fullPathList, List pathList) {
        // A path longer than the full path can never be its suffix.
        if (fullPathList.size() < pathList.size()) {
            // easy resolve
            return false;
        }

        boolean result = true;

        // Both indexes start at the last entry and move toward the root together; the loop ends
        // once pathList is used up. Example: full [1,4,9] matches path [4,9], fails on [6,9] at 6,
        // and matches an empty path.
        int indexOfPath = pathList.size() - 1;
        int indexOfFullPath = fullPathList.size() - 1;

        while (indexOfPath >= 0) {
            Long idFromPath = (Long)pathList.get(indexOfPath);
            Long idFromFullPath = (Long)fullPathList.get(indexOfFullPath);

            if (!idFromPath.equals(idFromFullPath)) {
                // not match
                result = false;
                break;

            }

            indexOfPath--;
            indexOfFullPath--;
        }

        return result;
    }

    /**
     * FOR EXISTING CONNECTION
     * 
     * @param ses
     * @param resultSet
     * @param jRoot
     * @throws Exception
     */
    private void prepareResult(Session ses, ElementsSet resultSet, org.jdom.Element jRoot)
                    throws Exception {
        // Each element of the set becomes one JDOM child of jRoot. It is built either as a bare
        // element or as the full subtree loaded by id through the session, then tagged by
        // addInfoAttributes. Hits follow the set's iteration order, so their order in the XML is
        // not set by the search.
        DocumentHelper documentHelper = new DocumentHelper();

        Element elementHandler;

        Long id;

        org.jdom.Element jElement = null;

        int index = 0;

        Iterator iter = resultSet.getSet().iterator();

        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            id = elementHandler.getId();

            // element info only, without children and text
            if (resultType == IServerSideConstants.SEARCH_RESULTS_TAG) {
                jElement = documentHelper.createJDOMElementWithoutChildrenAndText(elementHandler);

            } else {
                jElement = documentHelper.generateJDOMTreeForElementId(id, ses);

            }

            // always add id info
            addInfoAttributes(jElement, elementHandler);

            jRoot.addContent(jElement);

            // Check if too long search is made
            index++;
            // The check runs after appending, so on overflow the root holds exactly
            // MAX_RESULT_COUNT hits from this condition. A limit of zero or less never equals the
            // counter after its increment, so no limit applies then.
            if (index == MAX_RESULT_COUNT && iter.hasNext()) { throw new TooLongSearchResultException(); }

        }

    }

    /**
     * Process simple or complex search condition
     * 
     * @param ses
     * @param searchCondition
     * @param jRoot
     * @throws Exception
     */
    private void processSearchCondition(Session ses, SearchCondition searchCondition,
                    org.jdom.Element jRoot) throws Exception {
        // The target set is found and pruned first, then restricted by schema, advanced
        // conditions, owners and permission. Rendering runs last, on the smallest set; the
        // advanced filter relies on the target set already existing.
        ElementsSet resultSet;

        resultSet = findResultTargetElementsSet(searchCondition, ses);

        if (searchCondition.getSchemaElementId() == null && searchCondition.getSchemaId() != null) {
            // there is no schema element (root)
            // but shall remove all which are not appropriate base schema
            filterForSchema(searchCondition.getSchemaId(), resultSet);
        }

        // perform additional advanced condition processing
        // IMPORTANT: filterAdvancedConditions
        // is called after findResultTargetElementsSet
        resultSet = filterAdvancedConditions(searchCondition, resultSet, ses);

        // The owner filter holds the condition's owner ids, plus the logged user's id when the
        // search is limited to that user; with neither it stays null and keeps every owner.
        Set set = null;
        if (searchCondition.isDefinedOwners()) {
            set = searchCondition.getOwnersId();

        }

        if (searchCondition.isForLoggedUserOnly()) {
            if (set == null) {
                set = new HashSet();
            }
            set.add(loggedUser.getId());

        }

        // performs filtering by Users,
        // removes the Elements the logged user is not permitted to read
        filterElements(set, resultSet, ses);

        // Check the quantity of results
        checkResultSetSize(resultSet);

        // Rendering may throw TooLongSearchResultException, which leaves the hits of earlier
        // conditions and this condition's first hits in jRoot.
        prepareResult(ses, resultSet, jRoot);
    }

    /**
     * @param set
     */
    private void removeExcessAndNotTargetElements(ElementsSet set) {
        // Keeps only elements that are marked as targets and have no ancestor in the set, so
        // nested hits reduce to the topmost one. Example: when target A and its descendant target
        // B are both present, B is removed because A is its ancestor, and A stays. Removal goes
        // through the iterator on the live set that isHasAncestor also reads.
        Element elementHandler;
        boolean needDelete;

        Iterator iter = set.getSet().iterator();
        while (iter.hasNext()) {
            if (!((Element)iter.next()).isTarget()) {
                iter.remove();
            }
        }

        iter = set.getSet().iterator();
        while (iter.hasNext()) {
            elementHandler = (Element)iter.next();

            // the non-targets are gone: an element with an ancestor in the set
            // --> such element should be deleted
            needDelete = isHasAncestor(elementHandler, set);

            if (!needDelete) {
                continue;
            }

            iter.remove();
        }
    }

}
