/*
 * Command-line loader that wipes the measurement data and then fills the database with test users
 * and their XML documents. main first empties the document tables and removes every user whose
 * login starts with measuretest, then creates thirty such users and saves ten documents for each,
 * read from numbered files on disk. Users are created through UserService, and documents go
 * through DocumentService; getXML and printDelta are also reused by the other
 * measurement worker.
 */
package com.landarel.server.measure;

import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.DocumentService;
import com.landarel.server.services.PermissionService;
import com.landarel.server.services.UserService;
import com.landarel.util.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class LoadTestDataWorker {

    public static void main(String[] args) throws Exception {
        // -- clear
        clear();

        // -- init data (DocumentService checks permissions, as in the server)
        PermissionService.initialize();
        init();
    }

    /**
     * Empties each document table with raw SQL on the session's JDBC connection and commits after
     * every statement, so each delete is kept even if a later one fails. Users go last with their
     * folders, through HQL deletes whose pattern measuretest% matches the logins init creates,
     * measuretest0 to measuretest29.
     */
    private static void clear() throws HibernateException, SQLException {
        System.out.println("clear iAttribute...");
        Session ses = Sessions.openSession();
        try {
            Statement st = ses.connection().createStatement();
            try {
                int count = st.executeUpdate("delete from iAttribute");
                ses.connection().commit();
                System.out.println("count = " + count);

                System.out.println("clear iElement...");
                count = st.executeUpdate("delete from iElement");
                ses.connection().commit();
                System.out.println("count = " + count);

                System.out.println("clear iDocument...");
                count = st.executeUpdate("delete from iDocument");
                ses.connection().commit();
                System.out.println("count = " + count);
            } finally {
                st.close();
            }

            System.out.println("clear User...");
            Transaction tx = ses.beginTransaction();
            ses.delete("from Dir as dir where dir.user.login like ?", "measuretest%",
                    Hibernate.STRING);
            ses.delete("from User as person where person.login like ?", "measuretest%",
                    Hibernate.STRING);
            tx.commit();
        } finally {
            ses.close();
        }

    }

    /**
     * The user is created with its home directory before any document is saved, so the documents
     * are written against a stored user and placed in that home directory.
     */
    private static void createUserWithDocs(final String userName) throws Exception {
        System.out.println("creating person: " + userName);
        User person = new User(userName, HashUtil.digest("zzz"), new Boolean(true), userName
                + " desc", null, Boolean.FALSE);

        // created with its home folder, where its documents go
        person = new UserService().createUser(person, new String[0]);

        saveDocsForPerson(person);

    }

    /**
     * Reads a test file from dbxml/test.doc/measure.docs, where the base directory can be
     * overridden with the system property com.landarel.dbxml.dir. Every line is joined back with a
     * newline, so line endings become \n and the result always ends with one; a missing file
     * throws from the FileReader.
     */
    public static String getXML(final String fileName) throws Exception {
        String dbxmlDir = System.getProperty("com.landarel.dbxml.dir", "dbxml");
        String filePath = dbxmlDir + File.separator + "test.doc" + File.separator + "measure.docs" + File.separator
                + fileName;

        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        StringBuffer buf = new StringBuffer();
        String s = "";
        try {
            while (true) {
                s = reader.readLine();
                if (null == s) {
                    break;
                }

                buf.append(s + "\n");
            }
        } finally {
            reader.close();
        }
        return buf.toString();
    }
    private static void init() throws Exception {
        // create 30 users with 10 docs each
        for (int i = 0; i < 30; i++) {
            String userName = "measuretest" + String.valueOf(i);
            createUserWithDocs(userName);
        }

    }

    /**
     * Prints the seconds elapsed since startTimeLoc, reading the clock at call time; for example,
     * a start of 1000 ms and an end of 2500 ms prints 1.5 sec.
     */
    public static void printDelta(final long startTimeLoc, final String description) {
        long endTimeLoc;
        double deltaLoc;
        endTimeLoc = System.currentTimeMillis();
        deltaLoc = endTimeLoc - startTimeLoc;
        deltaLoc /= 1000.;
        System.out.println(description + " deltaLoc = " + deltaLoc + " sec.");
    }

    /**
     * Saves files 0.xml through 9.xml for the user, one document each, named from the login and
     * the file, for example measure test doc-measuretest3-4.xml. The printed time for each save
     * also includes reading the file.
     */
    private static void saveDocsForPerson(final User person) throws Exception {
        DocumentService documentService = new DocumentService();

        for (int i = 0; i < 10; i++) {
            long start = System.currentTimeMillis();
            String fileName = String.valueOf(i) + ".xml";
            String xml = getXML(fileName);

            Document doc = new Document();
            String docName = "measure test doc-" + person.getLogin() + "-" + fileName;
            doc.setName(docName);
            doc.setParentDir(person.getHomeDir());
            System.out.println("creating doc: " + docName);
            documentService.saveXMLDocument(doc, xml, person);

            printDelta(start, "save doc" + docName);
        }
    }

}
