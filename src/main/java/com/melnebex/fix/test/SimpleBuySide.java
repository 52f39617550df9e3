package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.Message;

/**
 * Example buy side code. Connect to the example "SellSide" sell 
 * side implementation, send an order, and then logout. 
 */

public class SimpleBuySide {
	public static void main(String[] args) throws Exception {
		SocketConnection con = new SocketConnection("localhost", 2000);

		// Connect to the server
		con.start();

		// Create the Fix session
		Session sess = new Session(con);

		sess.setSenderCompID("Fund Manager");
		sess.setTargetCompID("Broker");

		// start the session
		sess.start();

		// create the simple order
		Message msg = new Message("D");
		// FIX order tags: 54 side (2 = sell), 55 symbol, 38 quantity, 40 order type (1 = market),
		// 11 client order ID, 21 handling instruction.
		msg.setField("54", "2");
		msg.setField("55", "IBM");
		msg.setField("38", "1000");
		msg.setField("40", "1");
		msg.setField("11", "Order1");
		msg.setField("21", "1");

		// send it and close the session
		sess.send(msg);
		sess.close();

		// finally, close the connection
		con.close();
	}
}
