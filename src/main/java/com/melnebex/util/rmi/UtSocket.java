package com.melnebex.util.rmi;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * UtSocket is a subclass of Socket that supports debugging
 * of socket interactions by overriding the toString method so that
 * writing statements like this helps locate the code:
 * <P>
 * System.out.println( this );
 * <P>
 * 
 */
public class UtSocket extends Socket
{
    public static final String name = "UtSocket";

    public UtSocket( String host, int port )
    	throws UnknownHostException, IOException
    {
        // Connects during construction; an unknown host or a refused connection fails here.
        super( host, port );
    }

    // Object overrides
    
    public String toString()
    {
        // Every instance prints the same fixed text, without host or port.
        return name;
    }

}
