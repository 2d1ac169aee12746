/*
 * Wraps a SchemaAttribute in a subclass whose getters fetch missing related data on demand from
 * the SchemaService singleton. The constructor copies every field and related object from the
 * given attribute. Possible values and the owning schema element are loaded only while still null,
 * and then kept. Missing attribute values raise UnsupportedOperationException. Checked
 * ServerSideException is rethrown as ServerSideRuntimeException because the overriding getters
 * declare no checked exception.
 */
package com.landarel.client.serverside.entity;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.ServerSideRuntimeException;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;

import java.util.Set;

/**
 * Server representation of SchemaAttribute
 */
public class ServAttribute extends SchemaAttribute {

	public ServAttribute(SchemaAttribute attr) {
		setId(attr.getId());
		setSchemaElementId(attr.getSchemaElementId());
		setCodeName(attr.getCodeName());
		setDisplayName(attr.getDisplayName());
		setDescription(attr.getDescription());
		setIsMandatory(attr.getIsMandatory());
		setType(attr.getType());
		setOrder(attr.getOrder());

		// Related objects are copied as they are, so a null here is what lets the getters below
		// load them later.
		setSchemaElement(attr.getSchemaElement());
		setPossibleAttributeValues(attr.getPossibleAttributeValues());
		setAttributeValues(attr.getAttributeValues());
	}

	@Override
	public Set getAttributeValues() {
		if (super.getAttributeValues() == null) {
			throw new UnsupportedOperationException("not implemented");
		}
		return super.getAttributeValues();
	}

	@Override
	public Set getPossibleAttributeValues() {
		if (possibleAttributeValues == null) {
			try {
				// A null answer from the service leaves the field null, so the next call asks the
				// service again.
				possibleAttributeValues = getService().getPossibleAttributeValuesForAttribute(this);
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}
		}
	return possibleAttributeValues;					
	}

	@Override
	public SchemaElement getSchemaElement() {
		if (super.getSchemaElement() == null) {
			try {
				// The element is looked up by the stored schema element id, because the object
				// reference is null at this point.
				super.setSchemaElement(getService().getSchemaElement(getSchemaElementId()));
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}
		}
		return super.getSchemaElement();
	}

	private SchemaService getService() {
		return SchemaService.getInstance();
	}
}
