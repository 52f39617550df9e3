package com.melnebex.orc.gateway;

import com.melnebex.orc.builder.OrcMessageWriter;
import com.melnebex.orc.constants.OrcConstants;
import com.melnebex.orc.message.OrcMessage;
import com.melnebex.orc.parser.ByteBuffer;
import com.melnebex.orc.parser.OrcProtocolPullParser;
import com.melnebex.util.data.BadDataException;
import com.melnebex.util.data.MissingDataException;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;

/**
 * API for connecting to an Orc system
 *
 */
public class OrcGateway extends AbstractOrcGateway
{
	/** Application logger.  */
	private ILogger logger = LoggerManager.getLogger(OrcGateway.class);

	/** Property to specify orc host */
	public static final String HOSTNAME_ATTR = "hostname";

	/** Property to specify orc port */
	public static final String PORT_ATTR = "port";

	/** Property to specify username to logon with */
	public static final String LOGIN_ID_ATTR = "loginId";

	/** Property to specify password to logon with, if any */
	public static final String PASSWORD_ATTR = "password";

	/** Should orc system ping? */
	public static final String ALLOW_PING_ATTR = "allowPing";

	/** How frequently to ping.  Can only use if allowPing is true. */
	public static final String PING_INTERVAL_ATTR = "pingInterval";

	/** How long to wait for a ping.  Can only use if allowPing is true. */
	public static final String PING_TIMEOUT_ATTR = "pingTimeout";

	/** Turn on debug logging. */
	public static final String DEBUG_ATTR = "debug";

	/** The host of the Orc system to which to connect */
	private String hostname;
	/** The port on the Orc system to which to connect */
	private int port;

	/** The password to login with (null for no password) */
	private String password = null;
	/** Should Orc send ping messages? */
	private boolean allowPing = false;
	/** The interval at which Orc should ping, -1 to use default */
	private int pingInterval = -1;
	/** How long to wait for pings, -1 to use default */
	private int pingTimeout = -1;
	/** Should Orc log debug information? */
	private boolean debug;

	/** The socket connecting to the Orc system, null initially */
	private Socket socket = null;
	/** Thread that will read data from the Orc server */
	private Thread readerThread = null;

	/** The time that the last ping arrived from orc */
	private long lastPingTime = 0;
	/** How many Orc messages have been received */
	private int messagesReceived = 0;
	/** How many Orc messages have been sent */
	private int messagesSent = 0;


    /**
     * Constructs a new OrcGateway
     */
	public OrcGateway()
	{
		super();
		// Initialize connectionStatus to 0
		setConnectionStatusAndSocket(null);
	}


	/**
	 * Sets the socket field and adjusts the connection status
	 * accordingly.  Do NOT access the socket field directly, use
	 * the getSocket method.
	 *
	 * @param inSocket the socket to set, may be null
	 */
	private synchronized void setConnectionStatusAndSocket(Socket inSocket)
	{
		// 0 = disconnected, 1 = connected
		setConnectionStatus(inSocket == null ? 0 : 1);

		// Status and socket change together under this object's lock. Status 0 always pairs with a
		// null socket here, and closeSocket relies on a non-zero status meaning a socket is held.
		socket = inSocket;
	}

	/**
	 * Returns the last time at which a ping was received from the Orc system,
	 * in milliseconds
	 *
	 * @return the last ping time
	 */
	public synchronized long getLastPingTime()
	{
		return lastPingTime;
	}

	/**
	 * Returns the number of messages received from the Orc system
	 *
	 * @return the number of messages received
	 */
	public synchronized int getMessagesReceived()
	{
		return messagesReceived;
	}

	/**
	 * Returns the number of messages sent to the Orc system
	 *
	 * @return the number of messages sent
	 */
	public synchronized int getMessagesSent()
	{
		return messagesSent;
	}

	/**
	 * This method should be called from the reader thread
	 * after it received a ping message.  It sets the lastPingTime
	 * field to contain the current time
	 */
	private synchronized void updateLastPingTime()
	{
		lastPingTime = System.currentTimeMillis();
		// Listeners receive the ping time as a Date under "lastPingTime".
		getComponentStatus().setStatus("lastPingTime", new Date(lastPingTime));
	}

	/**
	 * Returns a socket to connect to the Orc system.  If not currently
	 * connected, throws an exception
	 *
	 * @return a socket connected to the Orc system
	 * @throws IOException if not connected to Orc
	 */
	private synchronized Socket getSocket() throws IOException
	{
		// This throws rather than returning null, so a caller in the reader loop falls into its
		// IOException path and reconnects.
		if(socket == null) {
			throw new IOException("socket is closed");
		}

		return socket;
	}

	/**
	 * Opens this receiver and all sub-components that need to be open
	 * for this receiver to operate properly
	 *
	 * @return true if receiver was previously open, false otherwise
	 * @throws Exception if an error occurs opening receiver
	 */
	public boolean openComponent() throws Exception
	{
		boolean previouslyOpen = super.openComponent();

		// Attributes are loaded only when going from closed to open. Opening an already open
		// gateway keeps the earlier values.
		if(!previouslyOpen) {
			loadAttributes();
		}

		return previouslyOpen;
	}

	/**
	 * Loads the required attributes.  All attributes must be loaded in
	 * load attribtues so that a failure during getAttribute etc.
	 * will cause the component to remain closed, otherwise the component
	 * will be closed but in-consistent.
	 *
	 * @throws MissingDataException if a required attribute is missing
	 * @throws BadDataException if a required attribute is bad
	 */
	private void loadAttributes() throws MissingDataException, BadDataException
	{
		hostname = AttributeUtility.getRequiredStringAttribute(HOSTNAME_ATTR, this);
		port = AttributeUtility.getRequiredIntAttribute(PORT_ATTR, this);
		// Port 0 and negative ports are rejected here rather than at connect time.
		if(port < 1) throw new BadDataException(getAttribute("id") + ": port is lest than 1");

		// The login id also names the per-connection logger below. Dots in the id and host become
		// underscores so they add no logger levels: id "j.s", host "orc.host", port 6980 gives
		// "...OrcGateway.j_s_AT_orc_host_6980".
		setLoginId(AttributeUtility.getRequiredStringAttribute(LOGIN_ID_ATTR, this));

		// allow password to be null to indicate no password
		password = AttributeUtility.getStringAttribute(PASSWORD_ATTR, this, true, null );

		// change logger name to include username and host:port
		logger = LoggerManager.getLogger(getClass().getName()
				+ "." + getLoginId().replace('.', '_')
				+ "_AT_" + hostname.replace('.', '_')
				+ "_" + port );

		allowPing = AttributeUtility.getBooleanAttribute(ALLOW_PING_ATTR, this, false);
		if(allowPing) {
			// A value of -1 means the key is left out of the logon message. These values are only
			// read when pinging is allowed.
			pingInterval = AttributeUtility.getIntAttribute(PING_INTERVAL_ATTR, this, -1);
			pingTimeout = AttributeUtility.getIntAttribute(PING_TIMEOUT_ATTR, this, -1);
		}

		debug = AttributeUtility.getBooleanAttribute(DEBUG_ATTR, this, false);
	}

	/**
	 * Closes this receiver and all sub-components
	 *
	 *@return true if receiver was previously open, false otherwise
	 * @throws Exception if an error occurs closing receiver
	 */
	public boolean closeComponent() throws Exception
	{
		boolean previouslyOpen = super.closeComponent();
		return previouslyOpen;
	}


	/**
	 * Activates or deactivates the connection to Orc
	 *
	 * @param active true to activate, false to deactivate
	 * @return true if previously active, false otherwise
	 * @throws Exception if an error occurs changing the state
	 */
	public boolean setComponentActive(boolean active) throws Exception
	{
		// super runs first so that isComponentActive already reports the new state. The reader
		// loop tests it when the thread is started or interrupted.
		boolean previouslyActive = super.setComponentActive(active);

		if(!previouslyActive && active) {
			// We are now active
			activate();

		} else if(previouslyActive && !active) {
			// We were active and are now turned off
			deactivate();
		}

		return previouslyActive;
	}

	/**
	 * Activates the connection to Orc.
	 *
	 */
	private void activate()
	{
		startReaderThread();
	}


	/**
	 * Sends a logout message to the Orc system
	 */
	public synchronized void logout() throws IOException, IllegalStateException
	{
		OrcMessageWriter message = new OrcMessageWriter();
		message.start()
		       .dict("message_info")
		              .scalar("message_type", "LOGOUT")
		       .endDict()
		.end();
		// Status 4 is set only after the LOGOUT write succeeds. If the send throws, the status is
		// left as it was.
		sendMessage(message);

		// logging out
		setConnectionStatus(4);
	}

	/**
	 * Deactivates the connection to Orc.  This method can be called
	 * regardless of whether we are currently connected
	 *
	 */
	private void deactivate()
	{
		closeSocket();
		stopReaderThread();
	}

	/**
	 * Starts the reader thread.
	 */
	private void startReaderThread()
	{
		readerThread = new Thread(new Runnable() { public void run()
			{ readerThreadMainLoop(); } } );
		// As a daemon, a reader still blocked on the socket does not keep the JVM alive.
		readerThread.setDaemon(true);
		readerThread.setName("OrcGateway." + AttributeUtility.getStringAttribute("id", this, "UNKNOWN")
				+ ".ReaderThread");
		readerThread.start();
	}

	/**
	 * Stops the reader thread.  This method will not return until
	 * the reader thread stops running, or 5 seconds elapse
	 */
	private void stopReaderThread()
	{
		if(readerThread != null) {
			if(readerThread.isAlive()) readerThread.interrupt();
			// This waits at most 5000 ms. The thread may still be running when it returns.
			try { readerThread.join(5000L); } catch(InterruptedException xx) {
				logger.warn("Interrupted while waiting for reader thread to die");
			}
		}
	}

	/**
	 * Closes the socket connection, if it is currently open.  If no
	 * socket is open, this method does nothing
	 */
	private synchronized void closeSocket()
	{
		// The socket is found through the status rather than a null test. An IOException from
		// close is dropped because the socket is discarded either way.
		if(getConnectionStatus() != 0) {
			try { socket.close(); } catch(IOException xx) { }
			setConnectionStatusAndSocket(null);
		}
	}

	/**
	 * Attempts to connect to the Orc server.  Update the state
	 * appropriately.  Caller should close socket if an exception
	 * is thrown.
	 *
	 * @throws IOException if an error occurs connecting to Orc server
	 */
	private void connect() throws IOException
	{
		logger.info("Connecting to Orc Server at "
				+ hostname + ":" + port);
		// if a problem occurs here, no reference to opened socket will be kept, closing above does not
		// need to worry about this
		setConnectionStatusAndSocket(new Socket(hostname, port));
		logger.info("Connected to Orc Server at "
				+ hostname + ":" + port);
	}

	/**
	 * Sends the logon message to the Orc server.
	 *
	 * @throws IOException if an error occurs connecting to Orc server
	 */
	private void sendLogon() throws IOException
	{
		OrcMessageWriter message = new OrcMessageWriter();
		message.start()
		       .dict("message_info")
		              .scalar("message_type", "LOGIN")
		       .endDict()
		       .scalar("login_id", getLoginId());

		if(password != null) {
			message.scalar("password", password);
		}

		if(debug) {
			message.scalar("debug", true);
		}

		if(allowPing) {
			message.scalar("allow_ping", true);

			if(pingInterval != -1) {
				message.scalar("ping_interval", pingInterval);
			}

			if(pingTimeout != -1) {
				message.scalar("ping_timeout", pingTimeout);
			}
		}

		message.end();

		// the logon message holds the password, so its content is not logged
		writeMessage(message, false);
		// logging in
		setConnectionStatus(2);
	}

	/**
	 * Writes an outgoing Orc message to the Orc system
	 *
	 * @param message the message to write to the Orc system
	 * @param logContent true to log the content of the message
	 * @throws IOException if an IO error occurs writing to Orc system
	 */
	private synchronized void writeMessage(OrcMessageWriter message, boolean logContent) throws IOException
	{
		// The write and the counter update run under this object's lock. Sends from callers and
		// ping echoes from the reader thread therefore never interleave on the stream.
		message.write(getSocket().getOutputStream());
		// ISO-8859-1 maps each byte to one char, so the logged text shows every byte. messagesSent
		// only counts writes that did not throw.
		if(logContent && logger.isInfoEnabled()) logger.info("OUT [" + new String(message.getBytes(), "ISO-8859-1") + "]");
		messagesSent++;
	}

	public synchronized void sendMessage(OrcMessage message) throws IOException, IllegalStateException
	{
		OrcMessageWriter writer = new OrcMessageWriter();
		message.flatten(writer);
		sendMessage(writer);
	}

	/**
	 * Sends a message to the orc system.  You should always request the
	 * lock on the gateway object (using the synchronized keyword) before calling
	 * checkCanSend(), then another thread cannot alter the state and cause
	 * the message to be written out while not connected.
	 *
	 * @throws IOException if an IO error occurs writing to Orc system
	 * @throws IllegalStateException if not connected to Orc system
	 */
	public synchronized void sendMessage(OrcMessageWriter message) throws IOException, IllegalStateException
	{
		// this bit of code checks that we are connected to the
		// orc system and throws IllegalStateException if not
		// 
		// see method checkCanSend
		checkCanSend();

		// checkCanSend and the write share one lock hold, so the status cannot change between the
		// check and the write.
		writeMessage(message, true);
	}


	/**
	 * Main loop for the reader thread, after the thread is started
	 * this method will run until the component is deactivated or
	 * logged out
	 */
	private void readerThreadMainLoop()
	{
		OrcProtocolPullParser parser = new OrcProtocolPullParser();
		// Never use more than 4k as the ByteBuffer's output buffer
		parser.setTap(new ByteBuffer(4 * 1024));

		// The loop ends only on deactivation or status 5. A dropped connection (status 0) leads to
		// another connect, not an exit.
		while(isComponentActive()) {
			int connectionStatus = getConnectionStatus();

			// logged out
			if(connectionStatus == 5) {
				break; // ========> BREAK
			}

			parser.reset();

			try {

				if(connectionStatus == 0) {
					connect();
				} else if(connectionStatus == 1) {
					// The parser is bound to the new socket's input before the logon is written,
					// so the reply is read on the next pass. If the logon write fails, the
					// IOException path resets to status 0.
					parser.setInput(getSocket().getInputStream());
					sendLogon();
				} else {
					boolean keepOpen = true;

					// logging in, logged in or logging out
					if(connectionStatus == 2
							|| connectionStatus == 3 
							|| connectionStatus == 4) {

						OrcMessage message = new OrcMessage();
						message.build(parser);
						// The counter changes under the lock because its getter is read from other
						// threads.
						synchronized(this) { messagesReceived++; }
						logMessage(parser.getTap());
						keepOpen = onMessageFromOrc(message);
					} else {
						// Any status outside 0 to 5 throws IllegalStateException, which none of
						// the catches below handle, so it ends the reader thread.
						throw new IllegalStateException("Unknown connection status: " + connectionStatus);
					}

					// A false from onMessageFromOrc drops the socket, which sets status 0. The
					// next pass then reconnects and sends a fresh logon.
					if(!keepOpen) closeSocket();
				}

			} catch(UnknownHostException xx) {
				// This is caught before IOException, its superclass, because an unresolvable host
				// is treated as permanent. The gateway deactivates itself instead of retrying.
				logger.error("Fatal error connecting to Orc Server, will deactivate", xx);
				try { setComponentActive(false); } catch(Exception xxx) { }
			} catch(InterruptedIOException xx) {
				// do nothing when interrupted IO exception
			} catch(IOException xx) {
				logger.error("Error communicating with Orc Server, closing socket", xx);
				// closeSocket sets status 0, so the next pass reconnects while the component is
				// still active. Only a failed connect waits first; a failure in any later state
				// reconnects at once.
				closeSocket();
				// only sleep if first re-initializing connection
				if(connectionStatus == 0) {
					// sleep 5 seconds so that if the Orc system shuts down while it is receiving
					// messages the client won't get into a loop retrying over and over very
					// fast
					try { Thread.sleep(5000L); } catch(InterruptedException xxx) { }
				}
			} catch(ParseException xx) {
				logger.error("Error parsing message at " + xx.getErrorOffset()
						+ " of [" + parser.getTap().toString() + "]");
				logger.error("Error is", xx);
				logger.error("Closing socket");
				closeSocket();
			}
		}
	}

	/**
	 * Logs the contents of an incoming Orc message
	 *
	 * @param messageBuffer the buffer of bytes to log
	 */
	private void logMessage(ByteBuffer messageBuffer)
	{
		if(logger.isInfoEnabled()) {
			StringBuffer message = new StringBuffer();
			message.append("IN  [");
			message.append(messageBuffer);
			message.append("]");
			logger.info(message);
		}
	}

	/**
	 * Called when a message is receieved from the Orc system.
	 * Transitions the connection status appropriately and passes
	 * the message to the message handlers.
	 *
	 * @param message the message that was received
	 * @return true to remain connected to Orc system, false to
	 *         close connection
	 * @throws IOException if an error occurs sending a reply to Orc system
	 */
	private boolean onMessageFromOrc(OrcMessage message) throws IOException
	{
		int error;
		String errorDescription;
		boolean reply;
		String messageType;
		int utcOffset = 0;
		try {
			messageType = message.getMessageType();
			reply = message.isReply();
			error = message.getError();
			errorDescription = message.getErrorDescription();

			// Get utcOffset ahead of time in case we are waiting
			// for the LOGIN reply
			if(reply && "LOGIN".equals(messageType)) {
				if(OrcConstants.isOKOrWarning(error)) {
					// A missing or malformed utc_offset in a successful LOGIN reply is caught
					// below and drops the connection, just like a bad header key.
					utcOffset = message.getRequiredIntegerValue("utc_offset");
				}
			}
		} catch(BadDataException xx) {
			logger.error("Error retrieving standard key from message", xx);
			// Returning false closes the socket, so a message with unreadable standard keys forces
			// a reconnect and a new logon.
			return false;
		} catch(MissingDataException xx) {
			logger.error("Error retrieving standard key from message", xx);
			return false;
		}

		if(OrcConstants.isError(error)) {
			//			if system error disconnect
			switch(error) {
			// Only these error numbers drop the connection. Any other error is not logged here,
			// and the message still goes through the state checks and on to the handlers.
			case 1002 :
			case 1003 :
			case 1011 :
			case 1012 :
			case 1013 :
				logger.error("Fatal system error: "
						+ formatOrcError(error, errorDescription));
				return false;
			}
		} else if(OrcConstants.isWarning(error)) {
			logger.warn("Warning received from Orc System"
					+ formatOrcError(error, errorDescription));
		} else if(errorDescription != null) {
			// A description arriving with a number that is neither an error nor a warning is still
			// logged as a warning.
			logger.warn("Warning received from Orc System" + formatOrcError(error, errorDescription));
		}

		// logging in
		if(getConnectionStatus() == 2) {

			if(reply && "LOGIN".equals(messageType)) {
				if(OrcConstants.isOKOrWarning(error)) {
					// Set offset here so that getUTCOffsetInSeconds works later
					setUTCOffset(utcOffset);

					// logged in
					setConnectionStatus(3);
					return true; // ========> EARLY RETURN
				} else if(error == 1001) {
					// Invalid user id
					logger.error("Error logging in to Orc System, perhaps you have the wrong UserID or"
							+ " Password, or perhaps this UserID/Password is already logged in: "
							+ formatOrcError(error, errorDescription));
					return false;
				} else {
					logger.error("Error logging in to Orc system: "
							+ formatOrcError(error, errorDescription));
					return false;
				}
			} else {
				// While status is 2, anything other than the LOGIN reply ends the connection. No
				// other message reaches the handlers before login completes.
				logger.warn("Unexpected message recieved while waiting for logon reply: "
						+ message);
				return false;
			}
		} else if(getConnectionStatus() == 4) {
			// logging out
			if(reply && "LOGOUT".equals(messageType)) {
				// Only error 0 completes the logout. Any other result leaves status at 4, and the
				// reply still goes to the handlers. After status 5, the reader loop stops on its
				// next pass.
				if(error == 0) {
					// logged out
					setConnectionStatus(5);
					return true; // ========> EARLY RETURN
				} else {
					logger.error("Error logging out of Orc system: "
							+ formatOrcError(error, errorDescription));
					// Do not return, a logout reply is a normal message that we should fire to handlers
				}
			}
		}
		if(!reply && "PING".equals(messageType)) {
			// Do not fire ping messages to handlers at all
			if(getConnectionStatus() == 3) sendMessage(PING_MSG);
			// The ping time is recorded in every state, but the echo above is only sent once
			// logged in (status 3). Pings never reach the handlers.
			updateLastPingTime();
		} else {
			fireMessageToHandlers(message);
		}

		return true;
	}

	/** Ping message */
	private static final OrcMessageWriter PING_MSG;
	static {
		// This is built once at class load and shared by every gateway for all ping echoes.
		final OrcMessageWriter message = new OrcMessageWriter();
		message.start()
		       .dict("message_info")
	           		.scalar("message_type", "PING")
	       		.endDict()
	       .end();
		PING_MSG = message;
	}

	/**
	 * Returns a String representing an Orc error number and description
	 *
	 * @param errorNumber the number of the Orc error
	 * @param errorDescription the description of the Orc error
	 * @return a string to add to displayed error message
	 */
	public static String formatOrcError(int errorNumber, String errorDescription)
	{
		// A null description shows as "[n]: null".
		return "[" + errorNumber + "]: " + errorDescription;
	}

}
