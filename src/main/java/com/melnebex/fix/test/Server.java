/*
 * Accepts one FIX connection on TCP port 2000 and runs a session named ServerX on it. Messages are
 * read and processed until a Logout (MsgType 5) arrives or an IOException occurs, and then the
 * session and connection are closed. createSession and startSession are hooks called from the
 * constructor, so subclass overrides run before the subclass's own field initializers.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;

public class Server
{
    protected Session sess;
    protected SocketConnection conn;
    protected String []args;

    public Server(String []args) throws Exception
    {
        this.args=args;
        String encryption=System.getProperty("encrypt");
        if (encryption!=null) {
            Crypto.initializeEncryption();
        }
        System.out.println("Listening on port 2000...");
        conn = new SocketConnection(2000);
        conn.start();
        System.out.println("Connected!");
        LoggerManager.setLevel(Level.INFO);
        sess=createSession();
        // Set after createSession so it applies to any session a subclass creates.
        sess.setSenderCompID("ServerX");
        startSession();
        boolean read=true;
        while (read) {
            try
            {
                Message m=sess.getMessage();
                // The Logout still reaches processedMessage before the loop stops.
                if (m.getField("35").getStringFieldValue().equals("5"))
                    read=false;
                sess.processedMessage(m);
            } catch (IOException e) {
                System.out.println(e);
                read=false;
            } catch (Exception e) {
                // Other exceptions are printed and reading goes on.
                System.out.println(e);
            }
        }
        sess.close();
        conn.close();
        System.out.println("Bye");
    }
    
    protected Session createSession() throws Exception {
        return new Session(conn);
    }

    protected void startSession() throws Exception {
        sess.start();
    }

    static public void main(String []args)
    {
        try {
            new Server(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
