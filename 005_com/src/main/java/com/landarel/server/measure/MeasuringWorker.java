/*
 * Times four document operations against the database, for a small and a large test file: saving
 * new XML, reading it back, saving it again unchanged, and saving it again after every text node
 * has been edited. The inherited constructor prepares the test user before start runs the two
 * measurements, and each measurement is followed by deleting the saved documents by name pattern.
 * Saves go straight through SaveDocumentWorker on a fresh session, not through the remote server.
 */
package com.landarel.server.measure;

import com.landarel.exception.ServerException;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.DocumentService;
import com.landarel.server.services.document.DocumentHelper;
import com.landarel.server.services.document.SaveDocumentWorker;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

public class MeasuringWorker extends MeasureWorkerBase {
    private static Logger logger = Logger.getLogger( "Measure" );

    public static void main( final String[] args ) throws Exception {
        MeasuringWorker measuringWorker = new MeasuringWorker();
        measuringWorker.start();

    }

    public MeasuringWorker() throws Exception {
        super();
    }

    /**
     * The pattern measure test save% matches only names built in measure, so documents from the
     * bulk loader, named measure test doc-..., are left in place.
     */
    private void clearDocs() throws HibernateException {
        // Delete all docs
        System.out.println( "delete docs..." );
        String docNameLike = "measure test save%";

        Session ses = Sessions.openSession();
        Transaction tx = ses.beginTransaction();

        int count = ses.delete( "from Document as doc where doc.name like ?",
            docNameLike, Hibernate.STRING );

        tx.commit();

        ses.close();
        System.out.println( "deleted count = " + count );

    }

    /**
     * Parses the XML with JDOM, edits it in place and writes it back out as a string; a malformed
     * input string throws JDOMException before anything is changed.
     */
    private String doChanges( final String openedXML )
    throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();

        Document jDoc = builder.build( new StringReader( openedXML ) );

        recursionDoChanges( jDoc.getRootElement() );

        String result = DocumentHelper.outputXML( jDoc );

        return result;
    }

    private String getXMLDoc( final com.landarel.entity.Document doc )
    throws Exception {
        return new DocumentService().getXMLDocument( doc, person );
    }

    /**
     * Runs iterationsCount rounds, each with a new Document object whose name includes the round
     * index, so every round saves a separate document. Averages are printed only after the last
     * round: with round times of 300 ms and 500 ms, avrSave is 800 / 2 / 1000 = 0.4 sec. The
     * summed delta comes from its own clock reading, so it can differ slightly from the figure
     * printDelta prints.
     */
    private void measure( final String fileName ) throws Exception {
        double avrSave = 0;
        double sumSave = 0;

        double avrOpen = 0;
        double sumOpen = 0;

        double avrUpdateNotModified = 0;
        double sumUpdateNotModified = 0;

        double avrUpdate = 0;
        double sumUpdate = 0;

        int iterationsCount = 2;
        for ( int i = 0; i < iterationsCount; i++ ) {
            // open file
            String xml = LoadTestDataWorker.getXML( fileName );

            com.landarel.entity.Document doc = new com.landarel.entity.Document();
            String docName = "measure test save doc-iteration-" + i + "-" + person.getLogin() + "-" + fileName;
            doc.setName( docName );

            // save
            System.out.println( "creating doc: " + docName );

            long start = System.currentTimeMillis();
            save( doc, xml );
            long delta = System.currentTimeMillis() - start;
            LoadTestDataWorker.printDelta( start, "save " );
            sumSave += delta;
            if ( i == iterationsCount - 1 ) {
                avrSave = (sumSave / (i + 1)) / 1000.;
                System.out.println( "****   avrSave = " + avrSave + " sec." );
            }

            // open
            System.out.println( "opening doc: " + docName );
            start = System.currentTimeMillis();
            String openedXML = getXMLDoc( doc );
            delta = System.currentTimeMillis() - start;
            LoadTestDataWorker.printDelta( start, "open " );
            sumOpen += delta;

            if ( i == iterationsCount - 1 ) {
                avrOpen = (sumOpen / (i + 1)) / 1000.;
                System.out.println( "****   avrOpen = " + avrOpen + " sec." );
            }

            // update without changes
            System.out.println( "update not modified doc: " + docName );
            start = System.currentTimeMillis();
            save( doc, openedXML );
            delta = System.currentTimeMillis() - start;
            LoadTestDataWorker.printDelta( start, "update not modified " );
            sumUpdateNotModified += delta;
            if ( i == iterationsCount - 1 ) {
                avrUpdateNotModified = (sumUpdateNotModified / (i + 1)) / 1000.;
                System.out.println( "****   avrUpdateNotModified = " + avrUpdateNotModified + " sec." );
            }

            // update with changes
            System.out.println( "update modified doc: " + docName );
            // The edits are made before the timer starts, so only the save of the modified
            // document is measured.
            String updatedXML = doChanges( openedXML );
            start = System.currentTimeMillis();
            save( doc, updatedXML );
            delta = System.currentTimeMillis() - start;
            LoadTestDataWorker.printDelta( start, "update modified " );

            sumUpdate += delta;
            if ( i == iterationsCount - 1 ) {
                avrUpdate = (sumUpdate / (i + 1)) / 1000.;
                System.out.println( "****   avrUpdate = " + avrUpdate + " sec." );
            }
        }
    }

    /**
     * Walks the whole element tree and appends ! to every text node, including whitespace between
     * tags, so the saved document differs at every text position. Only the text inside the nodes
     * changes; the content list itself is never added to or removed from while it is being
     * iterated.
     */
    private void recursionDoChanges( final Element element )  {
        Iterator iter = element.getContent().iterator();

        while ( iter.hasNext() ) {
            Object obj = iter.next();
            if ( obj instanceof Element ) {
                recursionDoChanges( (Element) obj );
            }

            if ( obj instanceof Text ) {
                Text text = (Text) obj;
                text.append( "!" );
            }
        }

    }

    /**
     * Sets the test user's id and home folder id on the document, saves it through
     * SaveDocumentWorker on its own session and copies the resulting id back onto doc, so later
     * saves in the same round pass a document that carries that id. Any failure is wrapped in
     * ServerException; the session is closed in finally, and a close error is only logged.
     */
    private void save( final com.landarel.entity.Document doc, final String xml )
    throws ServerException {
        doc.setUserId( person.getId() );
        doc.setParentDirId( person.getHomeDirId() );
        Session ses = null;
        try {
            ses = Sessions.openSession();
            Long id = SaveDocumentWorker.save( ses, doc, xml, true ).getDocument().getId();
			doc.setId( id );
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new ServerException(e);
        }
        catch (Exception e) {
            logger.error("saveDocument.all", e);
            throw new ServerException(e);
        } finally {
            if ( ses != null ) {
                try {
                    ses.close();
                } catch (HibernateException e) {
                    logger.error("close session error", e);
                }
            }
        }

    }

    /**
     * Measures 0.xml under the small label and 9.xml under the big label, clearing saved documents
     * after each, so the second run starts without the first run's documents.
     */
    public void start() throws Exception, ServerException {
        System.out.println( "-------SMALL FILE..." );
        measure( "0.xml" );
        System.out.println( "------------------------" );
        clearDocs();

        System.out.println( "-------BIG FILE..." );
        measure( "9.xml" );
        System.out.println( "------------------------" );
        clearDocs();
    }

}
