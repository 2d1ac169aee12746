/*
 * Runs the client inside a host that supplies its own URL handler registry, and keeps the calling
 * thread blocked until the client asks to exit. main names Notifier as the exit performer through
 * a system property. It then runs a Client subclass that passes each protocol handler on to the
 * host registry, and waits on the class monitor until Notifier.exit sets the flag and wakes it.
 */
package com.landarel.client.external;

import com.landarel.client.Client;
import com.landarel.client.util.IExitPerformer;

import java.net.URLStreamHandler;
import java.util.Iterator;
import java.util.Map;

public class ExternalClient {
        /**
         * Set once by doExit and never reset; it is read only while holding the class lock.
         */
        static boolean fExit = false;

        static synchronized void doExit() {
                fExit = true;
                ExternalClient.class.notifyAll();
        }

        static synchronized void doWait() throws Exception {
                // The loop rechecks the flag after each wake-up, and returns at once if exit came
                // before waiting began.
                while (!fExit) {
                        ExternalClient.class.wait();
                }
        }

        public static class Notifier implements IExitPerformer {
                public void exit() {
                        ExternalClient.doExit();
                }
        }

		public static void main( String[] args, final IURLStreamHandlerRegistry registry ) throws Exception {
			System.setProperty( "exitPerformerClass", Notifier.class.getName() );
			new Client( args ) {
				protected void registerUrlHandlers( Map protocolHandlers ) {
					for( Iterator i = protocolHandlers.entrySet().iterator(); i.hasNext(); ) {
						final Map.Entry entry = (Map.Entry)i.next();
						final String protocol = (String)entry.getKey();
						final URLStreamHandler handler = (URLStreamHandler)entry.getValue();
						registry.registerURLStreamHandler( protocol, handler );
					}
				}
			}.run();
			ExternalClient.doWait();
		}
}
