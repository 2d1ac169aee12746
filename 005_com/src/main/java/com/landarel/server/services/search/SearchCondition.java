/*
 * Extends a simple search condition with advanced conditions on child elements, a set of owner
 * user ids, a schema id and a flag limiting the search to the logged-on user. Advanced conditions
 * must name their schema element or they are rejected when added. Owner ids only stay in the set
 * while the flag is false, because switching the flag on empties it. The getters return the live
 * owner set and an iterator over the live advanced list, and toString lists both with running
 * numbers.
 */
package com.landarel.server.services.search;

import com.landarel.search.SimpleSearchCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds simple search condition and also allows to specify advanced conditions
 * on child elements.
 */
public class SearchCondition extends SimpleSearchCondition {

	private static final long serialVersionUID = -7962401972534336293L;

	private List advancedConditionList = new ArrayList();
	/**
	 * Defaults to true, so a new condition is limited to the logged-on user until
	 * setForLoggedUserOnly(false) is called.
	 */
	private boolean isForLoggedUserOnly = true;
	/**
	 * Kept sorted and unique by TreeSet, so adding the same owner id twice stores it once.
	 */
	private Set ownersIdSet = new TreeSet();
	private Long schemaId = null;
	
	/**
	 * Add simple condition which will be considered as advanced condition on
	 * some child element. schemaElementId property of <code>searchCondition</code> 
	 * must be set.  
	 * @param searchCondition condition to add as advanced
	 */
	public void addAdvancedCondition(SimpleSearchCondition searchCondition) {
		// Checked before adding so every stored advanced condition is tied to a schema element; an
		// advanced condition read from XML without schemaElementId fails here with
		// IllegalArgumentException.
		if (searchCondition.getSchemaElementId() == null) {
			throw new IllegalArgumentException(
				"schemaElementId can't be null for advanced condition");
		}
		advancedConditionList.add(searchCondition);
	}
	
	public void addOwnerId(Long ownerId) {
		ownersIdSet.add(ownerId);
	}

	/**
	 * Iterator over advanced SimpleSearchCondition-s
	 * @return Iterator over advanced SimpleSearchCondition-s
	 */
	public Iterator getAdvancedConditions() {
		return advancedConditionList.iterator();
	}

	/**
	 * Return set of users who are owners of searching items.
	 * @return set (<code>Set</code>) of users (<code>Long</code>)  
	 */
	public Set getOwnersId() {
		return ownersIdSet;
	}

	/**
	 * Return the schema id for which we should search
	 * @return the schema id
	 */
	public Long getSchemaId() {
		return schemaId;
	}

	/**
	 * Return true if it has advanced conditions
	 * @return true if it has advanced conditions
	 */
	public boolean hasAdvancedConditions() {
		return (!advancedConditionList.isEmpty());
	}

	/**
	 * Return whether there defined owners
	 * @return whether there defined owners
	 */
	public boolean isDefinedOwners() {
		if (ownersIdSet.size() > 0) return true;
		return false;
	}
	
	/**
	 * Return whether the search will be performed on schemas
	 * which are owned by logged on user only.
	 * @return the isForLoggedUserOnly
	 */
	public boolean isForLoggedUserOnly() {
		return isForLoggedUserOnly;
	}

	/**
	 * Setting it to true clears the owners set.
	 * @param isForLoggedUserOnly the isForLoggedUserOnly to set
	 */
	public void setForLoggedUserOnly(boolean isForLoggedUserOnly) {
		this.isForLoggedUserOnly = isForLoggedUserOnly;
		// Only true clears the owners; setting false keeps any owner ids already added, and
		// addOwnerId does not look at this flag.
		if (isForLoggedUserOnly) {
			ownersIdSet.clear();
		}
	}

	/**
	 * Sets the schema id for which we should search
	 * @param schemaId the schema id to set
	 */
	public void setSchemaId(Long schemaId) {
		this.schemaId = schemaId;
	}
	
	public String toString() {
		ToStringBuilder toStringBuilder = new ToStringBuilder(this);
		toStringBuilder = toStringBuilder.append(super.toString())
			.append("\nisForLoggedUserOnly", isForLoggedUserOnly);
		// Owners and advanced conditions are each numbered from 1 in iteration order; for example,
		// two owners give the field names "\nowner #1" and "\nowner #2".
		int count = 1;
		for (Iterator iter = getOwnersId().iterator(); iter.hasNext(); ) {
			String number = "\nowner #" + count; 
			toStringBuilder = toStringBuilder.append(number, iter.next());
			count++;
		}
		// Reset so the advanced conditions start again at #1 after the owners.
		count = 1;
		for (Iterator iter = getAdvancedConditions(); iter.hasNext(); ) {
			String number = "\nadvanced #" + count; 
			toStringBuilder = toStringBuilder.append(number, iter.next());
			count++;
		}
		return toStringBuilder.toString();
	}
	
}
