package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.InetAddress;

/**
 * This is a stress testing tool. It repeatedly connects to a server, logs on 
 * with a heartbeat interval of 60 seconds, and sends a burst of orders on 
 * each new session. 
 * To test, 
 * <ol>
 * <li> Compile Stress.java. It should depend only on the Fix classes.
 * <li> Run a server
 * <li> Run Stress and enter appropriate arguments.
 * </ol>
 */
public class Stress {
	/**
	 * Each loop opens a new connection and session, logs on, sends msgsPerLoop copies of the same
	 * order, waits 5 seconds and closes the session.
	 */
	public Stress(InetAddress server, int port, int msgsPerLoop, int numLoops)
	  throws Exception {
		int loopCnt;
		int loops = numLoops;

		// we only want INFO messages
		LoggerManager.setLevel(Level.INFO);

		// the order that we keep sending to the server
		SingleOrderMessage orig =
		  new SingleOrderMessage("1", "1", "CREATIVE", "1234", "1");

		for (loopCnt = 0; loopCnt < loops; loopCnt++) {
			// the underlying socket connection
			SocketConnection srv = new SocketConnection(server, port);

			// the session
			Session sess = new Session(srv);
			// set the sender ID and the target ID
			sess.setSenderCompID("Bigbroker");
			sess.setTargetCompID("Fats Fast Market");

			// start the session
			sess.start();

			// send logon with heartbeat interval
			Message logon = new LogonMessage();
			// Tag 108 is the heartbeat interval in seconds.
			logon.setField("108", 60);
			sess.send(logon);

			// wait for the logon ack
			Message resp;
			// Messages before the logon reply are marked processed and dropped. Printing is
			// switched off below through a static setter, so only the first loop's logon is
			// printed.
			do {
				resp = sess.getMessage();
				sess.processedMessage(resp);
			} while ( !resp.getField("35").getStringFieldValue().equals("A"));

			// stop printing messages
			Session.setPrintMessages(false);

			System.out.println("Loop " + loopCnt + " - Sending " + msgsPerLoop +
			  " messages...");
			// send messages in a large burst
			for (int msgCnt = 0; msgCnt < msgsPerLoop; msgCnt++)
				sess.send(orig);

			// The burst is only handed to the session; the sleep below gives it time to reach the
			// server before close.
			System.out.println("Sent " + msgsPerLoop + " messages");

			// sleep for 5 seconds before closing connection
			Thread.sleep(5000);
			sess.close();
		}
	}

	/**
	 * Prints the help text and the sample arguments, then exits.
	 */
	static void usage(String sampleArgs) {
		final String help =
		  "cmd <server ip address> <server port> <num messages> <num loops>\n\n" +
		  "Where...\n" +
		  "  cmd - java command line\n" +
		  "  <server ip address> <server port> - network address and port number of server\n" +
		  "  <num messages> - number of messages to be sent in each loop\n" +
		  "  <num loops> - number of loops. Each loop is a new session\n" +
		  "Example:\n" +
		  "  java com.melnebex.fix.test.Stress localhost 2000 100 3\n\n";
		System.out.println();
		System.out.println(help);
		System.out.println(sampleArgs);
		// Exits, so with fewer than four arguments main never reaches the parsing below.
		System.exit(0);
	}

	public static void main(String[] args) {
		try {
			if (args.length < 4) {
				usage("localhost 2001 100 3");
			}

			Message.setOptimizedMode(true);

			InetAddress server = InetAddress.getByName(args[0]);
			int port = Integer.parseInt(args[1]);
			int msgs = Integer.parseInt(args[2]);
			int loops = Integer.parseInt(args[3]);

			new Stress(server, port, msgs, loops);
		} catch (Exception e) {
			e.printStackTrace();
			// A bad address or number also ends here and exits through usage with a blank sample
			// line.
			usage("");
		}
	}
}
