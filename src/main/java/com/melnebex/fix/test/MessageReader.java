package com.melnebex.fix.test;

import com.melnebex.fix.exception.NonFatalProtocolException;
import com.melnebex.fix.message.Message;

/**
 * Reads messages from the session of the supplied ClientMenu. The session must be
 * started prior to running this.
 */
class MessageReader extends Thread {
	
	private final ClientMenu menu;
	
	MessageReader(ClientMenu menu) {
		this.menu = menu;
	}	
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			// Only a NonFatalProtocolException is printed and reading continues. Any other
			// exception ends the thread.
			for (;;) {
				try {
					Message m=menu.sess.getMessage();
					System.out.println("Processed: "+m);
					menu.sess.processedMessage(m);
				} catch (NonFatalProtocolException npe) {
				    npe.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
