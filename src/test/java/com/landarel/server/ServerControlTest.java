/*
 * Tests server control over the servermanager binding and the command-line status, and checks that
 * the hung-server service replaces a serverside that does not answer. The first test stops, starts
 * and restarts the server, ending with it running. The second test binds a proxy that stalls every
 * call in place of serverside, then polls until a real server answers again.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.server.servermanager.IServerManager;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/** Server control through servermanager and Standalone, and the hung-server service. */
public class ServerControlTest {

	/**
	 * Both helpers look the name up in the registry on every call, so they see the binding as it
	 * is now and not a stub fetched earlier.
	 */
	static IServerManager manager() throws Exception {
		return (IServerManager) Naming.lookup("rmi://localhost:" + ServerFixture.port() + "/servermanager");
	}

	static IServerSideRemote serverside() throws Exception {
		return (IServerSideRemote) Naming.lookup("rmi://localhost:" + ServerFixture.port() + "/serverside");
	}

	@Test
	public void statusStopStartAndRestart() throws Exception {
		IServerManager manager = manager();
		assertEquals("is up.", manager.status());
		manager.stop();
		assertEquals("is down.", manager.status());
		try {
			// The registry survives a stop; only the serverside name is removed, hence
			// NotBoundException rather than a RemoteException.
			serverside();
			fail("serverside still bound");
		} catch (NotBoundException expected) {
		}
		manager.start();
		assertEquals("is up.", manager.status());
		manager.restart();
		// restart binds a new serverside, so a fresh lookup is made before logging in.
		assertNotNull(serverside().login("admin", HashUtil.digest("admin"), 0));

		// the command line's status beside the running server reports it truly
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standalone prints its status to System.out; the finally restores the stream even if main
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Standalone.main(new String[] {"status", String.valueOf(ServerFixture.port())});
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("Registry: is up.") && buf.toString().contains("Server: is up."));
	}

	@Test
	public void theHungServiceRestartsAServerThatDoesNotAnswer() throws Exception {
		ServerFixture.server();
		// a serverside that answers no login in time (the client sockets time out after 2 s)
		InvocationHandler hung = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				// Object methods answer at once so the proxy can be exported and bound in the
				// registry; only the interface's methods stall.
				if (m.getDeclaringClass() == Object.class) {
					return m.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
							: m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : "hung";
				}
				// 5 s is longer than the 2 s client timeout, so each login through the proxy fails
				// with a RemoteException.
				Thread.sleep(5000);
				return null;
			}
		};
		Remote hungServer = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IServerSideRemote.class}, hung);
		LocateRegistry.getRegistry(ServerFixture.port()).rebind("serverside",
				UnicastRemoteObject.exportObject(hungServer, 0));
		try {
			// every check.time (5 s in the test settings) the service logs in; on the timeout it
			// restarts the server through servermanager, which binds a real serverside again
			long end = System.currentTimeMillis() + 30000;
			while (true) {
				try {
					if (serverside().login("admin", HashUtil.digest("admin"), 0) != null) {
						break;
					}
				} catch (RemoteException stillHung) {
				}
				if (System.currentTimeMillis() > end) {
					fail("the hung server was not restarted");
				}
				Thread.sleep(500);
			}
		} finally {
			// Unexports the proxy with force even if the test failed, dropping any calls still
			// stalled in it.
			UnicastRemoteObject.unexportObject(hungServer, true);
		}
	}
}
