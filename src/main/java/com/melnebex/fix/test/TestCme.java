package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.CmeMessageFactory;
import com.melnebex.fix.message.IMessageFactory;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.InetAddress;
import java.util.Date;

/**
 * Logs on to a CME session, sends one order and logs out.
 */
public class TestCme {
	Session sess;
	SocketConnection conn;

	/**
	 * Connects to args[0] (default localhost) on port args[1] (default 2000), logs on, sends one
	 * limit order, logs out, then shutDown waits and exits.
	 */
	public TestCme(String[] args) {
		try {
			InetAddress addr =
			  InetAddress.getByName((args.length == 0) ? "localhost" : args[0]);

			int port = (args.length > 1) ? Integer.parseInt(args[1]) : 2000;

			// Connect to the server
			conn = new SocketConnection(addr, port);
			conn.start();

			System.out.println("Connected to port " + port + " of " + addr);

			// we only want INFO messages
			LoggerManager.setLevel(Level.INFO);

			sess = new Session(conn);

			System.out.println("Fix session established");

			// TODO: Fix version may have to be passed as a startup cmd line arg
			sess.setFixVersion("4.2");

			// senders' information
			sess.setSenderCompID("K1900");
			sess.setSenderSubID("K1900");
			sess.setSenderLocationID("SLE23870");

			// receivers' information
			sess.setTargetCompID("CME");
			sess.setTargetSubID("G");

			// set the custom message factory
			IMessageFactory factory = new CmeMessageFactory("K1900A");
			sess.setMessageFactory(factory);

			sess.setDialectAllowNoLengthOnRawData(true);
			sess.setDialectIgnoreIDFieldsInLogonResponse(true);

			sess.start();

			// Logon tags: 108 heartbeat seconds, 98 encryption method (0 = none), 96 raw data, 141
			// reset sequence numbers (Y).
			Message logon = factory.createMessage("A");
			logon.setField("108", 60);
			logon.setField("98", 0);
			logon.setField("96", "secret");
			logon.setField("141", "Y");

			sess.send(logon);

			// wait for the logon ack
			Message resp;
			// Messages before the logon reply are marked processed and dropped.
			do {
				resp = sess.getMessage();
				sess.processedMessage(resp);
			} while ( !resp.getField("35").getStringFieldValue().equals("A"));

			// Buy (54=1) limit (40=2) order for quantity 1 at price 90900; 167 FUT marks a future.
			Message order = factory.createMessage("D");
			order.setField("1", "1234");
			order.setField("11", "Order0003");
			order.setField("21", "1");
			order.setField("38", "1");
			order.setField("40", "2");
			order.setField("44", "90900");
			order.setField("54", "1");
			order.setField("55", "ESZ2");
			order.setField("60", new Date(), false);
			order.setField("167", "FUT");
			order.setField("204", "1");
			order.setField("207", "2");
			order.setField("9702", "1");

			sess.send(order);

			// wait 5 seconds
			Thread.sleep(5000);

			Message logout = factory.createMessage("5");
			logout.setField("58", "BYE BYE");
			sess.send(logout);

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			// Any failure exits at once, so shutDown never runs on that path.
			System.exit(0);
		}
		shutDown();
	}

	/**
	 * Waits, then closes the session and the connection and exits.
	 */
	public void shutDown() {
		try {
			// Gives the logout reply ten seconds to arrive; close errors are ignored because the
			// process exits right after.
			Thread.sleep(10000);

			// close down
			sess.close();
			conn.close();
		} catch (Exception e) {

		}
		System.out.println("Bye");
		System.exit(0);
	}

	public static void main(String[] args) {
		new TestCme(args);
	}
}
