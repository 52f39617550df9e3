package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

/**
 * Receives messages on a session and reports the receive rate.
 */
public class Sink {
	public Sink(String[] args) throws Exception {
		// Port defaults to 2000 with no argument; main only prints usage and carries on.
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 2000;
		System.out.println("Listening on port " + port);

		// listen on the port for a client
		Connection con = new SocketConnection(port);
		con.start();

		System.out.println("Connected!");

		// we only want INFO messages
		LoggerManager.setLevel(Level.INFO);

		// create the session
		Session sess = new Session(con);
		// do not print messages
		Session.setPrintMessages(false);

		sess.setSenderCompID("ServerX");

		// start the session
		sess.start();

		// we'll report after this many messages
		int interval = 1000;
		// the total messages read since last report
		int totalMsgs = 0;

		long time = 0;

		try {
			// Runs until reading or processing throws; only then are the session and connection
			// closed.
			while (true) {
				if (totalMsgs == 0)
					time = System.currentTimeMillis();

				Message msg = sess.getMessage();

				sess.processedMessage(msg);

				if (++totalMsgs >= interval) {
					// print some reports
					long deltaTime = System.currentTimeMillis() - time;
					// Rate in messages per second from a millisecond delta: 1000 messages in 250
					// ms gives 4000. The guard avoids dividing by zero when a batch arrives within
					// one millisecond.
					if (deltaTime > 0)
						System.out.println("Last " + interval +
						  " received at " +
						  (interval * 1000) / (deltaTime) +
						  " messages per second");
					totalMsgs = 0;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		sess.close();

		con.close();

		System.out.println("Bye");

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println();
			System.out.println("Usage: Sink <listen port>");
			System.out.println();
		}

		Message.setOptimizedMode(true);
		new Sink(args);
	}
}
