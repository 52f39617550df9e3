/*
 * Runs a FIX client's logon, order and logout exchange, taking its connection and session from an
 * XML configuration instead of code. loadConfig hands the file name and optional application id to
 * the ConfigurationFactory and loads it. The connection and session are then looked up by a
 * ConnectionPoint between two named parties. A null from either lookup aborts with an exception,
 * which is only printed.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionFactory;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.ConnectionFactory;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.LogoutMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.util.Properties;

public class ClientWithXmlConfig
{

    public ClientWithXmlConfig(String []args)
    {
        try
        {
            LoggerManager.setLevel(Level.INFO);
            loadConfig(args);
            Party senderParty=new Party("Bigbroker");
            Party targetParty=new Party("Fats Fast Market");
            ConnectionPoint from=new ConnectionPoint(senderParty,targetParty);
            Connection conn = ConnectionFactory.getInstance().getConnection(from);
            if (conn==null)
                throw new Exception("No connection configured for: "+from);
            Session sess = SessionFactory.getInstance().continueSession(from,conn);
            if (sess==null)
                throw new Exception("No session configured for: "+from);
            sess.start();
            Message m=new LogonMessage();
            sess.send(m);
            // Reads and marks processed each message until one with MsgType (tag 35) A, the Logon
            // reply, arrives.
            do {
                m = sess.getMessage();
                sess.processedMessage(m);
            } while (!m.getField("35").getStringFieldValue().equals("A"));
            m=new SingleOrderMessage("1","1", "CREATIVE","1234","1");
            // Tag 38 (OrderQty in FIX) is set to 1000 on the order before sending.
            m.setField("38",1000,true);
            sess.send(m);
            m=new LogoutMessage("BYE BYE");
            sess.send(m);
            // The session is closed before its connection.
            sess.close();
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects at least one argument, which main checks; a second argument, if any, becomes the
     * application id.
     */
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
            new ClientWithXmlConfig(args);
        else
            System.out.println("Usage: ClientWithXmlConfig <xml configuration file name> [<application id>]");
    }
}
