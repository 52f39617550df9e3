/*
 * Test task whose run blocks reading from a localhost socket opened in open; interrupt releases it
 * by closing the stream and socket, and run records the resulting failure through addException.
 */
package com.melnebex.util.thread;

import com.melnebex.util.task.ControlledTaskBase;

import java.io.BufferedInputStream;
import java.net.Socket;

class BlockedSocketClientTask extends ControlledTaskBase
{

    private final int port;
    private Socket socket;
    private BufferedInputStream in;

    public BlockedSocketClientTask( int port )
    {
        this.port = port;
    }

    public void open() throws Exception
    {
        socket = new Socket( "localhost", port );
        in = new BufferedInputStream( socket.getInputStream() );
    }

    public void run()
    {
        try
        {
            // This action will block forever ...
            in.read();
        }
        catch ( Exception ex )
        {
            addException( ex );
        }
    }

    public void interrupt() throws Exception
    {
        // Interrupt by forcing the I/O to close.
        if ( in != null )
            in.close();
        if ( socket != null )
            socket.close();
    }

}
