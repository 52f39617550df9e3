package com.melnebex.util.rmi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * UtRmiServer implements a simple server process.
 * It opens a server socket on the first free port starting at startPort,
 * accepts a single client connection and reads from it until stopped.
 */
public class UtRmiServer implements Runnable
{
    private final int startPort;
    private final RMISocketFactory rmiSocketFactory;
    private volatile boolean running;
    private int localPort; // -1 means not yet assigned
    private ServerSocket serverSock;
    private Socket clientSock;
    private Thread worker;

    public UtRmiServer( int startPort,
                        RMISocketFactory rmiSocketFactory )
    {
        this.startPort = startPort;
        this.rmiSocketFactory = rmiSocketFactory;
        this.localPort = -1;
    }

    /**
     * Returns once run() has assigned localPort and called notifyAll. An interrupt ends the wait
     * early, and getLocalPort() may then still be -1.
     */
    public final void start()
    {
        running = true;
        worker = new Thread( this );
        worker.start();
        synchronized( this ) {
            try {
                while( running && (localPort == -1) ) { wait(); }
            } catch( InterruptedException e ) {
                // do nothing
            }
        }
    }

    public final void stop()
    {
        // Clearing the flag first ends the port loop and read loop in run(). Closing the sockets
        // unblocks accept() or read() with an exception.
        running = false;
        closeAll();
        try {
            worker.join();
        } catch( InterruptedException e ) {
            // do nothing
        }
    }

    private synchronized void closeAll()
    {
        try {
            if( serverSock != null ) {
                serverSock.close();
                serverSock = null;
            }
            if( clientSock != null ) {
                clientSock.close();
                clientSock = null;
            }
        } catch( IOException e ) {
            // do nothing
        }
    }

    public synchronized int getLocalPort()
    {
        return localPort;
    }

    public void run()
    {
        synchronized( this ) {
            // Each failed bind moves on to the next port. With no free port the loop keeps going
            // until running is cleared.
            for( int tryPort = startPort ; running ; tryPort += 1 ) {
                try {
                    serverSock = rmiSocketFactory.createServerSocket( tryPort );
                    localPort = serverSock.getLocalPort();
                } catch( IOException e ) {
                    continue;
                }
                break;
            }
            // Wakes start(), which waits on this monitor for localPort to be assigned.
            notifyAll();
        }
        try {
            if( running ) {
                clientSock = serverSock.accept();
                BufferedInputStream istream = 
                    new BufferedInputStream( clientSock.getInputStream() );
                while( running ) {
                    // Bytes read are discarded. The loop only holds the connection open until a
                    // close makes read() throw or the client ends the stream.
                    if( istream.read() == -1 ) {
                        break;
                    }
                }
            }
        } catch( Exception e ) {
            // Any failure, including the close done by stop(), ends the server.
            running = false;
        } finally {
            closeAll();
        }
    }
}
