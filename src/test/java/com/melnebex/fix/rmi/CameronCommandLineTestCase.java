/*
 * Starts an application whose registry serves it under HubServer on a free port, looks it up over
 * RMI and checks that the help text of its command line mentions memory and logger.
 */
package com.melnebex.fix.rmi;

import com.melnebex.util.commandline.rmi.IHasCommandLine;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

import junit.framework.TestCase;

/**
 * Sends a command the way CameronCommandLine does: looks the application up in its registry and
 * asks its remote command line.
 */
public class CameronCommandLineTestCase extends TestCase {

	public void testHelpThroughRegistry() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed so the
		// application's registry can use that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();

		CameronFixApplicationBase application = new CameronFixApplicationBase("HubServer", port, true);
		try {
			IHasCommandLine app = (IHasCommandLine) Naming.lookup("//localhost:" + port + "/HubServer");
			String help = app.getCommandLine(null).processCommand("help").toString();
			assertTrue(help, help.indexOf("memory") != -1);
			assertTrue(help, help.indexOf("logger") != -1);
		} finally {
			// Unbinding and unexporting the application and its registry ends their RMI export, so
			// the port and name are released.
			application.getRegistry().unbind("HubServer");
			UnicastRemoteObject.unexportObject(application, true);
			UnicastRemoteObject.unexportObject(application.getRegistry(), true);
		}
	}
}
