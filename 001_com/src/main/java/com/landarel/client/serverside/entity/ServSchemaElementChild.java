/*
 * Copies a SchemaElementRelation, meaning both ids, the occurrence bounds and both linked
 * elements, into a subclass whose parent and child getters have no lazy loading. When the copied
 * element is null, these getters throw UnsupportedOperationException instead of returning null.
 * Callers must therefore build it from a relation whose parent and child are already set.
 */
package com.landarel.client.serverside.entity;

import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;

/**
 * Server representation of SchemaElementRelation
 */
public class ServSchemaElementChild extends SchemaElementRelation {

	public ServSchemaElementChild(SchemaElementRelation schemaElementChild) {
		setParentId(schemaElementChild.getParentId());
		setChildId(schemaElementChild.getChildId());
		setOccurMax(schemaElementChild.getOccurMax());
		setOccurMin(schemaElementChild.getOccurMin());
		setParent(schemaElementChild.getParent());
		setChild(schemaElementChild.getChild());
	}

	@Override
	public SchemaElement getChild() {
		if (super.getChild() == null) {
			throw new UnsupportedOperationException("not implemented");
		}
		return super.getChild();

	}

	@Override
	public SchemaElement getParent() {
		if (super.getParent() == null) {
			throw new UnsupportedOperationException("not implemented");
		}
		return super.getParent();
	}

}
