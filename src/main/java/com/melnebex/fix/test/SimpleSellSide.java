package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.Message;

/**
 * Example sell side code. Accepts a connection from the example "BuySide" 
 * buy side implementation, waits for an order. Finally it will logout. 
 */

public class SimpleSellSide {
	public static void main(String[] args) throws Exception {
		// start a socket connection 
		SocketConnection con = new SocketConnection(2000);
		System.out.println("Listening on port 2000");

		// wait for the client to connect
		con.start();

		// Builds a Fix session on top of the connection
		Session sess = new Session(con);

		// start the session
		sess.start();

		// get the order
		Message order = sess.getMessage(); // blocking-read for message

		// Only this one message is read; whatever its type, it is printed but not answered.
		if (order.getStringFieldValue("35").equals("D"))
		System.out.println("Received order: " + order.toString(false));
		else
		System.out.println("Received some other message: " + order.toString(false));
		// Marked processed before the session and then the connection are closed.
		sess.processedMessage(order);

		// order was received by client, so we can close connection now
		sess.close();
		con.close();
	}
}
