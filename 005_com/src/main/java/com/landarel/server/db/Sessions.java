/*
 * Builds one Hibernate session factory on first use, registering a fixed list of entity classes,
 * and hands out sessions from it to the rest of the server. openSession creates the shared
 * instance on its first call, then opens a session and logs a running count and the total time
 * spent opening. close shuts the factory down and drops the instance, so the next openSession
 * rebuilds everything. While building, the connection URL, user name and password are read from
 * the configuration into static fields that the static getters return; they stay null until the
 * first openSession succeeds.
 */
package com.landarel.server.db;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.apache.log4j.Logger;

import com.landarel.entity.Attribute;
import com.landarel.entity.AttachmentLife;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.ElementLock;
import com.landarel.entity.Permission;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.UserRelation;
import org.apache.log4j.Priority;

public class Sessions {
	/**
	 * The counters and the accumulated open time feed only the debug log lines; openTime is in
	 * milliseconds, summed over every openSession call.
	 */
	private static int closeCount = 0;
	private static Logger logger = Logger.getLogger( "Sessions" );
	private static int openCount = 0;
	private static long openTime = 0;
	/**
	 * The single shared instance; it is null before the first openSession and again after close.
	 */
	private static Sessions sessions;
	/************************* Hibernate configuration *******************************/
	private static String databaseName;
	private static String host;
	private static String user;
	private static String pass;
	/**
	 * The configuration is filled in the constructor and kept so initFields can read connection
	 * properties from it; close sets it to null together with the factory.
	 */
	private Configuration cfg = new Configuration();
	private SessionFactory factory;

	/**
	 * Synchronized with openSession so a rebuild cannot run at the same time as a shutdown. It
	 * does nothing when no factory exists, so calling it twice, or before any open, has no effect.
	 */
	public static synchronized void close() throws HibernateException {
		if ( sessions != null && sessions.factory != null ) {
			sessions.factory.close();
			sessions.factory = null;
			sessions.cfg = null;
			sessions = null;
		}
	}

	/**
	 * Closes a session obtained from openSession. A null session is ignored, and a
	 * HibernateException is logged rather than thrown, so callers can use this in finally blocks
	 * without hiding another exception.
	 */
	public static void closeSession( Session s ) {
		if ( s != null ) {
			try {
                s.close();
                logger.debug("~Close ses... " + ++closeCount);
			} catch ( HibernateException e ) {
				logger.error( "close session error", e );
			}
		}
	}

	/**
	 * The first call pays for building the factory inside the constructor, and that cost is not
	 * part of openTime, which is measured only around factory.openSession. If the constructor
	 * throws, sessions stays null and the next call tries again.
	 */
	public static synchronized Session openSession() throws HibernateException {
		if ( sessions == null ) {
			sessions = new Sessions();
		}

		long tm = System.currentTimeMillis();

		Session ses = sessions.factory.openSession();

		openTime += System.currentTimeMillis() - tm;
		logger.debug( "Op ses... " + ++openCount + "\t" + openTime );

		return ses;
	}

	private Sessions() throws HibernateException {

		cfg.addClass( Dir.class );
		cfg.addClass( User.class );
		cfg.addClass( Schema.class );
		cfg.addClass( SchemaElement.class );
		cfg.addClass( SchemaElementRelation.class );
		cfg.addClass( SchemaAttribute.class );
		cfg.addClass( PossibleAttributeValue.class );
		cfg.addClass( Document.class );
		cfg.addClass( Element.class );
		cfg.addClass( Attribute.class );
		cfg.addClass( Query.class );
		cfg.addClass( Shortcut.class );
		cfg.addClass( AttachmentLife.class );
		cfg.addClass( Permission.class );
		cfg.addClass( UserRelation.class );
		cfg.addClass( UserPermission.class );
		cfg.addClass( QueryTransformation.class );
		cfg.addClass( ElementLock.class );

		// All mappings have to be added before this call; initFields runs afterwards, so cfg
		// already holds the loaded connection properties.
		factory = cfg.buildSessionFactory();

		cfg.getProperties();

		initFields();
	}

	private void initFields() {
		try {
			String url = cfg.getProperty( "hibernate.connection.url" );
			databaseName = url.substring( url.lastIndexOf( "/" ) + 1, url.indexOf( "?" ) < 0 ? url.length() : url.indexOf( "?" ) );
			host = url.substring( url.indexOf( "//" ) + 2, url.lastIndexOf( "/" ) );
			user = cfg.getProperty( "hibernate.connection.username" );
			pass = cfg.getProperty( "hibernate.connection.password" );
		} catch ( Exception e ) {
			logger.log( Priority.WARN, "Sessions doesn't load yet" );
		}
	}

	/**
	 * Returns null until a Sessions instance has been built and its URL parsed; these getters
	 * never trigger construction themselves.
	 */
	public static String getDBName() {
		return databaseName;
	}

	/** The database server's host[:port] from the connection URL. */
	public static String getDBHost() {
		return host;
	}

	public static String getUserName() {
		return user;
	}

	public static String getUserPass() {
		return pass;
	}

}
