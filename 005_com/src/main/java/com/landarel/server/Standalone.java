/*
 * Command-line controller for an RMI server. main installs the custom socket factory; on start it
 * creates a registry on the given port, or rmi.port if none is given, binds a ServerManager, runs
 * the start command through execute and starts the hung-server, dumper and attachment services.
 * stop, restart and kill reach the running server through its servermanager binding; status
 * probes the port. The port and the registry are held in static fields that the start, stop and
 * check methods share, so main must run first.
 */
package com.landarel.server;

import com.landarel.server.services.ServerHungService;
import com.landarel.server.servermanager.IServerManager;
import com.landarel.server.util.AttachmentZombiKillerService;
import com.landarel.server.util.Config;
import com.landarel.server.util.DumperService;
import com.landarel.server.util.RMICustomSocketFactory;
import com.landarel.servermanager.ServerManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.AccessException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class is designed to run the server in
 * standalone mode.
 */

public class Standalone {

    private static Logger logger = Logger.getLogger(Standalone.class.getName());

    /**
     * Passed as the connect timeout of the probe sockets, so each probe waits at most 5000 ms.
     */
    private static final int DEFAULT_CHECK_PORT = 5000;

    private static final int DEFAULT_PORT = 1099;

    private static final String LOCALHOST = "localhost";

    private static final String MSG_FAILED = "\t\t\t[ Failed ]\n";

    private static final String MSG_OK = "\t\t\t[ OK ]";

    private static int regPort;

    private static Registry r;
    
    private static final String SERVERSIDE = "serverside";
    
    private static final String SERVERMANAGER = "servermanager";
    
    private static final String RMI_HOST = "rmi.hostname";

    /**
     * Reports whether anything accepts TCP connections on regPort at localhost. A refused or
     * timed-out connect gives false, and the socket is closed either way.
     */
    static boolean checkRegistryUp() throws RemoteException, IOException {
        Socket soc = null;
        try {
            soc = new Socket();
            soc.connect(new InetSocketAddress(LOCALHOST, regPort), DEFAULT_CHECK_PORT);
        } catch (IOException e) {
            return false;
        } finally {
            if (soc != null)
                soc.close();
        }
        return true;
    }

    /**
     * Like checkRegistryUp, but also looks up serverside in the registry. A missing binding
     * escapes as NotBoundException, while connection failures give false.
     */
    static boolean checkServerUp() throws RemoteException, java.rmi.NotBoundException, IOException {
        Socket soc = null;
        try {
            soc = new Socket();
            soc.connect(new InetSocketAddress(LOCALHOST, regPort), DEFAULT_CHECK_PORT);
            Registry reg = LocateRegistry.getRegistry(regPort);
            reg.lookup(SERVERSIDE);
        } catch (IOException e) {
            return false;
        } finally {
            if (soc != null)
                soc.close();
        }
        return true;
    }

    public static void execute(String s) throws Exception {
            try {
                String rmiHost = Config.getProperty("rmi.hostname");
                // Set before the command runs, so objects exported afterwards advertise this host
                // name in their stubs.
                System.setProperty("java.rmi.server.hostname", rmiHost);
                // RMISocketFactory accepts a factory only once per JVM. main has already set one,
                // so this call throws SocketException, an IOException handled below; the host name
                // has already been set by then.
                java.rmi.server.RMISocketFactory.setSocketFactory(new RMICustomSocketFactory());
                System.out.println("optimistic connect :)");
            } catch (IOException e) {
                System.out.println("XXX");
            }

        if (s.equals("start")) {
            start();
        } else if (s.equals("stop")) {
            stop();
        } else if (s.equals("status")) {
            status();
        } else if (s.equals("restart")) {
            // restart stops and then starts; kill stops and then ends the JVM with exit code 0.
            stop();
            start();
        } else if (s.equals("kill")) {
            stop();
            System.exit(0);
        } else {
            // Any other word, including the usage default that main uses when no argument is
            // given, is printed along with the usage line.
            System.out.println(s);
            System.out.println("Usage: Standalone start|stop|restart|status [port].");
        }
    }

    public static void main(String[] args) throws Exception {

        // RMISocketFactory accepts a factory only once per JVM; a later main in the same JVM (the
        // OSGi Activator's stop) keeps the one already set.
        if (RMISocketFactory.getSocketFactory() == null)
            java.rmi.server.RMISocketFactory.setSocketFactory(new RMICustomSocketFactory());
        String arg1 = args.length > 0 ? args[0] : "usage";
        // A missing port falls back to rmi.port, the port ServerHungService and the Activator use,
        // and a non-numeric one makes parseInt throw before any registry exists.
        regPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(Config.getProperty("rmi.port"));
        if (arg1.equals("stop") || arg1.equals("restart") || arg1.equals("kill")) {
            // A running server is controlled through its servermanager binding, from any JVM.
            IServerManager manager = (IServerManager) Naming.lookup("//localhost:" + regPort + "/" + SERVERMANAGER);
            try {
                if (arg1.equals("stop")) manager.stop();
                else if (arg1.equals("restart")) manager.restart();
                else manager.kill();
            } catch (RemoteException e) {
                // kill ends the server's JVM before it answers
            }
            return;
        }
        if (!arg1.equals("start")) {
            // status needs no registry of its own; other words print the usage
            execute(arg1);
            return;
        }
        // A new registry is created on start, so the port must still be free. r keeps the
        // registry for start to bind into.
        r = LocateRegistry.createRegistry(regPort);
        System.setProperty("java.rmi.server.hostname", Config.getProperty(RMI_HOST));
        ServerManager serverManager = new ServerManager();
        r.rebind(SERVERMANAGER, serverManager);

        execute(arg1);

        // The background services start with the server.
        ServerHungService hungService = new ServerHungService();
        hungService.start();
        DumperService.getInstance();
        AttachmentZombiKillerService.getInstance();
    }

    /** The registry that main made on start; it binds the ServerManager and the ServerSideRemote themselves. */
    public static Registry getRegistry() {
        return r;
    }

    private static void printDate() {
        Date date = new Date(System.currentTimeMillis());
        System.out.print(DateFormat.getDateTimeInstance().format(date) + " ");
    }

    private static void printError(String message) {
        // MSG_FAILED ends with a newline, so the message appears on the line after the failure
        // mark.
        System.out.println(MSG_FAILED + message);
    }

    static void start() {
        System.out.print("Starting RMI server...");
        System.out.flush();
        try {
            // ServerSideRemote is bound only when the registry port answers, and rebind replaces
            // any earlier serverside binding.
            if (checkRegistryUp()) {
                ServerSideRemote server = new ServerSideRemote();
                r.rebind("serverside", server);
            }
            System.out.println(MSG_OK);
        } catch (AccessException e) {
            logger.error("Can't start server ", e);
        } catch (RemoteException e) {
            logger.error("Can't start server ", e);
        } catch (IOException e) {
            logger.error("Can't start server ", e);
        }
    }

    /**
     * Prints the registry and server state and returns the server text: is up., is down. or is
     * undefined. It returns an empty string when the registry is down or the probe fails, and the
     * registry message on RemoteException.
     */
    public static String status() {
        boolean registryUp;
        String serverStatus;
        String registryStatus;
        String result = "";
        printDate();
        try {
            registryUp = checkRegistryUp();
            registryStatus = registryUp ? "is up." : "is down.";
        } catch (RemoteException e) {
            System.out.println("Registry is not accesible!");
            logger.error("Can't get server status ", e);
            return "Registry is not accesible!";
        } catch (IOException e) {
            logger.error("Can't get server status ", e);
            return result;
        }
        System.out.println("Registry: " + registryStatus);
        if (registryUp) {
            printDate();
            try {
                serverStatus = checkServerUp() ? "is up." : "is undefined.";
            } catch (RemoteException e) {
                System.out.println("Server is not accesible!");
                e.printStackTrace();
                return result;
            } catch (NotBoundException e) {
                serverStatus = "is down.";
            } catch (IOException e) {
                serverStatus = "is undefined.";
                e.printStackTrace();
            }
            System.out.println("Server: " + serverStatus);
            result = serverStatus;
        }
        return result;
    }

    static void stop() {
        System.out.print("Stopping RMI server...");
        System.out.flush();
        try {
            if (checkRegistryUp()) {
                Naming.unbind("//localhost:" + regPort + "/serverside");
            } else {
                System.out.println("The server is not running yet!");
                System.out.println("Registry is down.");
                return;
            }
        } catch (RemoteException e) {
            printError("Registry is not accesible!");
            e.printStackTrace();
            return;
        } catch (NotBoundException e) {
            printError("The server is not running yet!");
            return;
        } catch (MalformedURLException e) {
            printError("Bad programming technique -- invalid URL!");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(MSG_OK);
    }
}
