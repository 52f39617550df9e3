package com.melnebex.util.rmi;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Lets an RMI export that asks for an anonymous port (0) bind to one fixed port instead, so the
 * listening port is known in advance.
 */
public class FixedPortRMISocketFactory extends RMISocketFactory implements Serializable {
	
	public static final long serialVersionUID = -7548779402545107767L;
	private static ILogger logger = LoggerManager.getLogger(class$("com.melnebex.util.rmi.FixedPortRMISocketFactory"));
	public static final String RMI_FIXED_PORT = "rmiFixedPort";

	private int defaultPort;
	private int hashCode;

    public FixedPortRMISocketFactory(int defaultPort) {
        this.defaultPort = defaultPort;
 		// Equality is by this hash alone, so factories with the same default port are equal. RMI
 		// shares a listening socket among exports whose server factories are equal.
 		this.hashCode = this.defaultPort ^ 0x70BE35E9;
   }

    /**
     * This methods creates a client socket connected to the specified
     * host and port.
     *
     * @param host
     *            the host to connect to
     * @param port
     *            the port to connect to
     * @return Socket returns a socket with the specified host and port
     * @exception IOException
     *                if an I/O error occurs during socket creation
     */
    public Socket createSocket(String host, int port) throws IOException {
        logger.debug("Creating client socket to " + host + " on port " + port);
        // Client sockets ignore the default port and connect to the caller's port as given.
        return new Socket(host, port);
    }

    public boolean equals(Object object) {
        return (this == object || (object != null && hashCode == object.hashCode()));
    }

    public int hashCode() {
        return hashCode;
    }

    /**
     * This methods creates an RMI server socket on the local host.
     * If the port is 0, then the default port given at construction is used,
     * otherwise the requested port is used.
     *
     * @param port
     *            the port to create the server on
     * @return an RMI Server Socket on the local host
     * @exception IOException
     *                if an I/O error occurs during server socket creation
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        int portToBind = port;

        // Zero is the anonymous-port request RMI makes. Any other requested port is bound exactly
        // as asked.
        if (port == 0) {
            portToBind = defaultPort;
            logger.debug("Creating ServerSocket on default port (" + portToBind + ")");
        } else {
            logger.debug("Creating ServerSocket on port " + portToBind);
        }
        // Throws IOException if the port is already bound, for example by another process using
        // the same default port.
        return new ServerSocket(portToBind);
    }

    /*
     * Resolves a class by name.
     */
    static Class class$(String file) {
        try {
            return Class.forName(file);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
