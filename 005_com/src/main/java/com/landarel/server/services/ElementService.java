/*
 * Reads the elements that belong to one document through a short-lived Hibernate session. It opens
 * a transaction only to roll it back, and closes the session in a finally block.
 */
package com.landarel.server.services;

import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.LoggerIpad;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Elements attached to documents
 */
public class ElementService {
    private static LoggerIpad logger = 
        new LoggerIpad(AbstractEntityService.class.getName());
    
    public Element[] getDocumentElements(Document doc) 
    throws HibernateException 
    {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            // doc must not be null, and its id is placed directly into the HQL text.
            String findQuery = "FROM Element where documentId = " + doc.getId();
            List result = ses.find(findQuery);
            Element[] elements = (Element[]) result.toArray(new Element[result.size()]);
            return elements;
        } catch (HibernateException e) {
            throw e;
        } finally {
            // Nothing is written, so the transaction is rolled back rather than committed; this
            // also runs when the query threw.
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }
    
    /**
     * Rolls back a non-null transaction and logs a rollback failure instead of rethrowing it, so
     * the caller's finally block still closes the session and any original exception is not
     * replaced.
     */
    protected static void rollback(Transaction tr) {
        if (tr != null) {
            try {
                tr.rollback();
            } catch (HibernateException e) {
                logger.error("rollback error", e);
            }
        }
    }
}
