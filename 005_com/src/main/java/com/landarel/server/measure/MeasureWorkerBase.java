/*
 * Base for the measurement programs: constructing it recreates a dedicated test user, then
 * connects to the server through an RMI registry lookup, leaving the user in person and the remote
 * stub in serverSide for subclasses.
 */
package com.landarel.server.measure;

import com.landarel.entity.User;
import com.landarel.server.db.Sessions;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;

import java.rmi.Naming;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public class MeasureWorkerBase {

    protected User person;
    protected IServerSideRemote serverSide;

    public MeasureWorkerBase() throws Exception {
        clear();

        // With ipad.server.host set to srv, the lookup name becomes //srv/serverside; without it,
        // the bare name serverside is looked up in the registry on the local host.
        String url = "serverside";
        String host = System.getProperty("ipad.server.host");
        if (host != null) {
            host = host.trim();
            url = "//" + host + "/" + url;
        }
        System.setProperty("com.landarel.test.server.url", url);

        // prepare server connection
        url = System.getProperty("com.landarel.test.server.url");
        serverSide = (IServerSideRemote) Naming.lookup(url);

    }

    /**
     * Deletes any user whose login is measure-test-user, which the like matches exactly because it
     * has no wildcard, then saves a fresh user in a second transaction on the same session.
     */
    protected void clear() throws Exception {
        String userName = "measure-test-user";
        System.out.println("clear person ...");
        Session ses = Sessions.openSession();
        Transaction tx = ses.beginTransaction();
        ses.delete("from User as person where person.login like ?", userName,
                Hibernate.STRING);
        tx.commit();

        // -- create person
        tx = ses.beginTransaction();

        System.out.println("creating person: " + userName);
        person = new User(userName, HashUtil.digest("zzz"), new Boolean(true), userName
                + " desc", new Long(1000), Boolean.FALSE);

        ses.save(person);
        tx.commit();
        ses.close();

    }

}
