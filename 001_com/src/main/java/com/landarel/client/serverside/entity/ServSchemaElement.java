/*
 * Wraps a SchemaElement whose attributes, children and schema are fetched lazily from
 * SchemaService when the copied values are null. The constructor passes the plain properties to
 * the superclass and then copies the id and the three related values. Each getter keeps the first
 * non-null result on the object. Checked service errors become ServerSideRuntimeException since
 * the getters declare no checked exception.
 */
package com.landarel.client.serverside.entity;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.ServerSideRuntimeException;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaElement;

import java.util.Set;

public class ServSchemaElement extends SchemaElement {

	private SchemaService schemaService = null;

	public ServSchemaElement(SchemaElement schemaElement) {

		// The id is not among the superclass constructor arguments, so it is set separately just
		// after.
		super(schemaElement.getSchemaId(), schemaElement.getCodeName(),
				schemaElement.getDisplayName(), schemaElement.getCanBeRoot(),
				schemaElement.getDescription(), schemaElement.getType(),
				schemaElement.getViewType(), schemaElement.getStyle());
		setId(schemaElement.getId());
		setSchema(schemaElement.getSchema());
		setChildren(schemaElement.getChildren());
		setAttributes(schemaElement.getAttributes());
	}

	public Set getAttributes() {
		if (attributes == null) {
			try {
				attributes = getService().getAttributesForSchemaElement(this);
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}

		}
		return attributes;
	}

	public Set getChildren() {
		if (children == null) {
			try {
				// Children are asked for with this element as the parent.
				children = getService().getSchemaElementChildrenForParent(this);
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);

			}
		}
		return children;
	}

	
	public Schema getSchema() {
		if (super.getSchema() == null) {
			try {
				// The schema is looked up by the stored schema id, because the schema reference is
				// null here.
				super.setSchema(getService().getSchema(getSchemaId()));
			} catch (ServerSideException e) {
				throw new ServerSideRuntimeException(e);
			}
		}
		return super.getSchema();
	}

	private SchemaService getService() {
		if (schemaService == null) {
			schemaService = SchemaService.getInstance();
		}
		return schemaService;
	}

}
