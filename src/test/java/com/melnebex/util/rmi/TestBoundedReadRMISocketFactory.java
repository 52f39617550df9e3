/*
 * Checks BoundedReadRMISocketFactory's equality and hashing, and that its client sockets time out
 * on reads, both with and without a delegate factory. testIdentity compares factories built from
 * the same or different timeouts and delegates. The two timeout tests start a UtRmiServer backed
 * by the factory, connect to its local port and pass the socket to verifyReadTimeout. Their
 * finally blocks close the socket and stop the server even when an assertion fails.
 */
package com.melnebex.util.rmi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import junit.framework.TestCase;

public class TestBoundedReadRMISocketFactory extends TestCase {

    public void testIdentity() throws Exception {
        int readTimeoutMillis = 10000;

        BoundedReadRMISocketFactory boundedReadRMISocketFactory = new BoundedReadRMISocketFactory(readTimeoutMillis);
        assertTrue(boundedReadRMISocketFactory.equals(boundedReadRMISocketFactory));
        assertFalse(boundedReadRMISocketFactory.equals(null));
        
        BoundedReadRMISocketFactory boundedReadRMISocketFactoryIdenticalTwin = new BoundedReadRMISocketFactory(readTimeoutMillis);

        assertTrue(boundedReadRMISocketFactory.equals(boundedReadRMISocketFactoryIdenticalTwin));
        assertTrue(boundedReadRMISocketFactoryIdenticalTwin.equals(boundedReadRMISocketFactory));
        assertEquals(boundedReadRMISocketFactory.hashCode(), boundedReadRMISocketFactoryIdenticalTwin.hashCode());

        BoundedReadRMISocketFactory boundedReadRMISocketFactoryDifferentTwin = new BoundedReadRMISocketFactory(readTimeoutMillis + 1);
        assertFalse(boundedReadRMISocketFactory.equals(boundedReadRMISocketFactoryDifferentTwin));
        assertFalse(boundedReadRMISocketFactoryDifferentTwin.equals(boundedReadRMISocketFactory));
        // The hashes are 10000 ^ k and 10001 ^ k for the same constant k, which differ in the
        // lowest bit, so they can never collide.
        assertFalse(boundedReadRMISocketFactory.hashCode() == boundedReadRMISocketFactoryDifferentTwin.hashCode());
        
        BoundedReadRMISocketFactory boundedReadRMISocketFactoryWithDelegate = new BoundedReadRMISocketFactory(new UtRmiSocketFactory(), readTimeoutMillis);
        assertFalse(boundedReadRMISocketFactory.equals(boundedReadRMISocketFactoryWithDelegate));
        assertFalse(boundedReadRMISocketFactoryWithDelegate.equals(boundedReadRMISocketFactory));
        assertFalse(boundedReadRMISocketFactory.hashCode() == boundedReadRMISocketFactoryWithDelegate.hashCode());

        BoundedReadRMISocketFactory boundedReadRMISocketFactoryIdenticalTwinWithDelegate = new BoundedReadRMISocketFactory(new UtRmiSocketFactory(), readTimeoutMillis);
        // Each twin gets its own UtRmiSocketFactory, and equals compares delegates with
        // Objects.equals, so this expects two separate delegate instances not to be equal.
        assertFalse(boundedReadRMISocketFactoryWithDelegate.equals(boundedReadRMISocketFactoryIdenticalTwinWithDelegate));
        assertFalse(boundedReadRMISocketFactoryIdenticalTwinWithDelegate.equals(boundedReadRMISocketFactoryWithDelegate));
        assertFalse(boundedReadRMISocketFactoryWithDelegate.hashCode() == boundedReadRMISocketFactoryIdenticalTwinWithDelegate.hashCode());
    }
	
	public void testTimeout() throws Exception {
        BoundedReadRMISocketFactory boundedReadRMISocketFactory = new BoundedReadRMISocketFactory(1000);

	    UtRmiServer utRmiServer = new UtRmiServer(6000, boundedReadRMISocketFactory);
	    utRmiServer.start();

	    Socket socket = boundedReadRMISocketFactory.createSocket("localhost", utRmiServer.getLocalPort());
	    try {
	    // With no delegate, createSocket builds a plain Socket, so it must not be the delegate's
	    // socket type.
	    assertFalse(socket instanceof UtSocket);
	    
	    verifyReadTimeout(socket);
	    } finally {
	        socket.close();
	        utRmiServer.stop();
	    }
	}

    public void testCompositeTimeout() throws Exception {
        UtRmiSocketFactory utRmiSocketFactory = new UtRmiSocketFactory();
        BoundedReadRMISocketFactory boundedReadRMISocketFactory = new BoundedReadRMISocketFactory(utRmiSocketFactory, 1000);
        UtRmiServer utRmiServer = new UtRmiServer(6000, boundedReadRMISocketFactory);
        utRmiServer.start();
        
        int localPort = utRmiServer.getLocalPort();
        Socket socket = boundedReadRMISocketFactory.createSocket("localhost", localPort);
        try {
        // The delegate built this socket, yet the factory still applied the 1000 ms timeout to it.
        assertTrue(socket instanceof UtSocket);

        verifyReadTimeout(socket);
        } finally {
            socket.close();
            utRmiServer.stop();
        }
        
        // Server sockets from the composite factory come from the delegate UtRmiSocketFactory.
        ServerSocket serverSocket = boundedReadRMISocketFactory.createServerSocket(localPort + 1);
        try {
            assertTrue(serverSocket instanceof UtServerSocket);
        } finally {
            serverSocket.close();
        }
    }

    /*
     * Expects a read on the socket to time out.
     */
    private void verifyReadTimeout(Socket socket) throws IOException {
        boolean success = false;
        try {
            // The read blocks until data arrives or the 1000 ms timeout expires, and the test
            // expects no data from the server in that time.
            new BufferedInputStream(socket.getInputStream()).read();
        } catch (SocketTimeoutException socketTimeoutException) {
            success = true;
        } finally {
            // Runs on every path: a normal return or any other IOException leaves success false,
            // and the assertion failure then replaces that exception.
            assertTrue(success);
        }
    }
}
