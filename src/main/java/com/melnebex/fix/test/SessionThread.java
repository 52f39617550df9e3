/*
 * Runs one accepted FIX session on its own thread: run names the session ServerX, starts it, then
 * blocks reading messages and passes each to a handler chosen by message type, most of which only
 * print. A logout or an I/O error clears keepReading, which ends the loop, and then the session
 * and its connection are closed. A market data request starts a second thread that sends on the
 * same session and stops when the same flag is cleared.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.configuration.FieldInfo;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.MarketDataIncrementalRefreshMessage;
import com.melnebex.fix.message.Message;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A simple thread that handles an incoming Fix session.
 */
public class SessionThread extends Thread {
	/**
	 * Volatile because the reading loop and each market data sender thread read it, while the
	 * logout handler or an I/O error clears it.
	 */
	private volatile boolean keepReading = true;
	Session sess;

	SessionThread(Session sess) {
		this.sess = sess;
	}
	
	public void run() {
		try {
			sess.setSenderCompID("ServerX");
			sess.start();
		
			while (keepReading) {
				try {
					// use the blocking read
					Message msg = sess.getMessage();

					System.out.println(msg.toString(1));

					// Tag 35 holds the FIX message type and picks the handler; unknown types are
					// only printed.
					String msgType = msg.getStringFieldValue("35");

					if (msgType.equals("A"))
						handleLogon(msg);
					else if (msgType.equals("5")) {
						handleLogout(msg);
					} else if (msgType.equals("i")) {
						handleMassQuote(msg);
					} else if (msgType.equals("C")) {
						handleEmail(msg);
					} else if (msgType.equals("V")) {
						handleMarketDataRequest(msg);
					}

					// Skipped when a handler throws, because the general catch below only prints
					// and moves on to the next message.
					sess.processedMessage(msg);
				} catch (IOException e) {
					System.out.println(e);
					// Only an I/O failure ends the loop; other exceptions leave the session
					// reading.
					keepReading = false;
				} catch (Exception e) {
					System.out.println(e);
				}
			}

			// we got disconnected, clean up.
			sess.close();

			// close down the socket connection
			Connection con = sess.getConnection();
			if (con != null)
				con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Bye");
	}

	public void handleLogon(Message msg) throws MessageException {
		String senderCompID = msg.getStringFieldValue("49");
		String senderSubID = msg.getStringFieldValue("50");
		String senderLocationID = msg.getStringFieldValue("142");
		String encryptMethod = msg.getStringFieldValue("98");

		System.out.println("Logged on Fix " + sess.getFixVersion() + " session"
			+ (senderCompID == null ? "" : (": " + senderCompID))
			+ (senderSubID == null ? "" : ("/" + senderSubID))
			+ (senderLocationID == null ? "" : ("/" + senderLocationID))
			+ " encryption method " + encryptMethod);
	}

	public void handleLogout(Message msg) throws MessageException {
		System.out.println("Logging off session");
		keepReading = false;
	}

	public void handleMarketDataRequest(final Message msg)
	  throws MessageException {
		new Thread() {
			public void run() {
				// Sends at most 30 refreshes 500 ms apart, about 15 seconds in all, and stops
				// early once a logout or I/O error clears keepReading.
				for (int i = 0; i < 30 && keepReading; i++) {
					try {
						MarketDataIncrementalRefreshMessage idata = new MarketDataIncrementalRefreshMessage();
						sess.send(idata);
						sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
		

	public void handleMassQuote(Message msg) throws MessageException {
		prettyPrintMessage(msg);

		int numSets = msg.getIntegerFieldValue("296");
		Field[] quoteSetIdField = msg.getFields("302");
		Field[] nEntriesField = msg.getFields("295");
		Field[] entryIdField = msg.getFields("299");

		try {
			// Entry IDs sit in one flat array across all sets, so index runs on past each set:
			// with sets of 2 and 3 entries, set 0 reads IDs 0 and 1 and set 1 reads IDs 2 to 4.
			for (int mainIndex = 0, index = 0; mainIndex < numSets; mainIndex++) {
				System.out.println("Quote set " + quoteSetIdField[mainIndex].getStringFieldValue());
				int numEntries = nEntriesField[mainIndex].getIntegerFieldValue();
				for (int entryCount = 0; entryCount < numEntries; entryCount++)
					System.out.println("    Entry ID = " + entryIdField[index++].getStringFieldValue());
			}
		} catch (Exception e) {
			// Any missing or unparsable group field, including an index past the end of an array,
			// becomes error 601.
			throw new MessageException(601, "Badly formatted mass quote: " + e);
		}
	}

	public void handleEmail(Message msg) throws MessageException {
		String subj = msg.getStringFieldValue("357"); // encoded subj field
		if (subj != null)
			System.out.println("Email with encoded subject: " + subj);
	}

	public static void prettyPrintMessage(Message msg) {
		Enumeration e = msg.getFieldObjects().elements();
		while (e.hasMoreElements()) {
			Field f = (Field)e.nextElement();
			FieldInfo fi = f.getFieldInfo();
			System.out.print(fi.getName() + " = ");
			String val = "";
			// fields of data type 2 are printed byte by byte in hex
			if (fi.getDataType() == 2) {
				byte[] b = f.getValueBytes();
				// Masking with 0xff prints a negative byte such as -1 as "ff" rather than a
				// sign-extended int.
				for (int i = 0; i < b.length; i++)
					val += (Integer.toHexString(b[i] & 0xff) + " ");
			} else {
				try {
					val = f.getStringFieldValue();
				} catch (Exception ex) {
					// The exception text is printed in place of the value, so one bad field does
					// not stop the rest from printing.
					val = ex.toString();
				}
			}
			System.out.println(val);
		}
	}
}
