/*
 * Manages one FIX connection point and routes traffic between its live session and a chain of
 * message processors. openComponent finds the connection point whose configured manager is this
 * instance, then refreshComponent loads the blocked flag from the persister and, for client-side
 * points, builds a client connection manager. A session installed through setSession gets a reader
 * thread that runs run(), pulling inbound messages through fireCommon to the processors and
 * sending a FIX reject when any processor fails; outbound messages arrive at onMessageToFix and
 * pass send's checks. Sequence numbers, reset time, blocked state and the last logon status come
 * from the live session when there is one, otherwise from the persister or the pending fields.
 * Listeners added here get manager events from smListenerSupport and are also attached to every
 * session so they hear its status events directly.
 */
package com.melnebex.fix.manager;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.Session;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.connection.ConnectionFactory;
import com.melnebex.fix.event.ActiveStatusEvent;
import com.melnebex.fix.event.BlockedStatusEvent;
import com.melnebex.fix.event.ExceptionThrownEvent;
import com.melnebex.fix.event.InMessageDecryptedEvent;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.event.NewSessionEvent;
import com.melnebex.fix.event.ResetEvent;
import com.melnebex.fix.event.SessionStatusEventRouter;
import com.melnebex.fix.event.SessionStatusListenerBase;
import com.melnebex.fix.event.UpdatedMessageSeqNumEvent;
import com.melnebex.fix.exception.FatalProtocolException;
import com.melnebex.fix.exception.MessageProcessorRejectException;
import com.melnebex.fix.exception.NonFatalProtocolException;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SmartMessageFactory;
import com.melnebex.fix.processor.ConnectionStatusMessage;
import com.melnebex.fix.processor.FIXRoutingHint;
import com.melnebex.fix.processor.FIXSourceListenerBase;
import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.fix.processor.ILink;
import com.melnebex.fix.processor.ResetMessage;
import com.melnebex.fix.util.persistence.IExtendedPersister;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.util.component.DefaultComponentStatus;
import com.melnebex.util.component.IComponentStatus;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.dataactive.IHasAttributes;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.ExceptionMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.IEventArchiver;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ListenerExceptionEntry;
import com.melnebex.util.schedule.IScheduledTask;
import com.melnebex.util.schedule.IScheduler;
import com.melnebex.util.schedule.ITimeSpec;
import com.melnebex.util.schedule.SchedulingFactory;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The class initiates and terminates a connection with a certain configuration
 * and then directs traffic from the connection to a message processing object.
 */
public class SessionManager extends FIXSourceListenerBase 
    implements ISessionManager, IUsesConfigurationObject, Runnable, Serializable {
   
   /**
    * Starts under the class name only; setConnectionPoint swaps in a logger named for the
    * connection point, so output after openComponent goes to that per-point logger. Transient, so
    * default serialization does not write it.
    */
   private transient ILogger logger =
      LoggerManager.getLogger(sessionManagerClass());
   /**
    * Read once at class load from whether the system property exists at all, whatever its value.
    * When set, listenToSession does not attach the inner status listener, so that listener's
    * termination-status bookkeeping does not run for those sessions.
    */
   private static boolean reuseMessage = System.getProperty("reuseMessage") != null;
   /**
    * Set by the mere presence of the system property; when set, setSession hands this manager to
    * each new session through session.setSessionManager.
    */
   private static boolean pushInput = System.getProperty("pushInput") != null;
    
   /**
    * Mirrored to persister attribute 2 by setBlocked and reloaded from it by refreshComponent and
    * setComponentActive(true). While set, connectSession(true) throws and activation does not
    * start the client connection manager.
    */
   private transient boolean blocked = false;
   /**
    * Created only by refreshComponent, and only when ConnectionFactory reports a client connection
    * for this point. While it is null, run()'s finally block closes the session itself instead of
    * handing the termination cause over.
    */
   private transient IClientConnectionManager clientConnectionManager;

   private IConfigurationObject configuration=null;
   
   /**
    * Reread from the connectOnActivation attribute (default true) in refreshComponent;
    * setComponentActive(true) starts the client connection manager only while this is set.
    */
   private transient boolean connectOnActivation = true;
   /**
    * Changed only through setConnected, which tells the processors when the value flips.
    * isSessionAlive requires it, so clearing it ends the read loop after the current message.
    */
   private transient boolean connected = false;
   /**
    * Key for every configuration lookup here: the configured session, its persister, its
    * properties and its schedule tasks.
    */
   private IConnectionPoint connectionPoint;
   
   /**
    * Two fixed instances reused for every message: fireCommon stamps each outgoing event's message
    * with one of them according to isBuySide().
    */
   private transient FIXRoutingHint routingHintBuy = new FIXRoutingHint(true);
   private transient FIXRoutingHint routingHintSell = new FIXRoutingHint(false);
   
   /**
    * Most recent link passed to setLink; it is unhooked before a new one is wired in, and
    * removeLink clears it.
    */
   private transient ILink link;
   private transient int loggingLevel = 0;
   /**
    * Message handed over together with the session in setSession; run() gives it to the processors
    * before reading anything else.
    */
   private transient Message firstMessage = null;

   /**
    * Inner listener that turns session status events into component status and reset notifications
    * for the processors; reset() and setPendingReset call it directly as well.
    */
   private transient MySessionStatusListener mySessionListener = new MySessionStatusListener(this);
   /**
    * Returned by getComponentStatus as the same object each time, so termination codes written by
    * reportException and the inner listener are visible to every holder.
    */
   private transient IComponentStatus myStatus = new DefaultComponentStatus();
   /**
    * Used as the reader thread's name and as the prefix of error logs; setConnectionPoint replaces
    * it with a name that includes the connection point.
    */
   private transient String name = "SessionManager";
    
   /**
    * Becomes true once a processor chain is built for IFIXMessageProcessor and is not reset
    * afterwards; while true, setLink wires links under that single class instead of the listener
    * and source pair.
    */
   private transient boolean oldMessageProcessorChain = false;

    /**
     * Holds the inbound number requested while no session is live; setInMsgSeqNum writes here only
     * when session is null. setSession and reset set it to 0, setPendingReset to 1.
     */
    private transient int pendingInMsgSeqNum = 0;
    /**
     * Outbound counterpart of pendingInMsgSeqNum, following the same rules.
     */
    private transient int pendingOutMsgSeqNum = 0;
   /**
    * Reader currently running run(). dropSession clears it before interrupting the thread, so
    * isSessionAlive turns false on the loop's next check.
    */
   private transient Thread readThread;
   /**
    * Session still being set up, registered by setPendingSession; setSession clears it, and
    * dropSession closes it along with the active session.
    */
   private transient Session pendingSession = null;
   /**
    * Active session, or null when none; run() clears it through setSession(null, null) when the
    * reader exits.
    */
   private transient Session session = null;

   /**
    * Holds the ISessionManagerListener instances; listenToSession copies each of them onto every
    * new or pending session.
    */
   private transient DefaultNotifySupport smListenerSupport = new DefaultNotifySupport();
   /**
    * Why the last session ended: the exception from reportException or the status event from the
    * inner listener. setSession clears it for a new session, and run() hands it to the client
    * connection manager on exit.
    */
   private transient Object terminationCause;
   
   //------------------------------------------------------------------------
   /**
      * Adds a ISessionManagerListener.
      * @param newListener ISessionManagerListener
      */
    public void addListener(ISessionManagerListener newListener) {
      // Besides the manager-level registration, the listener is attached to the live session right
      // away; sessions created later pick it up in listenToSession.
      logger.debug("addListener(" + newListener + ")");
      smListenerSupport.addListener(newListener);
      if (session != null) {
        session.addSessionStatusEventListener(newListener);
      }
   }
   //------------------------------------------------------------------------
    public boolean closeComponent() throws java.lang.Exception {
      // The client connection manager is switched off and closed before the session is dropped, so
      // it does not start a new connection while the old one is being torn down.
      if (clientConnectionManager != null) {
         clientConnectionManager.setComponentActive(false);
         clientConnectionManager.closeComponent();
         clientConnectionManager = null;
      }
      dropSession();
      return super.closeComponent();
   }
   //------------------------------------------------------------------------
   /**
      * closeSessionAndConnection absorbs closure exceptions.
      */
    private void closeSessionAndConnection(Session session) {
      // Gets the connection before closing the session, and closes each in its own try, so a
      // failure in session.close() does not leave the connection open. A null session is a no-op.
      if (logger.isDebugEnabled()) {
         logger.debug("closeSessionAndConnection(" + session + ")");
      }
      if (session != null) {
         Connection connection = session.getConnection();
         try {
            session.close();
         }
         catch (Exception e) {
         }
         try {
            connection.close();
         }
         catch (Exception e) {
         }
      }
   }
   //------------------------------------------------------------------------
   private void configureClientConnectionManager() throws Exception {
      logger.debug("configureClientConnectionManager()");
      // The class name comes from the clientConnectionManager attribute; if that is absent,
      // DefaultClientConnectionManager is used. Either way the class needs a public no-argument
      // constructor because newInstance creates it.
      String className = (String) getAttribute("clientConnectionManager");
      Class clientConnectionManagerClass = className == null
                                         ? defaultClientConnectionManagerClass()
                                         : Class.forName(className);
      clientConnectionManager = (IClientConnectionManager) clientConnectionManagerClass.newInstance();
      // Defaults when attributes are absent: 10000 for both check interval and reconnect delay, 0
      // logon attempts, false for every boolean flag.
      clientConnectionManager.setCheckInterval(AttributeUtility.getLongAttribute("checkInterval", this, 10000L));
      clientConnectionManager.setReconnectDelay(AttributeUtility.getLongAttribute("reconnectDelay", this, 10000L));
      clientConnectionManager.setResetOnLogon(AttributeUtility.getBooleanAttribute("resetOnLogon", this, false));
      clientConnectionManager.setLogAllConnectionAttempts(AttributeUtility.getBooleanAttribute("logAllConnectionAttempts", this, false));
      clientConnectionManager.setMaxLogonAttempts(AttributeUtility.getIntAttribute("maxLogonAttempts", this, 0));
      clientConnectionManager.setStopReconnectOnSeqNumTooLow(AttributeUtility.getBooleanAttribute("stopReconnectOnSeqNumTooLow", this, false));
      copyStringAttribute(clientConnectionManager, "passwordStoreServiceName");
      copyStringAttribute(clientConnectionManager, "userName");
      copyStringAttribute(clientConnectionManager, "passwordExpiryEmailDayFilter");
      // The back reference is set before openComponent, so the new manager can already reach this
      // session manager while it opens.
      clientConnectionManager.setSessionManager(this);
      clientConnectionManager.openComponent();
   }
   //------------------------------------------------------------------------
   /**
      * @param target IHasAttributes
      * @param attributeName String
      */
    private void copyStringAttribute(IHasAttributes target, String attributeName) {
      // Copies the value even when the attribute is missing, in which case the target's attribute
      // is set to null.
      target.setAttribute(attributeName,
                          AttributeUtility.getStringAttribute(attributeName, this, null));
   }
   //------------------------------------------------------------------------
    public void connectSession() throws Exception {
      connectSession(true, null);
   }
   //------------------------------------------------------------------------
    public void connectSession(boolean connected, String reason) throws Exception {
      logger.debug("connectSession(" + connected + ", " + reason + ")");
      // Connecting only switches on the client connection manager; with none, as on a point
      // without a client connection, nothing is started and only the active status event goes out.
      if (connected) {
         if (isBlocked()) {
            // Blocked sessions are refused outright; setBlocked(false) has to come first.
            throw new FatalProtocolException(304,
                                             "Cannot connect blocked session. Unblock it first.");
         }
         logger.info("Attempting session connection");
         if (clientConnectionManager != null) {
            clientConnectionManager.setComponentActive(true);
         }
      }
      else {
         logger.info("Attempting session disconnection");
         if (session != null) {
            // Disconnecting sends a FIX Logout (MsgType 5) with the optional reason in Text (tag
            // 58); the connection itself is not closed here. With no live session nothing is sent.
            Message logoutMessage = session.getMessageFactory().createMessage("5");
            if (reason != null) {
               logoutMessage.setField("58", reason);
            }
            session.send(logoutMessage);
         }
      }
      // Fired on both branches, including a connect request that had no client connection manager
      // to start.
      fireActiveStatusEvent();
   }
   //------------------------------------------------------------------------
    public void createProcessorChain(Class c, Element e) throws Exception {
      // Only an exact match with the IFIXMessageProcessor class sets the flag; other chain classes
      // leave it as it is.
      if (fixMessageProcessorClass().equals(c)) {
         oldMessageProcessorChain = true;
      }
      super.createProcessorChain(c, e);
   }
   //------------------------------------------------------------------------
   /**
    * dropSession() immediately disconnects from session and causes reader termination.
    */
    public synchronized void dropSession() {
      logger.debug("dropSession()");
      // Synchronized so two concurrent drops cannot both act on the same reader.
      if (readThread != null) {
         Thread reader = readThread;
         // Clearing the field before interrupting makes isSessionAlive false, so the reader leaves
         // its loop even if the interrupt is absorbed somewhere.
         readThread = null;
         reader.interrupt();
         try {
            // Waits at most one second; a reader that is still alive is only logged, and dropping
            // goes ahead anyway.
            reader.join(1000L);
            if (reader.isAlive()) {
               logger.warn("Failed to join with Session reader thread " + reader.getName());
            }
         }
         catch (Exception e) {
         }
      }
      // The session field itself is not cleared here; the reader's finally block does that through
      // setSession(null, null).
      closeSessionAndConnection(session);
      closeSessionAndConnection(pendingSession);
   }
   //------------------------------------------------------------------------
    public void fireActiveStatusEvent() {
      // Bundles three states into one event; the outside-schedule value may be null when no
      // scheduler is available.
      smListenerSupport.fireNotify(
         new ActiveStatusEvent(this,
                               isComponentActive(),
                               isOutsideSchedule(),
                               isUnderConstruction()));
   }
   //------------------------------------------------------------------------
   // TODO: Ensure that consumer of the exception is robust where the method
   //       returns null.
   private java.util.List fireCommon(MessageEvent msgEvent) {
      // Returns null when dispatch reports no listener failures; otherwise a list of
      // ListenerExceptionEntry objects for the caller to act on.
      if (logger.isDebugEnabled()) {
         logger.debug("fireCommon(" + msgEvent + ")");
      }
      java.util.List exceptions = null;
      try {
        // The routing hint is set on the message before dispatch so every processor sees the side
        // chosen by isBuySide().
        msgEvent.getMessage().setRoutingHint(isBuySide() ? routingHintBuy : routingHintSell);
        exceptions = fireMessageEvent(msgEvent);
      }
      catch (Exception e) {
         // A throw from setRoutingHint or from dispatch leaves the list unassigned, so this branch
         // produces a fresh one-entry list holding the thrown exception.
         if (exceptions == null) {
            exceptions = new java.util.ArrayList();
         }
         exceptions.add(new ListenerExceptionEntry(this, e, false));
      }
      return exceptions;
   }
   //------------------------------------------------------------------------
   private void fireException(Exception exception) {
      // Reports an exception by sending it through the same processor path as inbound messages,
      // wrapped as an ExceptionMessage whose event source is the current session.
      if (logger.isDebugEnabled()) {
         logger.debug("fireException(" + exception + ")");
      }
      ExceptionMessage container = new ExceptionMessage(exception);
      MessageEvent event = new MessageEvent(session, container);
      java.util.List exceptions = fireCommon(event);
      // Processors that fail while handling the exception are only logged; nothing propagates back
      // to reportException or the read loop.
      if (exceptions != null) {
         Iterator iter = exceptions.iterator();
         while (iter.hasNext()) {
            ListenerExceptionEntry entry = (ListenerExceptionEntry) iter.next();
            logger.error(": Unable to notify processors of exception " + exception,
                         entry.getException());
         }
      }
   }
   //------------------------------------------------------------------------
   private static String exceptionsToString(java.util.List exceptions) {
      // Returns null for a null list and "" for an empty one; otherwise joins each entry's
      // toString with no separator, so entries "A" and "B" give "AB".
      String reason = null;
      if (exceptions != null) {
         Iterator iter = exceptions.iterator();
         reason = "";
         while (iter.hasNext()) {
            reason += iter.next();
         }
      }
      return reason;
   }
   //------------------------------------------------------------------------
   // TODO: Ensure that consumer of the exception is robust where the method
   //       returns null.
   public java.util.List fireMessageToProcessors(Message message) {
      // The event's source is this manager; the private overload below keeps whatever source the
      // caller's event already carries.
      if (logger.isDebugEnabled()) {
         logger.debug("fireMessageToProcessors(" + message + ")");
      }
      return fireCommon(new MessageEvent(this, message));
   }
   //------------------------------------------------------------------------
   // TODO: Ensure that consumer of the exception is robust where the method
   //       returns null.
   private java.util.List fireMessageToProcessors(MessageEvent messageEvent) {
      if (logger.isDebugEnabled()) {
         logger.debug("fireMessageToProcessors(" + messageEvent + ")");
      }
      return fireCommon(messageEvent);
   }
   //------------------------------------------------------------------------
   // Implementation of ISessionManager
   public IComponentStatus getComponentStatus() {
      return myStatus;
   }
   //------------------------------------------------------------------------
   /**
    * Retrieves the clientConnectionManager.
    * @return IClientConnectionManager - object which manages client connections.
    */
   public IClientConnectionManager getClientConnectionManager() {
      return clientConnectionManager;
   }
   //------------------------------------------------------------------------
   /**
      * Gets the connectionPoint.
      * @return IConnectionPoint 
      */
    public IConnectionPoint getConnectionPoint() {
      return connectionPoint;
   }
   //------------------------------------------------------------------------
   public int getInMsgSeqNum() {
      // This is complicated because we must get the number from the persister
      // if the session isn't established. However, since exceptions occur
      // during absense of connection, logging won't hurt.
      int intSeq = 0;
      // With a live session its counter is returned; otherwise the persisted value for the
      // configured session. The result is 0 when there is no persister or the lookup fails, and
      // the pending value is not consulted.
      if (session == null) {
         try {
            IPersister persister = getPersister();
            if (persister != null) {
               intSeq = persister.getPersistedInMsgSeqNum();
            }
         }
         catch (Exception e) {
            logger.error("SessionManager.getInMsgSeqNum", e);
         }
      }
      else {
         intSeq = session.getInMsgSeqNum();
      }
      return intSeq;
   }
   //------------------------------------------------------------------------
   public long getLastResetTime() {
       // -1 means unknown: no live session and either no extended persister, no reset time stored
       // in attribute 0, or a failed lookup.
       long time = -1;
       if (session == null) {
           try {
               IPersister persister = getPersister();
               if (persister instanceof IExtendedPersister) {
                   Date resetTime = (Date) ((IExtendedPersister) persister).getAttribute(0);
                   if (resetTime != null) {
                       time = resetTime.getTime();
                   }
               }
           } catch (Exception e) {
               logger.error("getLastResetTime: Failed to get info from persister", e);
           }
       } else {
           time = session.getLastResetTime();
       }       
       return time;
   }
   //------------------------------------------------------------------------
   public void setLastResetTime(long time) {
       // Writes attribute 0 of the persister first; if that fails it is logged and the live
       // session, if any, is still updated.
       try {
        IPersister persister = getPersister();
        if (persister instanceof IExtendedPersister) {
            ((IExtendedPersister) persister).setAttribute(0, new Date(time));
        }
    } catch (Exception e) {
        logger.error("setLastResetTime: Failed to set info in persister", e);
    }
       if (session != null) {
           session.setLastResetTime(time);
       }
   }
   //------------------------------------------------------------------------
    public ILink getLink() {
      return link;
   }
   //------------------------------------------------------------------------
   /**
      * Retrieves last status for (simulated) logged on event sent to processors.
      * @return LoggedOnStatusEvent, possibly null.
      */
    public LoggedOnStatusEvent getLoggedOnStatus() {
      // Reads the status event last stored in persister attribute 1; the result is null when
      // nothing is stored or the persister is not an IExtendedPersister.
      LoggedOnStatusEvent statusToReturn = null;
      try {
         IPersister persister = getPersister();
         if (persister instanceof IExtendedPersister) {
            statusToReturn = (LoggedOnStatusEvent) 
                                ((IExtendedPersister) persister).getAttribute(1);
            // A stored logged-on status with no live logged-on session would be stale, so a copy
            // is returned with loggedOn false and termination code 9, keeping every other field.
            if (!(session != null ?
                     session.isLoggedOn() : false) &&
                statusToReturn != null &&
                statusToReturn.isLoggedOn()) {
                statusToReturn = new LoggedOnStatusEvent(statusToReturn.getSource(),
                                                         9,
                                                         statusToReturn.getMessage(),
                                                         statusToReturn.isExternalRequest(),
                                                         false,
                                                         statusToReturn.getConnectionPoint(),
                                                         statusToReturn.getConnection(),
                                                         statusToReturn.getTextMessage());
            }
         }
      }
      catch (Exception e) {
         logger.error("getLoggedOnStatus: Failed to get info from persister", e);
      }
      return statusToReturn;
   }
   //------------------------------------------------------------------------
   /**
    * Retrieves the logger.
    * @return ILogger - logger for logging all session-related stuff.
    */
    public ILogger getLogger() {
      return logger;
   }
   //------------------------------------------------------------------------
   public int getOutMsgSeqNum() {
      // This is complicated because we must get the number from the persister
      // if the session isn't established. However, since exceptions occur
      // during absense of connection, logging won't hurt.
      int intSeq = 0;
      if (session == null) {
         try {
            IPersister persister = getPersister();
            if (persister != null) {
               intSeq = persister.getPersistedOutMsgSeqNum();
            }
         }
         catch (Exception e) {
            logger.error("SessionManager.getOutMsgSeqNum", e);
         }
      }
      else {
         intSeq = session.getOutMsgSeqNum();
      }
      return intSeq;
   }
   //------------------------------------------------------------------------
   /**
      * Retrieves the party being communicated with.
      * @return IParty - external party being communicated with.
      */
    public IParty getParty() {
      // Needs the connection point set by openComponent; before that the field is null.
      return connectionPoint.getExternalParty();
   }
   //------------------------------------------------------------------------
   private static IPartyConfiguration getPartyConfiguration() throws java.rmi.RemoteException {
      // Goes through the global configuration factory each call; a RemoteException from it reaches
      // the callers.
      return ConfigurationFactory.getInstance()
                                 .getConfiguration()
                                 .getPartyConfiguration();
   }
   //------------------------------------------------------------------------
   public int getPendingInMsgSeqNum() {
      return pendingInMsgSeqNum;
   }
   //------------------------------------------------------------------------
   public int getPendingOutMsgSeqNum() {
      return pendingOutMsgSeqNum;
   }
   //------------------------------------------------------------------------
   /**
      * @return IPersister for this session.
      * @exception java.rmi.RemoteException
      */
    public IPersister getPersister() throws java.rmi.RemoteException {
      IPersister persister = null;
      // Looks up the configured Session for this connection point rather than the live session
      // field, so the persister is available while disconnected. It returns null when no session
      // is configured.
      Session session = getPartyConfiguration().getSession(connectionPoint);
      if (session != null) {
         persister = session.getPersister();
      }
      return persister;
   }
   //------------------------------------------------------------------------
    public Session getSession() {
      return session;
   }
   //------------------------------------------------------------------------
   public Properties getSessionProperties() {
      Properties properties = null;
      try {
         // Same configured-session lookup as getPersister; the result is null when none is
         // configured or the RemoteException is caught.
         Session session = getPartyConfiguration().getSession(connectionPoint);
         if (session != null) {
            properties = session.getProperties();
         }
      }
      catch (java.rmi.RemoteException e) {
         logger.error("SessionManager.getSessionProperties", e);
      }
      return properties;
   }
   //------------------------------------------------------------------------
    public boolean isBlocked() {
      return blocked;
   }
   //------------------------------------------------------------------------
   public java.lang.Boolean isOutsideSchedule() {
      // Returns null when there is no scheduler or a lookup fails; setComponentActive treats null
      // as inside the schedule.
      logger.debug("isOutsideSchedule()");
      java.lang.Boolean outsideSchedule = null;
      int nextEvent = 0;
      try {
         IScheduler scheduler =
            SchedulingFactory.getInstance().getScheduler();
         if (scheduler != null) {
            IPartyConfiguration partyConfig = getPartyConfiguration();
            IScheduledTask startTask = partyConfig.getStartTask(connectionPoint);
            IScheduledTask stopTask = partyConfig.getStopTask(connectionPoint);
            long startSchedule = -1;
            ITimeSpec nextStart = startTask == null
                                  ? null : startTask.getNextEvent();
            // A start or stop time counts only when the task exists and its next event is enabled;
            // otherwise it stays -1 and is treated as absent.
            if (nextStart != null && nextStart.isNextEnabled()) startSchedule =
               nextStart.getNextScheduledTime();
            long stopSchedule = -1;
            ITimeSpec nextStop = stopTask == null
                                 ? null : stopTask.getNextEvent();
            if (nextStop != null && nextStop.isNextEnabled()) stopSchedule =
               nextStop.getNextScheduledTime();
            boolean outside;
            if (startSchedule > 0) {
               if (stopSchedule > 0) {
                  // With both times known, a start due before the next stop means the session is
                  // between a stop and its next start, which is outside the schedule unless the
                  // start falls within one scheduler resolution of now.
                  outside = startSchedule < stopSchedule;
                  if (outside) {
                     long currentTime = System.currentTimeMillis() +
                                        scheduler.getResolution();
                     // Example: now 1000, resolution 50, start 1040, stop 5000 gives currentTime
                     // 1050; 1040 < 1050 so the result is inside. With start 2000 the result is
                     // outside.
                     outside = !(startSchedule < currentTime);
                  }
               }
               else {
                  outside = true;
               }
            }
            else {
               if (stopSchedule > 0) {
                  outside = false;
               }
               else {
                  outside = true;
               }
            }

            outsideSchedule = new java.lang.Boolean(outside);
         }
      }
      catch (Exception e) {
         logger.error("SessionManager.isOutsideSchedule", e);
      }
      return outsideSchedule;
   }
   //------------------------------------------------------------------------
    public boolean isUnderConstruction() {
       // Boolean.valueOf(String) yields true only for "true" in any case, so a missing attribute
       // or any other text reads as false.
       return  Boolean.valueOf( (String) 
                   getAttribute("underConstruction"));
   }
   //------------------------------------------------------------------------
   private void listenToSession(Session session) {
      logger.debug("listenToSession(" + session + ")");
      // Each manager listener is attached to the session so it receives that session's status
      // events directly; this runs for both pending and active sessions.
      Iterator iter = smListenerSupport.getSelectableListenerEntries().iterator();
      while (iter.hasNext()) {
         ISelectableListenerEntry entry = (ISelectableListenerEntry) iter.next();
         session.addSessionStatusEventListener((ISessionManagerListener) entry.getListener());
      }
        // The inner listener is left off when reuseMessage is set; the manager's own listeners are
        // attached regardless.
        if ( ! reuseMessage ) {
            session.addSessionStatusEventListener(mySessionListener);
        }
   }
   //------------------------------------------------------------------------
   /**
      * Drops the session, clears stored outgoing messages and resets the
      * persisted and pending sequence numbers.
      * @exception IOException if no session is configured for the connection point.
      */
    public void reset() throws IOException {
      logger.debug("reset()");
      // The live session and its reader are dropped first, so the persisted state below is changed
      // while nothing reads from it.
      dropSession();
      IPartyConfiguration partyConfig = getPartyConfiguration();
      IConnectionPoint connectionPoint = getConnectionPoint();
      Session session = partyConfig.getSession(connectionPoint);
      if (session != null) {
         IPersister persister = session.getPersister();
         // The persister must exist for a configured session; outbound messages are cleared and
         // the persisted inbound number set to 0. The persisted outbound number is not touched
         // here, only the pending one.
         persister.clearOutMessages();
         persister.persistInMsgSeqNum(0);
         long resetTime = System.currentTimeMillis();
         if (persister instanceof IExtendedPersister) {
            ((IExtendedPersister) persister).setAttribute(0, new Date(resetTime));
         }
         // Clearing archived events also empties what reprocess can replay.
         if (persister instanceof IEventArchiver) {
                ((IEventArchiver) persister).clearEvents();
         }
         setPendingInMsgSeqNum(0);
         setPendingOutMsgSeqNum(0);
         // The inner listener is called directly so processors get a ResetMessage even when it is
         // not attached to a session; external listeners then get their own ResetEvent.
         mySessionListener.onReset(new ResetEvent(this));
         smListenerSupport.fireNotify(new ResetEvent(this));
      }
      else {
         throw new java.io.IOException("No configured session for " + connectionPoint);
      }
   }
   //------------------------------------------------------------------------
   /**
      * @param inMsgSeqNum 
      */
    public void setInMsgSeqNum(int inMsgSeqNum) throws IOException {
      if (logger.isDebugEnabled()) {
         logger.debug("setInMsgSeqNum(" + inMsgSeqNum + ")");
      }
      // With no session the value is kept as pending and announced to listeners; with a live
      // session it goes straight to the session and the pending value is left alone.
      if (session == null) {
         setPendingInMsgSeqNum(inMsgSeqNum);
      }
      else {
         session.setInMsgSeqNum(inMsgSeqNum);
      }
   }
   //------------------------------------------------------------------------
   /**
      * Sets an external link, replacing any previous one.
      * @param link ILink
      * @param mustSucceed boolean
      */
    public void setLink(ILink link, boolean mustSucceed) {
      logger.debug("setLink(" + link + "," + mustSucceed + ")");
      IConnectionPoint connectionPoint = getConnectionPoint();
      ILink oldLink = getLink();
      // Any existing link is unhooked first; passing null therefore just removes the old link and
      // leaves the field null.
      if (oldLink != null) {
         removeLink(oldLink);
      }
      if (link != null) {
         // Under the chain built for IFIXMessageProcessor the link is wired once under that class;
         // otherwise it is wired twice, as listener and as source.
         if (oldMessageProcessorChain) {
            setLink(link, connectionPoint, fixMessageProcessorClass(), mustSucceed);
         }
         else {
            setLink(link, connectionPoint, fixListenerClass(), mustSucceed);
            setLink(link, connectionPoint, fixSourceClass(), mustSucceed);
         }
      }
      this.link = link;
   }
   //------------------------------------------------------------------------
   /**
      * @param outMsgSeqNum 
      */
    public void setOutMsgSeqNum(int outMsgSeqNum) throws IOException {
      if (logger.isDebugEnabled()) {
         logger.debug("setOutMsgSeqNum(" + outMsgSeqNum + ")");
      }
      if (session == null) {
         setPendingOutMsgSeqNum(outMsgSeqNum);
      }
      else {
         session.setOutMsgSeqNum(outMsgSeqNum);
      }
   }
   //------------------------------------------------------------------------
    public void setPendingInMsgSeqNum(int inMsgSeqNum) {
      logger.debug("setPendingInMsgSeqNum(" + inMsgSeqNum + ")");
      // Logs only when the value changes, but the update event is fired every time, with code 20
      // here and 21 in the outbound setter.
      if (getPendingInMsgSeqNum() != inMsgSeqNum) {
         logger.info("Changing pending inbound sequence number from " +
                     getPendingInMsgSeqNum() +
                     " to: " +
                     inMsgSeqNum);
      }
      pendingInMsgSeqNum = inMsgSeqNum;
      smListenerSupport.fireNotify(
         new UpdatedMessageSeqNumEvent(this,
                                       20,
                                       inMsgSeqNum));
   }
   //------------------------------------------------------------------------
    public void setPendingOutMsgSeqNum(int outMsgSeqNum) {
      logger.debug("setPendingOutMsgSeqNum(" + outMsgSeqNum + ")");
      int oldSeq = getPendingOutMsgSeqNum();
      if (oldSeq != outMsgSeqNum) {
         logger.info("Changing pending outbound sequence number from " +
                     oldSeq +
                     " to: " +
                     outMsgSeqNum);
      }
      pendingOutMsgSeqNum = outMsgSeqNum;
      smListenerSupport.fireNotify(
         new UpdatedMessageSeqNumEvent(this,
                                       21,
                                       outMsgSeqNum));
   }
   //------------------------------------------------------------------------
   public void setPendingReset() {
      logger.debug("setPendingReset()");
      // Sets both pending numbers to 1, unlike setSession and reset, which use 0.
      setPendingInMsgSeqNum(1);
      setPendingOutMsgSeqNum(1);
      try {
         // The event goes to the inner listener's onEvent, which hands it to
         // SessionStatusEventRouter; unlike reset(), no event goes to the external listeners.
         mySessionListener.onEvent(new ResetEvent(this));
      }
      catch (Exception e) {
         logger.error(":Unable to notify processors of FIX reset", e);
      }
   }
   //------------------------------------------------------------------------
   /**
   * Registers a session that is being established but not yet active.
    */
    public void setPendingSession(Session session) {
      logger.debug("setPendingSession(" + session + ")");
      // Listeners are attached before the session is stored; the session must be non-null, and its
      // logger takes this manager's current level.
      listenToSession(session);
      session.getLogger().setLevel(logger.getLevel());
      pendingSession = session;
   }
   //------------------------------------------------------------------------
   /**
   * Installs a new active session (or none) and starts its reader thread.
    */
    public void setSession(Session session, Message firstMessage) {
      logger.debug("setSession(" + session + ", " + firstMessage + ")");
      // An existing session is dropped first, which stops its reader and closes it together with
      // any pending session.
      if (this.session != null) {
         dropSession();
      }
      // The pending session is cleared even when the new value is null.
      pendingSession = null;
      this.session = session;
      this.firstMessage = firstMessage;
      if (session != null) {
         // Pending numbers are zeroed and the old termination cause cleared so values from the
         // previous session do not leak into the new one.
         setPendingInMsgSeqNum(0);
         setPendingOutMsgSeqNum(0);
         terminationCause = null;
         if ( pushInput ) {
            session.setSessionManager(this);
         }
         listenToSession(session);
         // The reader is started before the logged-on event goes out, so listeners can hear about
         // the session while it is already reading.
         readThread = new Thread(this, name);
         readThread.start();
         smListenerSupport.fireNotify(new LoggedOnStatusEvent(
                                    this, 
                                    0, 
                                    firstMessage, 
                                    false, 
                                    true, 
                                    getConnectionPoint(),
                                    session.getConnection(),
                                    null));
      }
      // Fired both when a session is installed and when it is cleared with null, such as from
      // run()'s finally block.
      smListenerSupport.fireNotify(new NewSessionEvent(this, session));
   }
   //------------------------------------------------------------------------
   public void setUpdateMessageHistory(boolean updateHistory) {
      // Applies the flag to this manager and then to every processor registered under each of the
      // three processor class keys.
      super.setUpdateMessageHistory(updateHistory);
      logger.debug("setUpdateMessageHistory(" + updateHistory + ")");
    
      // recurse into processors
      IFIXMessageProcessor[] procs;

      procs = getMessageProcessors(fixSourceClass());
      for (int i = 0; i < procs.length; i++) {
         procs[i].setUpdateMessageHistory(updateHistory);
      }

      procs = getMessageProcessors(fixListenerClass());
      for (int i = 0; i < procs.length; i++) {
         procs[i].setUpdateMessageHistory(updateHistory);
      }

      procs = getMessageProcessors(fixMessageProcessorClass());
      for (int i = 0; i < procs.length; i++) {
         procs[i].setUpdateMessageHistory(updateHistory);
      }
   }
   //------------------------------------------------------------------------
   // Reports an exception:
   //    If termination requested, marks disconnection, logs error and records
   //    the termination cause; otherwise logs at info level.
   //    Delegates to exception listeners.
   private void reportException(Exception exception, boolean terminate, String addendum) {
      logger.debug("reportException(" + exception + "," + terminate + "," + addendum + ")");
      // On a terminating error setConnected(false) comes first, so the processors hear about the
      // disconnection before they get the exception, and the read loop stops at its next check.
      if (terminate) {
         logger.info(" Notify disconnection." , null);
         setConnected(false);
         logger.info(" Disconnection notified." , null);
      }
      String problem = name + (addendum == null ? "" : addendum);
      if (terminate) {
         logger.error(problem, exception);
      } else {
         logger.info(problem, exception);
      }
      if (terminate) {
         // Records the cause for the client connection manager, plus termination code 11 and the
         // exception text in the component status.
         terminationCause = exception;
        IComponentStatus status = getComponentStatus();
        status.setStatus("terminationCode", 
                new Integer(11));
        status.setStatus("terminationText", exception.toString());
      }
      // Processors get the exception whether it ends the session or not.
      fireException(exception);
   }
   //------------------------------------------------------------------------
   //Implementation of IMessageProcessor
   public void onMessageToFix(MessageEvent msgEvent, Message message) throws java.lang.Exception {
      // Outbound path from the processors to the counterparty; any exception from send's checks or
      // the session reaches the caller.
      send(message);
   }
   //------------------------------------------------------------------------
    public boolean openComponent() throws Exception {
      logger.debug("openComponent()");
      IPartyConfiguration partyConfig = getPartyConfiguration();
      IConnectionPoint[] connectionPoints = partyConfig.getConnectionPoints();
      IConnectionPoint connectionPoint = null;
      boolean found = false;
      // Picks the connection point whose configured session manager is this very instance,
      // compared by identity.
      for (int i = 0;
           !found &&
           i < connectionPoints.length;
           i++) {
         connectionPoint = connectionPoints[i];
         found = partyConfig.getSessionManager(connectionPoint) == this;
      }
      // Setting the point first renames the logger and name; refreshComponent then runs against
      // the new point before the superclass opens.
      setConnectionPoint(connectionPoint);
      refreshComponent();
      return super.openComponent();
   }
   //------------------------------------------------------------------------
   /**
    * Removes the current external link, if any.
    */
   public void removeLink() {
      logger.debug("removeLink()");
      // Does nothing when there is no current link.
      if (link != null) {
         removeLink(link);
         link = null;
      }
   }
   //------------------------------------------------------------------------
   /**
      * Removes a ISessionManagerListener.
      */
    public void removeListener(ISessionManagerListener newListener) {
      logger.debug("removeListener(" + newListener + ")");
      smListenerSupport.removeListener(newListener);
      if (session != null) {
         // Detaches the listener from the active session only; a pending session is not touched.
         session.removeListener(newListener);
      }
   }
   //------------------------------------------------------------------------
   private void processMessageCommon(Message message, java.util.List exceptions)
   throws java.io.IOException {
      // Any non-null list, including an empty one, leads to a reject; an empty list gives reason
      // text "".
      if (exceptions != null) {
         sendFIXReject(message, exceptions);
         logger.error(new StringBuffer().append(name).append(": ").append(exceptionsToString(exceptions)).toString(), null);
      }
   }
   //------------------------------------------------------------------------
   private void processMessage(Message message) throws java.io.IOException {
      java.util.List exceptions = fireMessageToProcessors(message);
      // The session is told the message was processed before any reject goes out for it.
      session.processedMessage(message);
      processMessageCommon(message, exceptions);
   }
    public void processMessage(MessageEvent messageEvent) throws java.io.IOException {
      // Unlike the private overload, this path does not call session.processedMessage.
      java.util.List exceptions = fireMessageToProcessors(messageEvent);
      processMessageCommon((Message)messageEvent.getMessage(), exceptions);
   }
   //------------------------------------------------------------------------
   // Reads messages from the connection.
    public void run() {
      logger.debug("run()");
      logger.info(" Started read thread.");
      try {
         // Marking connected first makes the processors get a connected status before the first
         // message.
         setConnected(true);

         // Deliver any message pre-logon.
         if  (firstMessage != null) {
            logger.debug(" Sending first message - " + firstMessage.toString(1) );
            // The message that came with the logon is dispatched but not run through
            // processedMessage, and it triggers no reject.
            fireMessageToProcessors(firstMessage);
            logger.debug(" First message sent.");
         }

         // Loop until the session is no longer alive
         while (isSessionAlive()) {
            try{
               processMessage(session.getMessage());
            }
            catch(FatalProtocolException fpe){
               // Fatal protocol, interrupt and I/O failures end the session; an interrupt is what
               // dropSession's reader.interrupt() produces.
               reportException(fpe, true, null);
            }
            catch(InterruptedException e){
               reportException(e, true, null);
            }
            catch(IOException ioe){
               reportException(ioe, true, null);
            }
            catch(NonFatalProtocolException npfe){
               // Non-fatal protocol errors and any other exception are reported and reading goes
               // on with the next message.
               reportException(npfe, false, null);
            }
            catch(java.lang.Exception e){
               reportException(e, false, null);
            }
         }
      }
      finally {
         // Runs on every exit, including a RuntimeException or Error that escapes the loop.
         setConnected(false);
         if (clientConnectionManager != null) {
            // With a client connection manager, closing and reconnecting are left to it, along
            // with the recorded termination cause.
            clientConnectionManager.onSessionManagerExit(terminationCause);
         }
         else {
            logger.info("Dropping session." , null);
            closeSessionAndConnection(session);
         }
         // Clears the session, which sends NewSessionEvent with null, then reports the new active
         // status.
         setSession(null, null);
         fireActiveStatusEvent();
         logger.info("Exitting read thread." , null);
      }
   }
    //------------------------------------------------------------------------
   //Wrapper method that determines if START/PASSTHRU is enabled and in that
   //state. If that is the case and there's no active FIX session then we are
   //alive and well. Logic is used so that main run method loop can support
   //passthru but does not have to share knowledge of terminology.
   private boolean isSessionAlive () {
       // Both checks guard against a reader that has been told to stop: either the connection was
       // marked down or dropSession cleared readThread.
       if (connected && (readThread != null)) {
            if ( session.isLoggedOn() ) {   
                    return true;            
                }
                // A session in logon pass-through also counts as alive while its logged-on state
                // equals 1, even though it is not yet logged on.
                if ( session.isLogonPassThroughEnabled() && 
                     ( session.getLoggedOnState()  == 1)) {
                    return true;
            }
        }
        return false;
    }
    //------------------------------------------------------------------------
   // Initializes from persister
    public void refreshComponent() throws Exception {
      logger.debug("refreshComponent()");
      IPersister persister = getPersister();
      if (persister instanceof IExtendedPersister) {
        // A blocked value stored in persister attribute 2 overrides the in-memory flag; a missing
        // value leaves it unchanged.
        Boolean blocked = (Boolean) ((IExtendedPersister) persister).getAttribute(2);
        if (blocked != null) {
            setBlocked(blocked.booleanValue());
        }
      }
      // Only connection points with a client connection get a client connection manager, which is
      // rebuilt from the current attributes every time this runs.
      if (ConnectionFactory.getInstance().hasClientConnection(connectionPoint)) {
         boolean wasActive = false;
         if (clientConnectionManager != null) {
            // Remembers whether the old manager was active, so the rebuilt one is switched on
            // again unless the session is now blocked.
            wasActive = clientConnectionManager.setComponentActive(false);
            clientConnectionManager.closeComponent();
            clientConnectionManager = null;
         }
         connectOnActivation =
            AttributeUtility.getBooleanAttribute("connectOnActivation", this, true);
         configureClientConnectionManager();
         if (wasActive && !isBlocked()) {
            clientConnectionManager.setComponentActive(true);
         }
      }
      // Refreshing also reapplies updateMessageHistory, which defaults to false when the attribute
      // is absent.
      setSessionManager(this);
        setUpdateMessageHistory(AttributeUtility.getBooleanAttribute("updateMessageHistory", this, false));
      super.refreshComponent();
   }
   //------------------------------------------------------------------------
   /**
      * @param message com.melnebex.fix.message.Message
      */
   private void send(Message message) throws Exception {
      if (logger.isDebugEnabled()) {
         logger.debug("send(" + message + ")");
      }
      try {
         // Three checks in order: the component must be active, a session must exist, and it must
         // be logged on.
         if (!isComponentActive()) {
            throw new RuntimeException("SessionManager.send: Not active");
         }
         else {
            if (session == null) {
               throw new java.io.IOException("Not logged onto Fix session");
            }
            else {
                // A session that is not logged on may still send Logon (MsgType A) or Logout
                // (MsgType 5) when logon pass-through is enabled; for example, with pass-through
                // on, an A goes out while a D is refused.
                if (( !session.isLoggedOn()) &&  (
                        ! (( session.isLogonPassThroughEnabled() &&
                             message != null &&
                             (message.getMsgType().equals("A") ||
                              message.getMsgType().equals("5"))))
                        )) {
                  throw new java.io.IOException(
                     "Not logged onto Fix session");
                }
            }
         }
      }
      catch (Exception e) {
         // Each refusal is announced to the manager listeners as an ExceptionThrownEvent and then
         // rethrown to the caller.
         smListenerSupport.fireNotify(new ExceptionThrownEvent(this, e));
         throw e;
      }
      session.send(message);
   }
   //------------------------------------------------------------------------
   // Sends a reject for the given message.
   // The reject generated may vary based on the FIX version associated with
   // the session being used.
    private void sendFIXReject(Message message, java.util.List exceptions) {
      if (logger.isDebugEnabled()) {
         logger.debug("sendFIXReject(" + message + ")");
      }
      // Business rejects are not rejected when the session says so, which
      // avoids an endless exchange of rejects with the counterparty.
      if ( session != null &&
                session.isDontRejectBusinessRejects() &&
           "j".equals(message.getMsgType()) ) {
          logger.warn( "Business reject message reject not sent in order to avoid inifinite loop: "
                       + message.toString(false));
          return;
      }
       
      try {
         Message reject = null;
         if (exceptions != null) {
            Iterator iter = exceptions.iterator();
            // A ready-made reject from the first MessageProcessorRejectException in the list takes
            // precedence over building one.
            while (iter.hasNext() && reject == null) {
               ListenerExceptionEntry entry = (ListenerExceptionEntry) iter.next();
               Exception e = entry.getException();
               if (e instanceof MessageProcessorRejectException) {
                  reject = ((MessageProcessorRejectException) e).getRejectMessage();
               }
            }
         }
         if (reject == null) {
            String reason = exceptionsToString(exceptions);
            String fixVersion = session.getFixVersion();
            SmartMessageFactory factory = new SmartMessageFactory(fixVersion);
            // FIX 4.0 and 4.1 get a session-level reject; every other version gets a business
            // message reject, both with the joined exception text as reason.
            if (fixVersion.equals("4.0") ||
                fixVersion.equals("4.1")) {
               reject = factory.createReject(
                  message,
                  0,
                  "99",
                  reason);
            }
            else {
               reject = factory.createBusinessReject(
                  message,
                  "4",
                  reason);
            }
            // Route the reject back to the original on-behalf-of party.
            String onBehalfOf = message.getStringFieldValue("115");
            // The counterparty's OnBehalfOf fields (115, 116, 144) are copied to the matching
            // DeliverTo fields (128, 129, 145) so the reject reaches the original party. Sub and
            // location are copied only when 115 is present.
            if (onBehalfOf != null) {
               reject.setField("128", onBehalfOf);

               String onBehalfOfSub = message.getStringFieldValue("116");
               if (onBehalfOfSub != null) {
                  reject.setField("129", onBehalfOfSub);
               }

              String onBehalfOfLocation = message.getStringFieldValue("144");
              if (onBehalfOfLocation != null) {
                  reject.setField("145", onBehalfOfLocation);
              }
            }
         }
         // A prepared reject also goes through send's checks, so an inactive component or a lost
         // logon stops it here.
         send(reject);
      }
      catch (Exception innerE) {
        // Failing to send the reject is only logged, so it cannot end the read loop.
        logger.error(new StringBuffer().append(name).append(": Problem sending FIX reject").toString(), innerE);
      }
   }
   //------------------------------------------------------------------------
   /**
      * @param newBlocked
      */
    public void setBlocked(boolean newBlocked) {
      // The field and the event are updated before persisting, so a persister failure is only
      // logged and the in-memory value stands. Blocking does not stop a running client connection
      // manager by itself.
      blocked = newBlocked;
      smListenerSupport.fireNotify(new BlockedStatusEvent(this, blocked));
      try {
         IPersister persister = getPersister();
         if (persister instanceof IExtendedPersister) {
            ((IExtendedPersister) persister).setAttribute(2, 
                                            new Boolean(blocked));
         }
      } catch (Exception e) {
         logger.error("setBlocked: Failed to persist blocked status", e);
      }
   }
   //------------------------------------------------------------------------
   /**
      * @param active 
      * @exception java.lang.Exception
      */
    public boolean setComponentActive(boolean active) throws java.lang.Exception {
      logger.debug("setComponentActive(" + active + ")");
      logger.info(active ? "active" : "inactive" , null);
      // The superclass changes state first; its previous value is what this method returns.
      boolean wasActive = super.setComponentActive(active);
      if (active) {
        IPersister persister = getPersister();
        if (persister instanceof IExtendedPersister) {
            // The persisted blocked flag is reloaded on every activation, so a value stored
            // elsewhere takes effect here.
            Boolean blocked = (Boolean) ((IExtendedPersister) persister).getAttribute(2);
            if (blocked != null) {
                setBlocked(blocked.booleanValue());
            }
        }
         if (clientConnectionManager != null && connectOnActivation) {
            java.lang.Boolean isOutsideSchedule = isOutsideSchedule();
            // An unknown schedule (null) counts as inside, so only a definite outside-schedule
            // answer or the blocked flag keeps the client connection manager off.
            boolean outsideSchedule = isOutsideSchedule != null && isOutsideSchedule.booleanValue();
            if (outsideSchedule) logger.info("Outside schedule. Will not attempt connection at this time.");
            boolean connect = !outsideSchedule && !isBlocked();
            clientConnectionManager.setComponentActive(connect);
         }
      }
      else {
         // Deactivation stops reconnecting first and then drops the live session.
         if (clientConnectionManager != null) {
            clientConnectionManager.setComponentActive(false);
         }
         dropSession();
      }
      fireActiveStatusEvent();
      return wasActive;
   }
   //------------------------------------------------------------------------
   /**
      * @param configuration com.melnebex.util.configuration.IConfigurationObject
      */
    public void setConfiguration(IConfigurationObject configuration) {
      // A null configuration is ignored and does not reach the superclass.
      if (configuration != null) {
         logger.info(configuration);
         super.setConfiguration(configuration);
      }
   }
   //------------------------------------------------------------------------
    private void setConnected(boolean connected) {
      logger.debug("setConnected(" + connected + ")");
      boolean oldConnected = this.connected;
      this.connected = connected;
    
      // Only propagate the message if the status has changed.
      if (oldConnected != connected) {
         ConnectionStatusMessage connectedMessage = new ConnectionStatusMessage(connected);
         // The event's source is the current session field, which may be null at that moment.
         MessageEvent messageEvent = new MessageEvent(session, connectedMessage);
         java.util.List exceptions = fireCommon(messageEvent);
         if (exceptions != null) {
            Iterator iter = exceptions.iterator();
            while (iter.hasNext()) {
               ListenerExceptionEntry entry = (ListenerExceptionEntry) iter.next();
               logger.error(": Unable to notify processors that connected = " + connected,
                            entry.getException());
            }
         }
      }
   }
   //------------------------------------------------------------------------
   /**
      * Sets the connectionPoint.
      * @param connectionPoint com.melnebex.fix.IConnectionPoint
      */
    private void setConnectionPoint(IConnectionPoint connectionPoint) {
      logger.debug("setConnectionPoint(" + connectionPoint + ")");
      this.connectionPoint = connectionPoint;
      Class classLock = sessionManagerClass();
      logger = LoggerManager.getLogger(
                  new StringBuffer().append(classLock.getName()).append(".").append(connectionPoint).toString());
      name = new StringBuffer().append("SessionManager for ").append(connectionPoint).toString();
   }
   //------------------------------------------------------------------------
    public void setUnderConstruction(boolean underConstruction) {
      boolean oldUnderConstruction = isUnderConstruction();
      // Stored as the string "true" or "false", which isUnderConstruction parses back.
      setAttribute("underConstruction",
                   Boolean.toString(underConstruction));
      try {
        // Only a transition changes the active state: clearing the flag activates, setting it
        // deactivates, and storing the same value again changes nothing.
        if (oldUnderConstruction && !underConstruction) {

            // Construction cleared? Just activate.
            setComponentActive(true);
         }
        else if (!oldUnderConstruction && underConstruction) {
            // Under construction set? Just deactivate.
            setComponentActive(false);
         }
      }
    
      // Just in case.
      catch (Exception e) {
        logger.error("setUnderConstruction: Unable to change active status", e);
      }
   }
   //------------------------------------------------------------------------
    public String toString() {
      // Once a connection point is set this returns its string form, so log lines that print the
      // manager show the point.
      return this.connectionPoint == null ? super.toString() : connectionPoint.toString();
   }
   //------------------------------------------------------------------------

   static class MySessionStatusListener extends SessionStatusListenerBase {
      /**
       * Holds the owning manager so handlers can reach its private fireCommon, logger and
       * terminationCause.
       */
      private final SessionManager sessionManager;

      MySessionStatusListener(SessionManager sessionManager) {
         this.sessionManager = sessionManager;
      }

      public void onEvent(CSEventObject event) throws Exception {
         // Every event goes through SessionStatusEventRouter, which picks the typed handler on
         // this listener.
         SessionStatusEventRouter.route(this, event);
      }

      public void onReset(CSEventObject event) {
         ResetMessage resetMessage = new ResetMessage();
         // The reset reaches the processors as a ResetMessage whose source is the event's source;
         // processor failures are only logged.
         MessageEvent messageEvent = new MessageEvent(event.getSource(), resetMessage);
         java.util.List exceptions = sessionManager.fireCommon(messageEvent);
         if (exceptions != null) {
            Iterator iter = exceptions.iterator();
            while (iter.hasNext()) {
               ListenerExceptionEntry entry = (ListenerExceptionEntry) iter.next();
               sessionManager.logger.error(": Unable to notify processors of FIX reset", entry.getException());
            }
         }
      }

      public void onLoggedOnStatusChange(CSEventObject event,
            int terminationCode, Message message, boolean external,
            boolean loggedOn, IConnectionPoint connectionPoint,
            Connection connection, String terminationText) {
         IComponentStatus status = sessionManager.getComponentStatus();
         // Maps session termination codes to component status: 3 writes code 0 with no text, 5 and
         // 6 write code 2, 7 writes code 1, and any other code leaves the status as it is.
         switch (terminationCode) {
         case 3:
            status.setStatus("terminationCode", 
                  new Integer(0));
            status.setStatus("terminationText", null);
            break;
         case 5:
         case 6:
            status.setStatus("terminationCode", 
                    new Integer(2));
            status.setStatus("terminationText", terminationText);
            // The event itself is kept as the termination cause, which run() later passes to the
            // client connection manager.
            sessionManager.terminationCause = event;
            break;
         case 7:
            status.setStatus("terminationCode", 
                    new Integer(1));
            status.setStatus("terminationText", terminationText);
            sessionManager.terminationCause = event;
            break;
         default:
            break;
         }

      }
      
   }

   //------------------------------------------------------------------------
   /*
    * Lazily resolved class references.
    */
   static Class sessionManagerClass() {
      // Resolves the class by name on first use and caches it in the static field below; the other
      // four accessors work the same way.
      return (sessionManagerClass == null) ? (sessionManagerClass = classForName("com.melnebex.fix.manager.SessionManager")) : sessionManagerClass;
   }
   static Class defaultClientConnectionManagerClass() {
      return (defaultClientConnectionManagerClass == null) ? (defaultClientConnectionManagerClass = classForName("com.melnebex.fix.manager.DefaultClientConnectionManager")) : defaultClientConnectionManagerClass;
   }
   static Class fixMessageProcessorClass() {
      return (fixMessageProcessorClass == null) ? (fixMessageProcessorClass  = classForName("com.melnebex.fix.processor.IFIXMessageProcessor")) : fixMessageProcessorClass;
   }
   static Class fixListenerClass() {
      return (fixListenerClass == null) ? (fixListenerClass =  classForName("com.melnebex.fix.processor.IFIXListener")) : fixListenerClass;
   }
   static Class fixSourceClass() {
      return (fixSourceClass == null) ? (fixSourceClass  = classForName("com.melnebex.fix.processor.IFIXSource")) : fixSourceClass;
   }
   //------------------------------------------------------------------------
    static Class sessionManagerClass = null;
    static Class defaultClientConnectionManagerClass = null;
    static Class fixMessageProcessorClass = null; 
    static Class fixListenerClass = null;
    static Class fixSourceClass = null;
    private static final long serialVersionUID = 3336200998875209695L;


    /**
     * Replays archived inbound messages for an inclusive sequence range to the processors, without
     * processedMessage calls or rejects. The persister must be an IEventArchiver; anything else,
     * including null, throws a RemoteException.
     */
    public void reprocess(int fromMsgSeq, int toMsgSeq) throws RemoteException {
        if (logger.isDebugEnabled()) {
            logger.debug("reprocess(" + fromMsgSeq + ", " + toMsgSeq + ") called");
        }
        // replay inbound messages from the persisted event archive
        IPersister pers = getPersister();
        if (pers instanceof IEventArchiver) {
            java.util.List events = ((IEventArchiver)pers).getEvents();

            if (events != null) {
                Iterator it = events.iterator();
                while (it.hasNext()) {
                    CSEventObject event = (CSEventObject)it.next();

                    // Only decrypted inbound message events are replayed; other archived events
                    // are skipped.
                    if (event instanceof InMessageDecryptedEvent) {
                        InMessageDecryptedEvent imEvent = (InMessageDecryptedEvent) event;
                        Message message = imEvent.getMessage();

                        int msgSeq = message.getMessageSeq();
                        String msgType = message.getMsgType();
                        // session-level messages are not reprocessed
                        if (msgType.equals("0") || msgType.equals("2")
                         || msgType.equals("4") || msgType.equals("1")) {
                            logger.debug("ignoring seq:"+msgSeq+" of type:"+msgType);
                            continue;
                        }
                        // Stops at the first message above the range, so a later message with a
                        // lower number is not reached. For range 5 to 7 and archived numbers 3, 5,
                        // 6, 8, 9, numbers 5 and 6 are fired and the scan stops at 8.
                        if (msgSeq > toMsgSeq) {
                            break;
                        }
                        if (msgSeq >= fromMsgSeq) {
                            fireMessageToProcessors(message);
                        }
                    }
                }
            }
        } else {
            throw new RemoteException("Session's config'd persister does not support reprocessing.");
        }
    } 

   /**
    * A missing class is rethrown as NoClassDefFoundError, so the cached accessors never return
    * null.
    */
   static java.lang.Class classForName(java.lang.String name) {
      try {
         return java.lang.Class.forName(name);
      }
      catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   //------------------------------------------------------------------------
}
