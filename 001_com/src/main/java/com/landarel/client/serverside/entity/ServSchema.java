/*
 * Wraps a Schema so that its element set, when the source had none, is loaded from SchemaService
 * on the first call to getElements and then held in the inherited field. Service failures are
 * rethrown unchecked as ServerSideRuntimeException.
 */
package com.landarel.client.serverside.entity;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.ServerSideRuntimeException;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.entity.Schema;

import java.util.Set;

public class ServSchema extends Schema {

	private SchemaService schemaService = null;

	public ServSchema(Schema schema){
		setId(schema.getId());
		setUri(schema.getUri());
		setPrefix(schema.getPrefix());
		setName(schema.getName());
		setDescription(schema.getDescription());
		setElements(schema.getElements());
	}

	@Override
	public Set getElements() {
		if (elements == null) {
			try {
				// Passes this object, which carries the copied id, rather than the id alone.
				elements = getService().getElementsOfSchema(this);
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}
		}
		return elements;
	}
	
	private SchemaService getService(){
		if (schemaService == null) schemaService = SchemaService.getInstance();
		return schemaService;
	}
}
