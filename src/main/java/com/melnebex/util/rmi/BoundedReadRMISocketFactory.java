/*
 * Wraps an optional delegate RMISocketFactory so that every client socket it hands out has a read
 * timeout, while server sockets pass through unchanged. With no delegate, plain Socket and
 * ServerSocket objects are built directly. Equality depends on the timeout and the delegate, and
 * the hash is computed once in the constructor.
 */
package com.melnebex.util.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Objects;

public class BoundedReadRMISocketFactory extends RMISocketFactory implements Serializable {

	private static final long serialVersionUID = -4616821251421042703L;
	private final RMISocketFactory rmiSocketFactory;
	private final int readTimeoutMillis;
	private final int hashCode;
	
	public BoundedReadRMISocketFactory(int readTimeoutMillis) {
		this(null, readTimeoutMillis);
	}

	public BoundedReadRMISocketFactory(RMISocketFactory rmiSocketFactory, int readTimeoutMillis) {
		this.rmiSocketFactory = rmiSocketFactory;
		this.readTimeoutMillis = readTimeoutMillis;

		if (rmiSocketFactory == null) {
			// With no delegate, the timeout is mixed with a fixed constant.
			this.hashCode = readTimeoutMillis ^ 0xDA7EC679;
		} else {
			// Takes the delegate's hash at construction, so equal delegates with equal timeouts
			// give equal hashes, matching equals.
			this.hashCode = readTimeoutMillis ^ rmiSocketFactory.hashCode();
		}
	}
	
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BoundedReadRMISocketFactory)) return false;
        BoundedReadRMISocketFactory other = (BoundedReadRMISocketFactory) object;
        return readTimeoutMillis == other.readTimeoutMillis && Objects.equals(rmiSocketFactory, other.rmiSocketFactory);
    }

    public int hashCode() {
        return hashCode;
    }
    
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = (rmiSocketFactory == null) ? new Socket(host, port) : rmiSocketFactory.createSocket(host, port);
		// setSoTimeout makes a blocked read throw SocketTimeoutException after readTimeoutMillis,
		// and zero means reads wait forever.
		socket.setSoTimeout(readTimeoutMillis);
		return socket;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// No timeout is set here, so only sockets from createSocket are bounded.
		return (rmiSocketFactory == null) ? new ServerSocket(port) : rmiSocketFactory.createServerSocket(port);
	}
}
