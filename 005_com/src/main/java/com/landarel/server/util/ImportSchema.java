/*
 * Creates Schema entities in the database and fills them through ServerSchemaParser, all inside
 * one Hibernate session. Call init first to open the shared session, then one of the create
 * methods, and finish to close it. Both create methods save the new Schema and flush before
 * parsing, so the parser receives a persisted entity. After parsing they update and commit in one
 * transaction. Failures are logged instead of thrown.
 */
package com.landarel.server.util;

import com.landarel.entity.Schema;
import com.landarel.server.db.Sessions;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

/**
 * A class that imports xml and tdx schema ino database
 *
 */
public class ImportSchema {
    private static Logger logger = Logger.getLogger(ImportSchema.class);//a log object

    /**
     * Shared by both create methods; it stays null until init runs and is reset to null by finish.
     */
    private Session ses;//session with database

    /**an initialization*/
    public void init() throws HibernateException {
        ses = Sessions.openSession();
    }
    
    /**finalization*/
    public void finish() throws HibernateException {
        // The null check makes finish safe to call twice or without a prior init.
        if (ses != null) {
            ses.close();
            ses = null;
        }
    }

    /**creating a new schema*/
    public void createSchema(String uri, String prefix, String name, String description, String schemaFileName, String tagDescriptionFileName) {
      // Echoes every argument to standard output before any database work.
      System.out.println(uri);
      System.out.println(prefix);
      System.out.println(name);
      System.out.println(description);
      System.out.println(schemaFileName);
      System.out.println(tagDescriptionFileName);
    		
      Transaction tx = null;
      try {
            tx = ses.beginTransaction();
            Schema schema = new Schema();
            schema.setUri(uri);
            schema.setPrefix(prefix);
            schema.setName(name);
            // The description is stored exactly as passed.
            schema.setDescription(description);//without replase _ by space
            ses.save(schema);
            // The flush writes the schema row before the parser gets the entity and the session.
            ses.flush();
            ServerSchemaParser schemaParser = new ServerSchemaParser(schemaFileName, tagDescriptionFileName, schema, ses);
            // Reads the schema from the files named by schemaFileName and tagDescriptionFileName.
            schemaParser.parseSchemaFile();
            ses.update(schema);
            ses.flush();
            tx.commit();
      } catch (Exception e) {
            // Any exception, including one from the parser, is only logged, so the caller cannot
            // tell whether creation succeeded.
            logger.error("Creating schema", e);
      } finally {
	            // A rollback is attempted whenever a transaction was begun, and a failure of that
	            // rollback is logged as well.
	            if (tx != null) {
	                try {
	                    tx.rollback();
	                } catch (HibernateException e) {
	                    logger.error("Creating schema", e);
	                }
	            }
	        }
    }
    
     /**creating a new schema*/
    public Schema createSchemaFromXML(String uri, String prefix, String name, String description, String schemaFileName, String tagDescriptionFileName) {
      Transaction tx = null;
      try {
            tx = ses.beginTransaction();
            Schema schema = new Schema();
            schema.setUri(uri);
            schema.setPrefix(prefix);
            schema.setName(name);
            schema.setDescription(description);
            ses.save(schema);
            ses.flush();
            if (uri.indexOf("tmp") > 0){
		uri = uri.substring(0, uri.length());
		prefix = prefix.substring(0, prefix.length());
		name = name.substring(0, name.length());
		description = description.substring(0, description.length());
            }  
            ServerSchemaParser schemaParser = new ServerSchemaParser(schemaFileName, tagDescriptionFileName, schema, ses);
            // The entities this parse creates are flushed before the schema is updated and the
            // transaction committed.
            schemaParser.parseSchemaString();
            ses.flush();
            ses.update(schema);
            tx.commit();
            return schema;
      } catch (Exception e) {
            logger.error("Creating schema", e);
            return null;
      } finally {
            if (tx != null) {
                try {
                    tx.rollback();
                } catch (HibernateException e) {
                    logger.error("Creating schema", e);
                }
            }
        }
    }

}
