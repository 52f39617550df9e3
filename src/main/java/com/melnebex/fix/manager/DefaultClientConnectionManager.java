/*
 * Keeps an outbound session connected and logged on for one session manager, which must be set
 * before the component is opened or activated. Activating the component builds a
 * LogonControlledTask on first use and runs it through a MonitoredTaskController. The task sleeps
 * while the session is logged on. Otherwise it connects, starts the session, sends a logon, waits
 * for the reply and hands the logged-on session to the session manager. When the session manager
 * reports that the session ended, onSessionManagerExit sets the startNewConnection and
 * startNewSession flags that the task reads on its next attempt, and it reactivates or stops the
 * component.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Session;
import com.melnebex.fix.SessionFactory;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.ConnectionFactory;
import com.melnebex.fix.connection.IConnectionFactory;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.event.SessionStatusListenerBase;
import com.melnebex.fix.exception.FatalProtocolException;
import com.melnebex.fix.exception.LogonException;
import com.melnebex.fix.exception.NonFatalProtocolException;
import com.melnebex.fix.exception.ProtocolException;
import com.melnebex.fix.message.IMessageFactory;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFactory;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.task.ControlledTaskBase;
import com.melnebex.util.task.IControlledTask;
import com.melnebex.util.thread.MonitoredTaskController;

import java.util.Date;
import java.util.Properties;

public class DefaultClientConnectionManager extends ComponentHelper implements IClientConnectionManager {

    /**
     * Pause between checks while the session is logged on; it is passed to the task's sleep.
     */
    private long checkInterval = 10000L;
    private Connection conn;
    private Date connectionTime = null;
    private Session session;
    private ISessionManager sessionManager;

    /**
     * Shared by all instances. connect uses them to obtain the connection and to continue a
     * session for the server connection point.
     */
    private static IConnectionFactory connectionFactory = ConnectionFactory.getInstance();
    private static SessionFactory sessionFactory = SessionFactory.getInstance();

    private ILogger logger = LoggerManager.getLogger(DefaultClientConnectionManager.class);
    private boolean logAllConnectionAttempts = false;
    private Date logonTime = null;

    /**
     * A missing session manager or a null schedule flag counts as inside the schedule.
     */
    private boolean isOutsideSchedule() {

        boolean outsideSchedule = false;

        if (this.sessionManager != null) {
            Boolean outsideScheduleFlag = this.sessionManager.isOutsideSchedule();

            outsideSchedule = outsideScheduleFlag != null && outsideScheduleFlag.booleanValue();
        }

        return outsideSchedule;
    }

    /**
     * Hook for failed logon attempts. run uses the result as the new active state while the
     * component is still active, and processLogonResponse stops waiting for a reply when it
     * returns false. The default keeps retrying.
     */
    protected boolean onException(Exception ex) {

        return true;
    }

    protected boolean onOutOfSequenceLogout(LoggedOnStatusEvent e) {

        return true;
    }

    /**
     * Hook called for each message read while waiting for the logon reply. Returning false ends
     * the wait, but that message is still passed to the message processors first.
     */
    protected boolean onResponse(Message m) {

        return true;
    }

    /**
     * Reactivates with both flags cleared, so the next attempt reuses the existing connection and
     * session if they are still started.
     */
    protected void onSessionManagerLogoutExit(Message m) {

        setStartNewConnection(false);
        setStartNewSession(false);

        try {
            setComponentActive(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Event types 5 and 6 reuse the connection and session and reactivate. Types 7 and 8 do the
     * same but then deactivate, so the component ends up inactive. Every other type forces a new
     * connection and session before reactivating.
     */
    protected void onSessionManagerLogoutExit(LoggedOnStatusEvent e) {

        switch (e.getLogonEventType()) {
            case 5 :
            case 6 :
                this.onSessionManagerLogoutExit(e.getMessage());
                break;

            case 7 :
            case 8 :
                this.onSessionManagerLogoutExit(e.getMessage());
                try {
                    setComponentActive(false);
                } catch (Exception ex) {
                }
                break;

            default :
                setStartNewConnection(true);
                setStartNewSession(true);

                try {
                    setComponentActive(true);
                } catch (Exception ex) {
                }
                break;
        }
    }

    /**
     * Decides whether and how to reconnect after the session manager ends a session. Outside the
     * schedule, or with an inactive session manager, the component is deactivated. A logon status
     * event is dispatched by its event type, and a protocol exception keeps the connection but
     * starts a new session. Any other reason, including null, starts both anew.
     */
    public void onSessionManagerExit(Object reason) {

        logger.info("Session terminated.", null);

        try {
            boolean outsideSchedule = isOutsideSchedule();

            if (outsideSchedule) {
                try {
                    setComponentActive(false);
                } catch (Exception schedEx) {
                }

                logger.info("Outside schedule. Will not attempt reconnect at this time", null);
            } else {
                if (this.sessionManager != null && this.sessionManager.isComponentActive()) {
                    if (reason instanceof LoggedOnStatusEvent) {
                        LoggedOnStatusEvent e = (LoggedOnStatusEvent) reason;
                        this.onSessionManagerLogoutExit(e);
                    } else if (reason instanceof ProtocolException) {

                        setStartNewConnection(false);
                        setStartNewSession(true);

                        try {
                            setComponentActive(true);
                        } catch (Exception ex) {
                        }
                    } else {
                        setStartNewConnection(true);
                        setStartNewSession(true);

                        try {
                            setComponentActive(true);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    try {
                        setComponentActive(false);
                    } catch (Exception ex) {
                    }
                    logger.info("SessionManager is inactive. Will not attempt reconnect", null);
                }
            }
        } catch (Exception ex) {
            logger.error("onSessionManagerExit", ex);
        }
    }

    protected void onStartConnect() {
    }

    protected void onStartLogon(Message m) {
    }

    /**
     * Logs only the first failure after the task starts, because run clears reportedReconnecting,
     * unless logAllConnectionAttempts is set; later failures are silent.
     */
    private void reportException(Exception ex) {
        boolean report = logAllConnectionAttempts || !this.reportedReconnecting;

        if (report) {

            logger.error(ex);
            logger.debug("reportException", ex);
            if (isComponentActive())
                logger.info("Attempting to reconnect...", null);

            this.reportedReconnecting = true;
        }
    }

    protected Date getConnectionTime() {

        return connectionTime;
    }

    /**
     * Uses the session's message factory once a session exists, so the logon matches its protocol,
     * and the default factory before the first connection. Subclasses may override this method,
     * and onStartLogon can still change the result before it is sent.
     */
    protected Message getLogonMessage() throws Exception {

        logger.debug("getLogonMessage()");

        IMessageFactory mf;

        if (this.session == null)
            mf = MessageFactory.getInstance();
        else
            mf = this.session.getMessageFactory(); // Protocol specific

        Message lm = mf.createMessage("A");

        lm.setField("108", 0); // HeartBtInt
        lm.setField("98", 0); // EncryptMethod, not required

        return lm;
    }

    protected Date getLogonTime() {

        return logonTime;
    }

    protected Session getSession() {

        return this.session;
    }

    public ISessionManager getSessionManager() {

        return this.sessionManager;
    }

    public boolean isConnectionScheduled() {

        return true;
    }

    public void setSessionManager(ISessionManager sessionManager) {

        // sessionManager must not be null, because its party names a per-party logger that
        // replaces the class logger.
        this.sessionManager = sessionManager;
        logger =
            LoggerManager.getLogger(
                DefaultClientConnectionManager.class.getName() + "." + sessionManager.getParty());
    }

    public long getCheckInterval() {

        return checkInterval;
    }

    public void setCheckInterval(long checkInterval) {

        this.checkInterval = checkInterval;
    }

    /**
     * Retry loop run by the MonitoredTaskController. It reads and writes the outer conn, session
     * and flag fields directly.
     */
    class LogonControlledTask extends ControlledTaskBase {
        private Message logonResponse;
        private boolean loggedOn;

        public LogonControlledTask() {
        }

        /**
         * Starts the session with the session manager's pending sequence numbers and reports
         * whether a full reset to 1/1 took place. With resetOnLogon, any number of 0 or below
         * becomes 1: pending in 0 and out 5 start at 1 and 5 and return false, while 0 and 0 start
         * at 1 and 1 and return true. Without resetOnLogon the pending numbers pass through
         * unchanged and the result is always false.
         */
        private boolean startSession() throws Exception {
            int inMsgSeqNum = sessionManager.getPendingInMsgSeqNum();
            int outMsgSeqNum = sessionManager.getPendingOutMsgSeqNum();

            if (resetOnLogon) {
                // Use the pending sequence numbers when set, otherwise start from 1
                if (inMsgSeqNum <= 0) {
                    inMsgSeqNum = 1;
                }

                if (outMsgSeqNum <= 0) {
                    outMsgSeqNum = 1;
                }
            }

            session.start(inMsgSeqNum, outMsgSeqNum);

            return (inMsgSeqNum == 1 && outMsgSeqNum == 1 && resetOnLogon);
        }

        /**
         * A null connection from the factory becomes an exception, which run's catch treats like
         * any other failed attempt. connectionTime is set only when a connection was obtained.
         */
        private void connect() throws Exception {
            IConnectionPoint serverConnectionPoint = sessionManager.getConnectionPoint();

            onStartConnect();
            conn = connectionFactory.getConnection(serverConnectionPoint);

            if (conn == null) {
                throw new Exception("No connection configured for: " + serverConnectionPoint);
            } else {
                connectionTime = new java.util.Date();
                session = sessionFactory.continueSession(serverConnectionPoint, conn);
            }
        }

        /**
         * Connects only when a new connection is requested or the current one is missing or
         * stopped. Starts the session only when a new session is requested or it is not started,
         * so after a clean logout both can be reused. The session is registered as pending with
         * the session manager before the logon is sent.
         */
        private void initiateLogonSequence() throws Exception {
            boolean resetSequence = false;

            if (isStartNewConnection() || conn == null || !conn.isStarted()) {
                connect();
            }

            sessionManager.setPendingSession(session);
            session.addSessionStatusEventListener(mySessionListener);

            if (isStartNewSession() || !session.isStarted()) {
                resetSequence = startSession();
            }

            Message logonMessage = getLogonMessage();

            // ResetSeqNumFlag is not sent for FIX 4.0
            if (resetSequence && !session.getFixVersion().equals("4.0")) {
                logonMessage.setField("141", "Y");
            }

            onStartLogon(logonMessage);
            // logonTime marks the moment just before the logon is sent, not the arrival of the
            // reply.
            logonTime = new Date();
            session.send(logonMessage);
        }

        private void processLogonResponse() throws Exception {
            String msgType = null;
            Message message = null;

            // Clearing the flags here means a later attempt reuses this connection and session
            // unless a failure in run sets them again.
            setStartNewConnection(false);
            setStartNewSession(false);

            boolean okToContinue;

            // Every message goes to the session manager's processors before its type is checked.
            // The wait ends when the task is told to stop, onResponse or onException returns
            // false, a logon reply arrives, or msgType "5" arrives. It also ends when a read fails
            // non-fatally before any message was read, since msgType is then still null.
            do {
                try {
                    message = session.getMessage();
                    session.processedMessage(message);
                    okToContinue = onResponse(message);

                    sessionManager.fireMessageToProcessors(message);
                    msgType = message.getField("35").getStringFieldValue(); // MsgType

                    loggedOn = msgType.equals("A");

                    if (loggedOn) {
                        logonResponse = message;
                    }
                } catch (FatalProtocolException fpe) {
                    logger.error("", fpe);
                    throw fpe;
                } catch (NonFatalProtocolException npe) {
                    logger.info("Waiting logon response...", npe);
                    okToContinue = onException(npe);
                }
            } while (shouldContinue()
                && okToContinue && !loggedOn && msgType != null && !msgType.equals("5"));
            
            if (loggedOn) {
                // A successful logon clears the attempt count, so the limit counts only attempts
                // made since the last successful logon.
                numLogonAttempts = 0;
                sessionManager.setSession(session, logonResponse);
            }
        }

        public void run() {
            logger.info("Starting connection retries.");
            reportedReconnecting = false;
            try {
                // Loops until the task is stopped, the session manager is missing or blocked, or
                // the logon attempt limit is reached.
                while (shouldContinue()
                    && sessionManager != null
                    && !sessionManager.isBlocked() && !isMaxLogonAttemptsReached()) {
                    // A started connection with a logged-on session needs no action, so the task
                    // only waits checkInterval before checking again.
                    if (conn != null
                        && conn.isStarted()
                        && session != null
                        && session.isLoggedOn()) {
                        this.sleep(getCheckInterval());
                    } else {
                        try {
							// Attempts are counted only when a limit is set. With a limit of 3, a
							// third failed attempt leaves the count at 3, so the loop ends after
							// its delay.
							if ( maxLogonAttempts > 0 ) {
								numLogonAttempts++;
								logger.info("Number of logon attempts now made is " + numLogonAttempts + 
															" of " + maxLogonAttempts );
							};
                            initiateLogonSequence();
                            processLogonResponse();
                        } catch (Exception ex) {

							// A LogonException with code 301, logged as an incoming sequence
							// number that is too low, deactivates the component only when
							// stopReconnectOnSeqNumTooLow is set.
							if ( stopReconnectOnSeqNumTooLow 
								&& ex instanceof LogonException 
								&& ((LogonException) (ex)).getCode() ==  301) {
								logger.info("Incoming message sequence number too low so will not try to reconnect.");
								setComponentActive(false);
							};
                            // onException decides whether an active component stays active; the
                            // schedule check that follows can still deactivate it.
                            if (isComponentActive())
                                setComponentActive(onException(ex));

                            if (isComponentActive() && isOutsideSchedule()) {
                                logger.info("Outside schedule so will not try to reconnect.");
                                setComponentActive(false);
                            }

                            // After any failure the next attempt must build a new connection and
                            // session, so both are closed here.
                            setStartNewConnection(true);
                            setStartNewSession(true);

                            if (conn != null) {
                                conn.close();
                            }

                            if (session != null) {
                                session.close();
                            }

                            reportException(ex);
                        }

                        // This delay follows every attempt, successful or not, before the loop
                        // re-checks its conditions.
                        this.sleep(getReconnectDelay());
                    }
                }

				if ( isMaxLogonAttemptsReached() )
					logger.info("Maximum number of logon attempts [" + maxLogonAttempts + "] reached.");
					
				// When the loop stopped because shouldContinue turned false, the active state is
				// left alone; the other exit reasons deactivate the component.
				if ( sessionManager == null
					|| sessionManager.isBlocked()
					|| isMaxLogonAttemptsReached() ) {
					setComponentActive(false);
				};
				
            } catch (Exception ex) {
                // Exceptions thrown outside an attempt, such as from sleep or setComponentActive,
                // end the task and are recorded with addException.
                addException(ex);
            }

            logger.info("Stopping connection retries.");
        }

    }

    private int numLogonAttempts;
    private boolean stopReconnectOnSeqNumTooLow = false;

    /**
     * A limit of 0 or below turns the limit off.
     */
    private boolean isMaxLogonAttemptsReached() {
    	return maxLogonAttempts > 0 && numLogonAttempts >= maxLogonAttempts;
    }

    private long reconnectDelay = 10000L;

    private int maxLogonAttempts;

    public boolean isLogAllConnectionAttempts() {

        return logAllConnectionAttempts;
    }

    public void setLogAllConnectionAttempts(boolean logAllConnectionAttempts) {

        this.logAllConnectionAttempts = logAllConnectionAttempts;
    }

    public long getReconnectDelay() {

        return reconnectDelay;
    }

    public void setReconnectDelay(long reconnectDelay) {

        this.reconnectDelay = reconnectDelay;
    }

    public boolean isResetOnLogon() {

        return resetOnLogon;
    }

    public void setResetOnLogon(boolean resetOnLogon) {

        this.resetOnLogon = resetOnLogon;
    }

    private MonitoredTaskController logonMonitoredTaskController;
    private IControlledTask logonControlledTask;

    /**
     * One listener per manager, added to the session again on each logon sequence. It forwards
     * out-of-sequence logouts to onOutOfSequenceLogout.
     */
    private ISessionStatusEventListener mySessionListener = new MySessionListener(this);
    private boolean reportedReconnecting = false;
    private boolean resetOnLogon = false;
    /**
     * Both flags start true, so the first attempt opens a new connection and starts a new session.
     * processLogonResponse clears them, and failures in run or onSessionManagerExit set them
     * again.
     */
    private boolean startNewConnection = true;
    private boolean startNewSession = true;

    {
        setAttribute("notEffectedByHA", "true");
    }

    public DefaultClientConnectionManager() {
        this(null);
    }

    public DefaultClientConnectionManager(Properties props) {
        super(props);
    }

    public void setMaxLogonAttempts(int maxLogonAttempts) {
        this.maxLogonAttempts = maxLogonAttempts;
    }

    protected boolean isStartNewConnection() {
        return startNewConnection;
    }

    protected void setStartNewConnection(boolean startNewConnection) {
        this.startNewConnection = startNewConnection;
    }

    protected boolean isStartNewSession() {
        return startNewSession;
    }

    protected void setStartNewSession(boolean startNewSession) {
        this.startNewSession = startNewSession;
    }

    /**
     * Refuses to open without a session manager, since the logon task reads it on every pass.
     */
    public boolean openComponent() throws Exception {
        if (sessionManager == null) {
            throw new RuntimeException("DefaultClientConnectionManager: Missing SessionManager");
        }

        return super.openComponent();
    }

    public void setStopReconnectOnSeqNumTooLow(boolean b) {
        stopReconnectOnSeqNumTooLow = b;
    }

    /**
     * Activating requires a session manager, creates the task and its controller only on first
     * use, and asks the controller to run the task; deactivating cancels it. The attempt count is
     * reset only when a limit is set and the superclass call returned false.
     */
    public boolean setComponentActive(boolean newVal) throws Exception {
        logger.debug("setActive(" + newVal + ")");

        boolean currentVal = super.setComponentActive(newVal);

        if (newVal) {
             if (sessionManager == null) {
                throw new RuntimeException(
                    "DefaultClientConnectionManager: Missing SessionManager");
            }

            if (logonMonitoredTaskController == null) {
                logonControlledTask = new LogonControlledTask();
                logonMonitoredTaskController =
                    new MonitoredTaskController(
                        "DefaultClientConnectionManager",
                        logonControlledTask);
            }

            if ( maxLogonAttempts > 0 && ! currentVal ) { // Reset the number of logon attempts made - not valid < 1
            	logger.info("Resetting the number of logon attempts made to zero.");
            	numLogonAttempts = 0;
            }
            logonMonitoredTaskController.tryRun();
        } else {
            if (logonMonitoredTaskController != null) {
                logonMonitoredTaskController.cancel();
            }
        }

        return currentVal;
    }

    /**
     * Forwards only event type 6 to its manager, casting the event object to LoggedOnStatusEvent.
     */
    static class MySessionListener extends SessionStatusListenerBase {
        private final DefaultClientConnectionManager manager;

        MySessionListener(DefaultClientConnectionManager manager) {
            this.manager = manager;
        }

        public void onLoggedOnStatusChange(
            CSEventObject e,
            int eventType,
            Message message,
            boolean isUs,
            boolean isOutgoing,
            IConnectionPoint connectionPoint,
            Connection connection,
            String text) {

            // Out of sequence logout
            if (eventType == 6) {
                LoggedOnStatusEvent logoutEvent = (LoggedOnStatusEvent) e;
                manager.onOutOfSequenceLogout(logoutEvent);
            }
        }

    }

}
