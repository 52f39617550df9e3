/*
 * Runs a FIX 4.2 client over TCP port 2000 of the host given as the first argument, or localhost.
 * It logs on as ClientX to ServerX, then reads and acknowledges messages until a Logon reply
 * arrives. It then sends one order and a Logout, after which shutDown waits, closes the session
 * and connection, and exits.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.LogoutMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.InetAddress;

public class Client
{
    Session sess;
    SocketConnection conn;
    
    public Client(String []args)
    {
        try
        {
            String host;
            if (args.length == 0)
                host="localhost";
            else
                host=args[0];
            InetAddress address = InetAddress.getByName(host);
            conn = new SocketConnection(address,2000);
            conn.start();
            System.out.println("Connected to port 2000 of "+address);
            Crypto crypto=new Crypto();
            // The encryption method is set to 2 only when the package is installed and the encrypt
            // property exists; otherwise the Crypto is left as constructed.
            if (!crypto.isEncryptionInstalled())
                System.out.println("Encryption package is not installed");
            else if (System.getProperty("encrypt")!=null)
                crypto.setEncryptMethod(2);
            LoggerManager.setLevel(Level.INFO);
            sess = new Session(conn, crypto);
            System.out.println("Fix session established");
            sess.setFixVersion("4.2");
            sess.setSenderCompID("ClientX");
            sess.setTargetCompID("ServerX");
            sess.start();
            LogonMessage lm=new LogonMessage();
            // Tag 108 is the FIX heartbeat interval, here 60 seconds.
            lm.setField("108",60);
            sess.send(lm);
            Message m;
            // Every incoming message is marked processed, and the loop ends once one has tag 35
            // (MsgType) equal to A, the Logon reply.
            do {
                m = sess.getMessage();
                sess.processedMessage(m);
            } while (!m.getField("35").getStringFieldValue().equals("A"));
            SingleOrderMessage som=new SingleOrderMessage("1","1", "CREATIVE","1234","1");
            sess.send(som);
            LogoutMessage logm=new LogoutMessage("BYE BYE");
            sess.send(logm);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            // Failures exit here, so shutDown runs only after the Logout has been sent.
            System.exit(0);
        }
        shutDown();
    }
    
    /**
     * Pauses 10 seconds before closing the session and then the connection; exceptions there are
     * ignored, so Bye and the exit always follow.
     */
    public void shutDown() {
        try {
            Thread.sleep(10000);
            sess.close();
            conn.close();
        } catch (Exception we) {
        }
        System.out.println("Bye");
        System.exit(0);
    }

    static public void main(String []args)
    {
        new Client(args);
    }
}
