/*
 * Test task that listens on a port in open, then in run blocks accepting one client and reading a
 * byte; interrupt closes every socket so the blocked call fails and run records the exception.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

import java.io.BufferedInputStream;
import java.net.ServerSocket;
import java.net.Socket;

class BlockedSocketServerTask extends ControlledTaskBase
{

    private final int port;
    private ServerSocket listenSocket;
    private Socket clientSocket;
    private BufferedInputStream in;

    public BlockedSocketServerTask( int port )
    {
        this.port = port;
    }

    public void open() throws Exception
    {
        listenSocket = new ServerSocket( port );
    }

    public void run()
    {
        try
        {
            // This action will block forever ...
            clientSocket = listenSocket.accept();
            in = new BufferedInputStream( clientSocket.getInputStream() );
            in.read();
        }
        catch ( Exception ex )
        {
            addException( ex );
        }
    }

    /**
     * Closes from the stream outward to the listener; each null check covers a stage run has not
     * reached, for example clientSocket stays null while accept is still blocked.
     */
    public void interrupt() throws Exception
    {
        // Interrupt by forcing the I/O to close.
        if ( in != null )
            in.close();
        if ( clientSocket != null )
            clientSocket.close();
        if ( listenSocket != null )
            listenSocket.close();
    }

}
