package com.melnebex.util.rmi;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * UtServerSocket is a subclass of ServerSocket that supports debugging
 * of socket interactions by overriding the toString method so that
 * writing statements like this helps locate the code:
 * <P>
 * System.out.println( this );
 * <P>
 * 
 */
public class UtServerSocket extends ServerSocket
{
    public static final String name = "UtServerSocket";

    public UtServerSocket( int port )
        throws IOException
    {
        // The port is bound at construction, so a busy port fails here; port 0 takes any free
        // port.
        super( port );
    }

    // Object overrides
    
    public String toString()
    {
        // Every instance prints the same fixed name, with no address or port.
        return name;
    }

}
