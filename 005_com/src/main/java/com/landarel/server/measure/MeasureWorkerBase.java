/*
 * Base for the measurement programs: constructing it recreates a dedicated test user, then
 * connects to the server through an RMI registry lookup, leaving the user in person and the remote
 * stub in serverSide for subclasses.
 */
package com.landarel.server.measure;

import com.landarel.entity.User;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.PermissionService;
import com.landarel.server.services.UserService;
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
        // the services check permissions, as in the server
        PermissionService.initialize();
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
     * has no wildcard, with its documents and folders, then creates a fresh user with its home
     * folder through UserService.
     */
    protected void clear() throws Exception {
        String userName = "measure-test-user";
        System.out.println("clear person ...");
        Session ses = Sessions.openSession();
        Transaction tx = ses.beginTransaction();
        ses.delete("from Document as doc where doc.user.login like ?", userName,
                Hibernate.STRING);
        ses.delete("from Dir as dir where dir.user.login like ?", userName,
                Hibernate.STRING);
        ses.delete("from User as person where person.login like ?", userName,
                Hibernate.STRING);
        tx.commit();
        ses.close();

        // -- create person with its home folder
        System.out.println("creating person: " + userName);
        person = new User(userName, HashUtil.digest("zzz"), new Boolean(true), userName
                + " desc", null, Boolean.FALSE);
        person = new UserService().createUser(person, new String[0]);

    }

}
