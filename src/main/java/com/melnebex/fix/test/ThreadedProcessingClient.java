package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.SocketConnection;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.MarketDataRequestMessage;
import com.melnebex.fix.message.Message;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;

import java.net.InetAddress;

/**
 * Client that shares one session among several processing threads.
 */
public class ThreadedProcessingClient {
	Session sess;
	SocketConnection conn;

	/**
	 * Logs on, requests market data, then starts nThreads (default 3) ProcessingThreads that all
	 * share one session.
	 */
	public ThreadedProcessingClient(String[] args) {
		try {
			InetAddress addr =
			  InetAddress.getByName((args.length <= 0) ? "localhost" : args[0]);

			int nThreads = Integer.parseInt((args.length <= 1) ? "3" : args[1]);

			// connect to the server
			conn = new SocketConnection(addr, 2000);
			conn.start();

			System.out.println("Connected to port 2000 of " + addr);

			// we only want INFO messages
			LoggerManager.setLevel(Level.INFO);

			sess = new Session(conn);

			System.out.println("Fix session established");

			// TODO: Fix version may have to be passed as a startup cmd line arg
			sess.setFixVersion("4.2");

			// senders' information
			sess.setSenderCompID("ClientX");

			// receivers' information
			sess.setTargetCompID("ServerX");

			sess.start();

			Message logon = new LogonMessage();
			logon.setField("108", 60);

			sess.send(logon);

			// wait for the logon ack
			Message resp;
			// Messages before the logon reply are marked processed and dropped.
			do {
				resp = sess.getMessage();
				sess.processedMessage(resp);
			} while (!resp.getField("35").getStringFieldValue().equals("A"));

			MarketDataRequestMessage req =
			  new MarketDataRequestMessage("R0001", "1", 0);

			sess.send(req);

			// Threads start only after the market data request has been sent, and all read from
			// the same session.
			for (int i = 0; i < nThreads; i++)
				(new ProcessingThread("Thread " + i, sess)).start();

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			System.exit(0);
		}
	}
	public static void main(String[] args) {
		new ThreadedProcessingClient(args);
	}
}
