/*
 * Wraps a PossibleAttributeValue so that its owning attribute, when not copied in, is fetched from
 * SchemaService by attribute id on first access and kept on the object. The constructor copies all
 * fields and related objects. Service failures surface as ServerSideRuntimeException because the
 * getter declares no checked exception.
 */
package com.landarel.client.serverside.entity;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.ServerSideRuntimeException;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.SchemaAttribute;

/**
 * Server representation of PossibleAttributeValue
 */
public class ServPossibleAttributeValue extends PossibleAttributeValue {

	private SchemaService schemaService = null;

	public ServPossibleAttributeValue(PossibleAttributeValue posValue) {
		setId(posValue.getId());
		setAttributeId(posValue.getAttributeId());
		setText(posValue.getText());
		setIsFree(posValue.getIsFree());
		setIsDefault(posValue.getIsDefault());
		setDescription(posValue.getDescription());
		setAttribute(posValue.getAttribute());
		setAttributeValues(posValue.getAttributeValues());
	}

	@Override
	public SchemaAttribute getAttribute() {
		if (super.getAttribute() == null) {
			try {
				super.setAttribute(getService().getAttribute(getAttributeId()));
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}
		}
		return super.getAttribute();
	}
	
	private SchemaService getService(){
		// The service singleton is looked up once per object and then reused.
		if (schemaService == null) schemaService = SchemaService.getInstance();
		return schemaService;
	}
}
