package com.melnebex.util.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * UtRmiSocketFactory is an RMISocketFactory that supports debugging
 * of RMI interactions by slightly modifying them so that the
 * UtSocket and UtServerSocket are employed.
 * An instance can be installed with a command like:
 * <P>
 * RMISocketFactory.setSocketFactory( new UtRmiSocketFactory() );
 * <P>
 * which establishes it as the default.
 */

public class UtRmiSocketFactory extends RMISocketFactory
    implements Serializable
{
    public UtRmiSocketFactory()
    {
    }

    // Override RMISocketFactory

    public Socket createSocket( String host, int port )
    	throws IOException
    {
        // RMI client connections then print as UtSocket wherever they are logged.
        return new UtSocket( host, port );
    }

    public ServerSocket createServerSocket( int port )
    	throws IOException
    {
        // Binds immediately, so a port in use throws here; UtRmiServer relies on that to try the
        // next port.
        return new UtServerSocket( port );
    }

}
