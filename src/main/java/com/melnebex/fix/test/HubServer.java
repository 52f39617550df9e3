/*
 * Serves many FIX clients on TCP port 2000, building a SocketConnection and a Session for each.
 * Each session runs on its own thread from getSessionThread, which subclasses can override. Any
 * value of the encrypt property initializes encryption once in the constructor. The value pgp also
 * gives each session a Crypto with fixed key names and key-ring files, while otherwise sessions
 * get a null Crypto.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.ServerSocket;

public class HubServer
{
    boolean pgpSupported=false;

    public HubServer() throws Exception
    {
        LoggerManager.setLevel(Level.INFO);
        String encryption=System.getProperty("encrypt");
        if (encryption!=null) {
            pgpSupported=encryption.equals("pgp");
            Crypto.initializeEncryption();
        }
    }
    
    public void start() throws Exception 
    {
        System.out.println("Listening on port 2000...");
        ServerSocket server=new ServerSocket(2000);
        // The loop never ends; the process runs until it is stopped or an exception leaves start.
        for (;;) {
            SocketConnection conn = new SocketConnection(server);
            conn.start();
            System.out.println("New connection!");
            Crypto crypto=null;
            if (pgpSupported) {
                crypto=new Crypto();
                crypto.setMyPrivateKey("ServerKey",
                        "Server passphrase");
                crypto.setOthersPublicKey("ClientKey");
                crypto.setPublicKeyRing("pubring.pgp");
                crypto.setSecretKeyRing("secring.pgp");
            }
            Session sess = new Session(conn,crypto);

            Thread thread = getSessionThread(sess);
            thread.start();
        }
    }

    protected Thread getSessionThread(Session sess) {
        return new SessionThread(sess);
    }

    static public void main(String []args)
    {
        try {
            new HubServer().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
