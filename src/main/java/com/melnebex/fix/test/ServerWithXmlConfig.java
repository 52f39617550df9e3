/*
 * Loads an XML configuration, then accepts connections on TCP port 2000 one at a time until a
 * client logs on. Each new session carries a PartyIdentifier. On logon it looks up the configured
 * session for the sender and target parties and continues it, or returns a message saying none is
 * configured. Once logged on, every message is printed and processed until a Logout (MsgType 5)
 * arrives, and the finally block closes the session, connection and server socket.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionCustomizerBase;
import com.melnebex.fix.SessionFactory;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.ServerSocket;
import java.util.Properties;

public class ServerWithXmlConfig
{

    public ServerWithXmlConfig(String []args) {
        ServerSocket server=null;
        SocketConnection conn=null;
        Session sess=null;
        try {
            LoggerManager.setLevel(Level.INFO);
            loadConfig(args);
            server=new ServerSocket(2000);
            // A connection that throws before logon is closed, and the loop takes the next one on
            // the same server socket.
            do {
                conn = new SocketConnection(server);
                System.out.println("Listening for known parties on port 2000...");
                conn.start();
                sess=new Session(conn);
                // The listener is added before start so it is in place for the client's Logon.
                sess.addListener(new PartyIdentifier(sess));
                sess.start();
                try {
                    while (!sess.isLoggedOn()) {
                        Message m=sess.getMessage();
                        sess.processedMessage(m);
                    }
                } catch (Exception e) {
                    System.out.println(e.toString());
                    conn.close();
                }
            } while (!sess.isLoggedOn());
            boolean read=true;
            while (read) {
                Message m=sess.getMessage();
                System.out.println(m.toString(2));
                if (m.getStringFieldValue("35").equals("5"))
                    read=false;
                sess.processedMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (sess!=null)
                    sess.close();
                if (conn!=null)
                    conn.close();
                if (server!=null)
                    server.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void loadConfig(String[] args) throws Exception {
        ConfigurationFactory cf=ConfigurationFactory.getInstance();
        Properties props=new Properties();
        props.setProperty("xmlconfig",args[0]);
        if (args.length>1)
            props.setProperty("id",args[1]);
        cf.setProperties(props);
        cf.getConfiguration().load();
    }

    static public void main(String []args)
    {
        if (args.length>0)
            new ServerWithXmlConfig(args);
        else
            System.out.println("Usage: ServerWithXmlConfig <xml configuration file name> [<application id>]");
    }

    class PartyIdentifier extends SessionCustomizerBase
    {
        private Session session;

        public PartyIdentifier(Session sess) {
            this.session=sess;
        }

        @Override
        public String partyAccepted(Object source, Message logon) {
            String response=null;
            try {
                IParty sender = logon.getSenderParty();
                IParty target = logon.getTargetParty();
                ConnectionPoint from=new ConnectionPoint(sender,target);
                // The lookup key is the sender and target parties read from the Logon itself.
                Session originalSession = SessionFactory.getInstance().findSession(from);
                if (originalSession!=null)
                    session.continueSession(originalSession);
                else
                    response="No session configured for: "+from;
            } catch (Exception e) {
                response=e.toString();
            }
            return response;
        }
    }
}
