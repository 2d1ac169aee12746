/*
 * Fetches schema metadata from the server for the current session and keeps client-side wrappers
 * of it in id-keyed caches held by one lazily created instance. All schemas are loaded at once, on
 * the first schema lookup, into two maps filled together, one keyed by id and one by URI.
 * Elements, attributes and possible values are wrapped and cached one by one as they are
 * requested, and a new wrapper is linked to the parent object it was loaded through. Child
 * relations are not cached and resolve their child through the parent's schema. Nothing in this
 * class removes cache entries, so a wrapper stored once is returned for its id on every later
 * request.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.entity.ServAttribute;
import com.landarel.client.serverside.entity.ServPossibleAttributeValue;
import com.landarel.client.serverside.entity.ServSchema;
import com.landarel.client.serverside.entity.ServSchemaElement;
import com.landarel.client.serverside.entity.ServSchemaElementChild;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.exception.ServerException;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Сервис для работы со схемами, полученными с сервера.
 */
public class SchemaService {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * caches.
     */
    private static SchemaService instance = null;

    public static SchemaService getInstance() {
        if (instance == null) {
            instance = new SchemaService();
        }
        return instance;
    }

    /**
     * Загружает схемы с сервера.
     * @return массив схем
     * @throws ServerSideException на ошибку соединения
     */
    public static Schema[] getServerSchemas() throws ServerSideException {
        try {
            // Goes to the server on every call and neither reads nor fills the schema maps that
            // getSchemas and getSchema use.
            return ServerKeeper.getServerSide().getSchemas(Session.getUID());
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadSchemas", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemas");
        }
    }

	//  keys are Longs
    private HashMap servAttributesById  = new HashMap();  // key Long (attributesId)
    /**
     * Wrapped possible attribute values keyed by their Long id, filled only by
     * getPossibleAttributeValuesForAttribute.
     */
    private HashMap servPossibleAttrValuesById = new HashMap(); // key Long (PossibleAttributeValueId)
    /**
     * Wrapped schema elements keyed by their Long id, filled by getElementsOfSchema and
     * getSchemaElement.
     */
    private HashMap servSchemaElementsById        = new HashMap(); // key Long (elementId)

	// keys are Longs
	private HashMap servSchemasMapById = null;

	// keys are Strings (URIs)
	private HashMap servSchemasMapByURI = null;

    /**
     * Private, so getInstance is the only way to obtain the shared instance.
     */
    private SchemaService(){
	}

    /**
     * Returns the cached wrapper for the id, or loads the attribute from the server, wraps it and
     * caches it under the wrapper's id. Unlike getAttributesForSchemaElement, it does not attach a
     * schema element to a newly loaded attribute.
     */
    public SchemaAttribute getAttribute(Long id) throws ServerSideException{
        if(id==null)throw new IllegalArgumentException("id == null");

        try{
            ServAttribute servAttribute = (ServAttribute)servAttributesById.get(id);
            if(servAttribute==null){
                SchemaAttribute incomeAttr = ServerKeeper.getServerSide().getAttribute(id,Session.getUID());
                servAttribute = new ServAttribute(incomeAttr);
                servAttributesById.put(servAttribute.getId(),servAttribute);
            }
            return servAttribute;
        } catch (UnmarshalException e) {
            // UnmarshalException is a subclass of RemoteException, so this clause must come before
            // the RemoteException one. After a timeout the message is shown and the exception is
            // still thrown.
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadSchemaAttribute",ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemaAttribute");
        }
    }

    /**
     * Always asks the server for the element's attribute list, but reuses the cached wrapper for
     * any id already known. Only wrappers created here get this element as their owner, so an
     * attribute cached earlier keeps whatever element it had.
     */
    public Set getAttributesForSchemaElement(SchemaElement schemaElement) throws ServerSideException{
        try{
            SchemaAttribute[] attrsArray =  ServerKeeper.getServerSide().getAttributesForSchemaElement(schemaElement.getId(), Session.getUID());
            Set attributes = new HashSet(attrsArray.length);
            for (int i = 0; i < attrsArray.length; i++){
                ServAttribute servAttribute = (ServAttribute)this.servAttributesById.get(attrsArray[i].getId());
                if(servAttribute==null){
                    servAttribute = new ServAttribute(attrsArray[i]);
                    servAttribute.setSchemaElement(schemaElement);
                    servAttributesById.put(servAttribute.getId(),servAttribute);
                }
                attributes.add(servAttribute);
            }
            return attributes;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            // The element's code name is passed as the argument for the message text.
            throw ServerSideException.create("error.cannotLoadSchemaElementAttrs",new String[]{schemaElement.getCodeName()},ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemaElementAttrs",new String[]{schemaElement.getCodeName()});
        }
    }

    /**
     * Each call fetches the schema's element list again. Elements already cached, for instance by
     * getSchemaElement, are returned as they are and are not re-linked to the schema passed in.
     */
    public Set getElementsOfSchema(Schema schema) throws ServerSideException{
        try{
            SchemaElement[] schemaElementsArray =  ServerKeeper.getServerSide().getSchemaElements(schema.getUri(), Session.getUID());
            Set elements = new HashSet();
            for (int i = 0; i < schemaElementsArray.length; i++){
                ServSchemaElement servSchemaElement = (ServSchemaElement)this.servSchemaElementsById.get(schemaElementsArray[i].getId());
                if(servSchemaElement==null){
                    servSchemaElement = new ServSchemaElement(schemaElementsArray[i]);
                    servSchemaElement.setSchema(schema);
                    servSchemaElementsById.put(servSchemaElement.getId(),servSchemaElement);
                }
                elements.add(servSchemaElement);
            }
            return elements;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadSchemaElements",new String[]{schema.getName()},ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemaElements",new String[]{schema.getName()});
        }
    }

    /**
     * Same pattern for possible values: they are fetched on every call, and each is wrapped and
     * linked to the given attribute only when its id is first seen.
     */
    public Set getPossibleAttributeValuesForAttribute(SchemaAttribute attribute) throws ServerSideException{
        try{
            PossibleAttributeValue[] posValsArray =  ServerKeeper.getServerSide().getPossibleAttributeValuesForAttribute(attribute.getId(), Session.getUID());
            Set possibleAttributeValues = new HashSet(posValsArray.length);
            for (int i = 0; i < posValsArray.length; i++){
                ServPossibleAttributeValue servPosValue = (ServPossibleAttributeValue)this.servPossibleAttrValuesById.get(posValsArray[i].getId());
                if(servPosValue==null){
                    servPosValue = new ServPossibleAttributeValue(posValsArray[i]);
                    servPosValue.setAttribute(attribute);
                    servPossibleAttrValuesById.put(servPosValue.getId(),servPosValue);
                }
                possibleAttributeValues.add(servPosValue);
            }
            return possibleAttributeValues;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadPossibleValues",new String[]{attribute.getCodeName()},ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadPossibleValues",new String[]{attribute.getCodeName()});
        }
    }

    /**
     * Triggers the one-time schema load on first use; an id that no loaded schema has gives null.
     */
    public Schema getSchema(Long id) throws ServerSideException{
        if(servSchemasMapById==null){
            initSchemasMap();
        }
        return (ServSchema)servSchemasMapById.get(id);

    }

    /**
     * Same lazy load as getSchema(Long), keyed by URI instead; an unknown URI gives null.
     */
    public Schema getSchema(String uri) throws ServerSideException{
		if(servSchemasMapByURI==null){
           initSchemasMap();
      	}
        return (ServSchema)servSchemasMapByURI.get(uri);
    }

	public SchemaElement getSchemaElement(Long id) throws ServerSideException{
        if(id==null)throw new IllegalArgumentException("id == null");
        try{
            ServSchemaElement servSchemaElement = (ServSchemaElement)servSchemaElementsById.get(id);
            if(servSchemaElement==null){
                SchemaElement incomingSchemaElement = ServerKeeper.getServerSide().getSchemaElement(id,Session.getUID());
                servSchemaElement = new ServSchemaElement(incomingSchemaElement);
                // On a cache miss the schema is looked up by the element's schema id, and that
                // lookup may itself trigger the one-time schema load. An unknown schema id leaves
                // the cached element with a null schema.
                Schema schema = getSchema(incomingSchemaElement.getSchemaId());
                servSchemaElement.setSchema(schema);
                servSchemaElementsById.put(servSchemaElement.getId(),servSchemaElement);
            }
            return servSchemaElement;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadSchemaElement",ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemaElement");
        }
	}

    /**
     * Not cached: each call asks the server and builds new child wrappers. Each one is linked to
     * the given parent, and its child element is resolved through the parent's schema, so the
     * child is found only among that schema's elements.
     */
    public Set getSchemaElementChildrenForParent(SchemaElement schemaElement) throws ServerSideException{
        try{
            SchemaElementRelation[] childrenArray =  ServerKeeper.getServerSide().getSchemaElementChildrenForParent(schemaElement.getId(), Session.getUID());
            Set children = new HashSet(childrenArray.length);
            for (int i = 0; i < childrenArray.length; i++){
                ServSchemaElementChild servSchemaElementChild = new ServSchemaElementChild(childrenArray[i]);
                servSchemaElementChild.setParent(schemaElement);
                SchemaElement childElement = schemaElement.getSchema().getElementById(servSchemaElementChild.getChildId());
                servSchemaElementChild.setChild(childElement);
                children.add(servSchemaElementChild);
            }
            return children;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotLoadSchemaElementChildren",new String[]{schemaElement.getCodeName()},ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotLoadSchemaElementChildren",new String[]{schemaElement.getCodeName()});
        }
    }

    /**
     * Copies the URI map's values into an array, so the order follows HashMap iteration and is not
     * defined. A schema displaced from the URI map by a duplicate URI is missing from the result.
     */
    public Schema[] getSchemas() throws ServerSideException{
        if(servSchemasMapByURI==null){
            initSchemasMap();
        }
        Object[] objs = servSchemasMapByURI.values().toArray();
        ServSchema[] sss = new ServSchema[objs.length];
        for (int i = 0; i < sss.length; i++) {
            sss[i] = (ServSchema)objs[i];
        }
        return sss;
    }

    /**
     * Loads all schemas in one remote call. The maps are created only after that call returns, so
     * a failed call leaves both null and the next lookup tries again. Both maps are set together,
     * which is why callers may test either one.
     */
    private void initSchemasMap() throws ServerSideException {
        if(servSchemasMapByURI==null){
            try{
                Schema[] servSchemas = ServerKeeper.getServerSide().getSchemas(Session.getUID());
                servSchemasMapByURI = new HashMap();
                servSchemasMapById = new HashMap();
                for (int i =0; i < servSchemas.length; i++){
                    ServSchema servSchema = new ServSchema(servSchemas[i]);
                    // put replaces an earlier entry with the same key. For example, schemas with
                    // ids 1 and 2 that share one URI leave only schema 2 in the URI map, while
                    // both stay in the id map.
                    servSchemasMapByURI.put(servSchema.getUri(),servSchema);
                    servSchemasMapById.put(servSchema.getId(),servSchema);
                }
            } catch (ServerException ex) {
                throw ServerSideException.create("error.cannotLoadSchemas",ex);
            } catch (RemoteException e) {
                throw ServerSideException.create("error.cannotLoadSchemas");
            }
        }
    }
}
