package com.melnebex.fix;

import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This is the FIX application client class
 */
public class ClientNoRelogon {

  Session sess;

  SocketConnection conn;

  /**
   * Runs the client.
   * Connects to FIX server over socket port 2000, establishes a session, and sends orders to
   * the server at 1 order per second.  Runs encrypted if the "encrypt" system
   * property is set.
   */
  public ClientNoRelogon(String args[]) {
    try {
      // IP address of FIX server
      String host;
      // With no arguments the client connects to localhost on port 2000.
      if (args.length == 0) {
        host = "localhost";
      }
      else {
        host = args[0];
      }

      InetAddress address = InetAddress.getByName(host);
      // Connect to our FIX server
      conn = new SocketConnection(address, 2000);
      conn.start();     // Start the I/O
      System.out.println("Connected to port 2000 of " + address);
      Crypto crypto = new Crypto();
      // Turn on encryption if we were asked
      if (!crypto.isEncryptionInstalled()) {
          System.out.println("Encryption package is not installed");
      }
      else if (System.getProperty("encrypt") != null) {
        crypto.setEncryptMethod(2);
      }
      LoggerManager.setLevel(Level.INFO);
      // Put the conn into a FIX session
      sess = new Session(conn, crypto);
      System.out.println("Fix session established");
      sess.setFixVersion("4.2");
      sess.setSenderCompID("Bigbroker");
      sess.setTargetCompID("Fats Fast Market");
      sess.start();

      // Send a logon request
      Message logon = new LogonMessage();
      logon.setField("108", 60);  // Heartbeat interval (sec)
      sess.send(logon);

      // Wait for the logon acknowledgment
      Message inMsg;
      // Marks every incoming message as processed and keeps reading until one with MsgType (35)
      // "A", the Logon reply, arrives.
      do {
        inMsg = sess.getMessage();
        sess.processedMessage(inMsg);       // Increments the sequence number
      } while (!inMsg.getField("35").getStringFieldValue().equals("A"));
      int seqNum = 0;
      while (true) {
        // Start sending orders
        try {
          for (;;) {
            Message order = new SingleOrderMessage("1", "1", "CREATIVE", "1234", "1");
            // Tag 38 (OrderQty) takes the counter, so quantities run 0, 1, 2, ... with one order
            // per second.
            order.setField("38", seqNum++);
            sess.send(order);
            Thread.sleep(1000);
          }
        }
        catch (Exception e) {
          System.out.println("Lost connection " + e);
          sess.close();

          // Retries every 3 seconds until the connection is back. It puts the new connection into
          // the same Session and sends no new logon. Only IOException is retried; any other
          // failure reaches the outer catch.
          boolean connected = false;
          while ( !connected ) {
            try {
              Thread.sleep(3000);
              conn = new SocketConnection(address, 2000);
              conn.start();     // Start the I/O
              System.out.println("Connected to port 2000 of " + address);
              sess.setConnection(conn);
              sess.start();
              connected = true;
            }
            catch ( IOException f ) {
              System.out.println("Retry failed " + f);
            }
          }
        }
      }
    }
    catch (Exception e) {
      System.out.println(e);
      e.printStackTrace();
      try {
        if (sess != null) sess.close();
        if (conn != null) conn.close();
      }
      catch (Exception es) {}
      System.exit(1);
      shutDown();
    }
  }

  /**
   * Closes session and connection after some preliminary niceties.
   */
  public void shutDown() {
    // Waits 10 seconds before closing. Close errors are ignored, and the process always exits with
    // status 0.
    try {
      Thread.sleep(10000);
      sess.close();
      conn.close();
    }
    catch (Exception es) {}
    System.out.println("Bye");
    System.exit(0);
  }
  /**
   * Runs the client
   */
  public static void main(String[] args) {
    new ClientNoRelogon(args);
  }
}
