package com.landarel.server.services;

import com.landarel.entity.Document;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.exception.ServerException;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.document.DocumentHelper;
import com.landarel.server.services.schema.SchemaWorker;
import com.landarel.server.util.ImportSchema;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * The SchemaService incapsulatates logic for
 * operation with schemas on server side
 * Other parts of the application communicate with server side to
 * work with schemas by using this class.
 */
public class SchemaService {

    private static Logger logger
            = Logger.getLogger(SchemaService.class.getName()); // logger

    /**
     *
     * @param  schemaURI
     * @return Document[]
     * @throws ServerException
     * @throws HibernateException
     */
    public Document[] checkAndDeleteSchema(String schemaURI)
            throws ServerException, HibernateException {

        logger.debug("Checking schema with URI = " + schemaURI);

        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();

            SchemaWorker  schemaWorker = new SchemaWorker(schemaURI,ses);
            Document[] documents  = schemaWorker.checkSchema(ses);

            //All documents uses schema, schema can't deleted
            if (documents == null) {
                //No documents use schema - schema can deleted
                tx = ses.beginTransaction();

                ses.delete("from Schema as schema where schema.uri = ?", schemaURI, Hibernate.STRING);

                tx.commit();
            }
            return documents;
        } finally {
            if (tx != null) {
                try {
                    tx.rollback();
                } catch (HibernateException e) {
                    logger.error("rollback error", e);
                }
            }
            Sessions.closeSession(ses);
        }
    }


    /**
     * returns schema attribute objects by id
     *
     * @param  id Long
     * @return SchemaAttribute
     * @throws HibernateException
     */
    public SchemaAttribute getAttribute(Long id) throws HibernateException {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from SchemaAttribute as attr " +
                            "where attr.id = ?", id, Hibernate.LONG);
            if (list.size() == 0) {
                // attribute was not found
                return null;
            }

            SchemaAttribute attr = (SchemaAttribute) list.get(0);
            return attr;
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get schema attribute for schema element
     *
     * @param  elementId Long
     * @return SchemaAttribute[]
     * @throws HibernateException
     */
    public SchemaAttribute[] getAttributesForSchemaElement(Long elementId) throws HibernateException {
        Session ses = null;
        try {
            // get schema element from database
            ses = Sessions.openSession();

            List list = ses.find(
                    "from SchemaElement as schemaElement " +
                            "where schemaElement.id = ?", elementId, Hibernate.LONG);

            if (list.size() == 0) {
                // element was not found
                return new SchemaAttribute[0];
            }

            SchemaElement schemaElement = (SchemaElement) list.get(0);

            // get schemaElement attributes
            Set set = schemaElement.getAttributes();
            return (SchemaAttribute[]) set.toArray(new SchemaAttribute[set.size()]);
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * returns possible attribute objects by id
     * <p>
     *
     * @param  id Long
     * @return PossibleAttributeValue
     * @throws HibernateException
     */
    public PossibleAttributeValue getPossibleAttributeValue(Long id) throws HibernateException {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from PossibleAttributeValue as posValue " +
                            "where posValue.id = ?", id, Hibernate.LONG);
            if (list.size() == 0) {
                // attribute was not found
                return null;
            }

            PossibleAttributeValue posValue = (PossibleAttributeValue) list.get(0);
            return posValue;
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get possible attribute values for given attribute
     *
     * @param  attributeId Long
     * @return PossibleAttributeValue[]
     * @throws HibernateException
     */
    public PossibleAttributeValue[] getPossibleAttributeValuesForAttribute(Long attributeId) throws HibernateException {
        Session ses = null;
        try {
            //get schema attribute from database
            ses = Sessions.openSession();

            List list = ses.find(
                    "from SchemaAttribute as attribute " +
                            "where attribute.id = ?", attributeId, Hibernate.LONG);

            if (list.size() == 0) {
                // attribute was not found
                return new PossibleAttributeValue[0];
            }

            SchemaAttribute attribute = (SchemaAttribute) list.get(0);

            //get attribute
            Set set = attribute.getPossibleAttributeValues();
            return (PossibleAttributeValue[]) set.toArray(new PossibleAttributeValue[set.size()]);
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * return schema in XML format
     *
     * @param  schemaURI String
     * @return String
     */
    public String getSchema(String schemaURI) {
        Session ses = null;
        Element jdomRoot;
        try {
            ses = Sessions.openSession();


            Namespace ns = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");
            jdomRoot = new Element("schema", ns);

            //Set default form values !!!!
            jdomRoot.setAttribute("elementFormDefault", "qualified");
            jdomRoot.setAttribute("attributeFormDefault", "unqualified");

            SchemaWorker schemaWorker = new SchemaWorker(schemaURI,ns,ses);
            SchemaElement elements[] = schemaWorker.getSchemaElements(ses);

            for (int i = 0; elements != null && i < elements.length; i++) {
                if (elements[i].getCanBeRoot()) {
                    schemaWorker.buildJDOMSchemaRecursion(jdomRoot, elements[i], ses);
                    if (elements[i].getCodeName().equals("AAA")) {
                        logger.debug("\n\ngetSchema: element with name = AAA-" + elements[i].getId());
                    }
                }
            }
        }
        catch (HibernateException e) {
            logger.error("getSchema.hib nested", e);
            return null;
        }
        catch (NullPointerException e) {
            logger.error("getSchema.npe", e);
            return null;
        }
        catch (ServerException se) {
            logger.error("getSchema.rec", se);
            return null;
        }
        finally {
            Sessions.closeSession(ses);

        }
        return DocumentHelper.outputXML(new org.jdom.Document(jdomRoot));
    }


    /**
     * returns schema element objects by id
     * <p>
     *
     * @param  id Long
     * @return SchemaElement
     * @throws HibernateException
     */
    public SchemaElement getSchemaElement(Long id) throws HibernateException {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from SchemaElement as schemaElement " +
                            "where schemaElement.id = ?", id, Hibernate.LONG);
            if (list.size() == 0) {
                // element was not found
                return null;
            }

            SchemaElement schemaElement = (SchemaElement) list.get(0);
            return schemaElement;
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get schema children for given schema element
     *
     * @param  elementId Long
     * @return SchemaElementRelation[]
     * @throws HibernateException
     */
    public SchemaElementRelation[] getSchemaElementChildren(Long elementId) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();

            List list = ses.find(
                    "from SchemaElement as schemaElement " +
                            "where schemaElement.id = ?", elementId, Hibernate.LONG);

            if (list.size() == 0) {
                // element was not found
                return new SchemaElementRelation[0];
            }

            SchemaElement schemaElement = (SchemaElement) list.get(0);

            // get schemaElementRelations
            Set set = schemaElement.getChildren();
            return (SchemaElementRelation[]) set.toArray(new SchemaElementRelation[set.size()]);
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get all schema elements for given schema
     *
     * @param  schemaURI String
     * @return SchemaElement[]
     * @throws HibernateException
     */
    public SchemaElement[] getSchemaElements(String schemaURI) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();

            List list = ses.find(
                    "from Schema as schema " +
                            "where schema.uri = ?", schemaURI, Hibernate.STRING);

            if (list.size() == 0) {
                // schema was not found
                return new SchemaElement[0];
            }

            Schema schema = (Schema) list.get(0);

            // get schemaElements
            Set set = schema.getElements();
            return (SchemaElement[]) set.toArray(new SchemaElement[set.size()]);
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get the schema id with given uri
     *
     * @param  uri String
     * @return Long
     * @throws HibernateException
     */
    public Long getSchemaId(String uri) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from Schema as schema " +
                            "where schema.uri = ?", uri, Hibernate.STRING);

            if (list.size() == 0) {
                // schema was not found
                return null;
            }

            return ((Schema) list.get(0)).getId();
        }
        finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * get all schemas currently in db
     *
     * @return Schema[]
     * @throws HibernateException
     */
    public Schema[] getSchemas() throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();

            List list = ses.find("from Schema as schema " +
                    "order by schema.uri");

            list.iterator();
            return (Schema[]) list.toArray(new Schema[list.size()]);

        }

        finally {
            Sessions.closeSession(ses);

        }
    }


    /**
     * store schema to database
     *
     * @param  uri            String
     * @param  targetPrefix   String
     * @param  name           String
     * @param  description    String
     * @param  schemaXML      String
     * @param  fileDirForText String
     * @return Schema
     * @throws HibernateException
     */
    private Schema saveNewSchema(String uri,
                                 String targetPrefix,
                                 String name,
                                 String description,
                                 String schemaXML,
                                 String fileDirForText)
            throws HibernateException {

        logger.debug("saveXMLSchema: add brend new schema with URL = " + uri);
        ImportSchema importSchema = new ImportSchema();
        importSchema.init();
        Schema sch = importSchema.createSchemaFromXML(uri,
                targetPrefix,
                name,
                description,
                schemaXML,
                fileDirForText);
        importSchema.finish();
        return sch;
    }


    /**
     * store schema to database
     *
     * @param  uri            String
     * @param  targetPrefix   String
     * @param  name           String
     * @param  description    String
     * @param  schemaXML      String
     * @param  fileDirForText String
     * @return Schema
     * @throws HibernateException
     */
    public Schema saveXMLSchema(String uri, String targetPrefix,
                                String name, String description, String schemaXML,
                                String fileDirForText)
            throws ServerException, HibernateException {

        try {
            if (getSchemaId(uri) == null) {
                return saveNewSchema(uri, targetPrefix, name, description, schemaXML, fileDirForText);
            }
            else {
                return updateSchema(uri, targetPrefix, name, description, schemaXML, fileDirForText);
            }
        }
        catch (ServerException se) {
            // a refused update (SchemaBlockedException) goes back to the caller
            throw se;
        }
        catch (IOException ioe) {
            logger.error("readding err: ", ioe);
        }
        catch (JDOMException jde) {
            logger.error("building tree err: ", jde);
        }
        catch (Exception e) {
            logger.error("parse err: ", e);
        }
        return null;
    }

    /**
     * Updates an existing schema. The new schema XML is first imported as a
     * temporary schema (URI, prefix, name and description suffixed with
     * <code>tmp</code>), then merged into the existing schema and the
     * temporary schema is deleted.
     * 
     * @param uri The URI of the schema
     * @param targetPrefix The prefix of the schema
     * @param name The name of the schema
     * @param description The description of the schema
     * @param schemaXML The schema XML content
     * @param fileDirForText passed on to the schema import
     * @return The Schema object just saved, or null if the temporary schema was not found
     */
    private Schema updateSchema(String uri, String targetPrefix,
                                String name, String description, String schemaXML,
                                String fileDirForText) throws Exception {
        
        Session ses=null;  
        Transaction tx=null;     
        try {
            ses = Sessions.openSession();
                                   
            logger.debug("saveXMLSchema: try to modify schema with URL = " + uri);
            
            // remove a temporary schema left over from an earlier update
            List lst = ses.find(
                    "from Schema as schema where schema.uri = ?", 
                    ""+uri+"tmp", Hibernate.STRING);
            if(lst.size()>0) {
                               
                ses.delete("from Schema as schema where schema.uri = ?",""+uri+"tmp", Hibernate.STRING);               
                ses.flush();
            }
            ses.close();
            
            ImportSchema importSchema = new ImportSchema();
            importSchema.init();
    
            Schema ns = null;
            Schema sch = importSchema.createSchemaFromXML(""+uri+"tmp", 
                                                          ""+targetPrefix+"tmp", 
                                                          ""+name+"tmp", 
                                                          ""+description+"tmp", 
                                                          schemaXML, 
                                                          fileDirForText);
            importSchema.finish();
            ses = Sessions.openSession();
            
            List list = ses.find(
                    "from Schema as schema where schema.uri = ?", 
                    ""+uri+"tmp", Hibernate.STRING);
            if(list.size()>0) {
                sch = (Schema)list.get(0);               
                tx = ses.beginTransaction();
                SchemaWorker schemaW = new SchemaWorker(uri, ses);
                ns = schemaW.saveSchema(sch, ses);
                ses.delete("from Schema as schema where schema.uri = ?", 
                           uri+"tmp", Hibernate.STRING);
                tx.commit();
                return ns;
            }
            else
                logger.error("db err: tmp schema was not found!");
        }
        finally {
            if(tx != null)
                try {
                    tx.rollback();
                }
                catch(HibernateException herr) {
                    logger.error("rollback error", herr);
                }
        Sessions.closeSession(ses);
        }
        return null;
    }
}
