/*
 * Connects a FIX message processor to a peer application in both directions through one shared
 * peer application manager. openComponent builds the transformer, writer, reader and reader task
 * into a PeerApplicationManager, optionally handing it to a named PeerApplicationManagerService
 * that then stands in for it, and registers the adapter; the callbacks and the reader task rely on
 * that manager and transformer being set first. Outbound, onMessageFromFix transforms each FIX
 * message and writes it to the peer. Inbound, PolledPeerReaderTask reads result sets, turns each
 * element into a FIX message, routes it to a FIX source and marks the element sent or in error.
 * Writer and reader failures take that side out of service, and the next write or poll tries to
 * bring it back.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.Session;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.fix.message.ITransformer;
import com.melnebex.fix.message.Message;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.service.IService;
import com.melnebex.util.service.ServiceManager;
import com.melnebex.util.task.ControlledTaskBase;
import com.melnebex.util.task.IControlledTask;

public class TechnologyAdapterBase extends FIXSourceListenerBase
{
	/**
	 * Attribute holding the class name of the ITransformer implementation; createTransformer
	 * checks and instantiates it.
	 */
	public static final String TRANSFORMER = "transformer";
	
	public static final String PEER_APPLICATION_MANAGER_SERVICE = "peerApplicationManagerService";
	public static final String PEER_WRITER = "peerWriter";
	public static final String PEER_READER = "peerReader";
	public static final String PEER_RECOVERY_INTERVAL = "peerRecoveryInterval";
	/**
	 * Passed to the reader task's sleep after a failed read or a failed attempt to bring the
	 * reader back into service.
	 */
	public static final long DEFAULT_PEER_RECOVERY_INTERVAL = 10000;
	public static final String PEER_POLLING_INTERVAL = "peerPollingInterval";
	/**
	 * Any value of zero or less makes PolledPeerReaderTask return at once, so nothing is read from
	 * the peer.
	 */
	public static final long DEFAULT_PEER_POLLING_INTERVAL = 0;
	public static final String AUTO_FORWARDING = "autoForwarding";
	public static final String CHECK_BEFORE_SEND = "checkBeforeSend";
	/**
	 * With the default of false, elements are routed without checking whether the target session
	 * is logged on.
	 */
	public static final boolean DEFAULT_CHECK_BEFORE_SEND = false;
	

	
	private ILogger logger = LoggerManager.getLogger(TechnologyAdapterBase.class);
	private ITransformer transformer;
	/**
	 * Set only when the transformer also implements IMessageProcessorEventTransformer; while null,
	 * the connection, reset and exception callbacks write nothing.
	 */
	private IMessageProcessorEventTransformer mpeTransformer;
	private IPeerApplicationManager manager;
	/**
	 * Volatile because the reader task's thread reads these while refreshComponent may reassign
	 * them through reconfigure.
	 */
	private volatile long recoveryInterval, pollingInterval;
	private boolean checkBeforeSend;
	
	public TechnologyAdapterBase()
	{
	}
	
	//Life cycle methods
	// - - - - - - - - - 
	
	public boolean openComponent() throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("openComponent()");
		
		// Setup runs only when the superclass reports the component was not already open, so a
		// second open does not rebuild the manager.
		boolean wasOpen = super.openComponent();
		if (!wasOpen)
		{
			// Intervals and flags are loaded before the manager and reader task are built, so the
			// task sees configured values.
			reconfigure();
			
			transformer = createTransformer();
			mpeTransformer = transformer instanceof IMessageProcessorEventTransformer ? (IMessageProcessorEventTransformer)transformer : null;
			String serviceName =  AttributeUtility.getStringAttribute(PEER_APPLICATION_MANAGER_SERVICE, this, null);
			
			// Built locally first; when a service name is configured, the service receives this
			// manager and replaces it as the adapter's manager.
			manager = new PeerApplicationManager();
			manager.setWriter(createPeerApplicationWriter());
			manager.setReader(createPeerApplicationReader());
			manager.setReaderTask(createPeerApplicationReaderTask());
			
			if (serviceName != null)
			{
				IService service = ServiceManager.getInstance().getService(serviceName);
				if (service == null)
					throw new Exception("Failed to locate service name: " + serviceName);
				
				if (service instanceof PeerApplicationManagerService)
				{
					PeerApplicationManagerService managerService = (PeerApplicationManagerService)service;
					managerService.setPeerApplicationManager(manager);
					manager = (IPeerApplicationManager)managerService;
				}
				else
					throw new Exception("Service " + serviceName + " has incorrect type - expected: " + PeerApplicationManagerService.class.getName() + ", found: " + service.getClass().getName());
			}
			
			// The adapter is registered against its connection point before the manager is opened.
			manager.register(getSessionManager().getConnectionPoint(), this);
			manager.openComponent();
		}
		return wasOpen;
	}
	
	public boolean closeComponent() throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("closeComponent()");

		boolean wasClosed = super.closeComponent();
		if (wasClosed)
		{
			// The manager is closed before this adapter is unregistered, then both references are
			// cleared.
			manager.closeComponent();
			manager.unregister(this);
			manager = null;
			transformer = null;
		}
		return wasClosed;
	}
	
	public void refreshComponent() throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("refreshComponent()");
		
		super.refreshComponent();
		reconfigure();
		// After the attributes are re-read, the manager is refreshed; the volatile intervals reach
		// a running reader task on its next use.
		manager.refreshComponent();
	}
	
	public boolean setComponentActive(boolean active) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("setComponentActive(" + active + ")");

		boolean wasActive = super.setComponentActive(active);
		// Only real transitions are forwarded: asking for active while already active leaves
		// wasActive true and the manager untouched.
		if (!wasActive && active)
			manager.setComponentActive(true);
		else if (wasActive && !active)
			manager.setComponentActive(false);
		return wasActive;
	}
	
	
	//Message processor callbacks
	// - - - - - - - - - - - - - - - -
	
	public void onMessageFromFix(MessageEvent evt, Message message) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("onMessageFromFix(" + message + ")");

		// One recovery attempt per message; if the writer still reports out of service, the
		// message is rejected without being transformed.
		if (!manager.isWriterInService())
		{
			manager.setWriterInService(true);
			if (!manager.isWriterInService())
				throw new Exception("Application not available");
		}
		// A PeerApplicationException during the write takes the writer out of service, so the next
		// message retries recovery above.
		write(transform(message));
	}
	
	public void onConnectionStatus(MessageEvent evt, boolean connected) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("onConnectionStatus: " + connected);

		if (mpeTransformer != null)
			write(mpeTransformer.toConnectionStatusMessage(evt, connected));
	}
	
	public void onReset(MessageEvent evt) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("onReset");

		if (mpeTransformer != null)
			write(mpeTransformer.toResetMessage(evt));
	}

	public void onException(MessageEvent evt, Exception exception) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("onException");

		if (mpeTransformer != null)
			write(mpeTransformer.toExceptionMessage(evt, exception));
	}
	
	//Private methods
	// - - - - - - - 
	
	private Object transform(Message message) throws Exception
	{
		Object transformedMessage = null;
		try
		{
			// UnsupportedOperationException passes through unchanged, while
			// IllegalArgumentException is wrapped in a MessageException with code 0.
			transformedMessage = transformer.toObject(message);
		}
		
		//Log and re-throw
		catch (UnsupportedOperationException exception)
		{
			logger.error("Transformaton error: " + exception);
			throw exception;
		}
		catch (IllegalArgumentException exception)
		{
			logger.error("Transformaton error: " + exception);
			throw new MessageException(0, "Transformation error", null, exception);
		}
		
		return transformedMessage;
	}
	
	private void write(Object message) throws Exception
	{
		try
		{
			manager.write(message);
		}
		
		//Log and re-throw
		catch (IllegalArgumentException exception)
		{
			logger.error("Illegal argument on write: " + exception);
			throw exception;
		}
		catch (PeerApplicationException exception)
		{
			logger.error("Unexpected peer application error on write: " + exception);
			// Marking the writer out of service makes the next onMessageFromFix attempt to restore
			// it before writing.
			manager.setWriterInService(false);
			throw new Exception("Application not available");
		}
	}
	
	
	//Protected methods
	// - - - - - - - - 
	
	protected ITransformer createTransformer() throws Exception
	{
		// The class must implement ITransformer and have an accessible no-argument constructor for
		// newInstance to succeed.
		Class implClass = validateClassNameAttr(TRANSFORMER, ITransformer.class);
		ITransformer transformer = (ITransformer)implClass.newInstance();
		transformer.setAttributes(getSubComponentAttributes("Transformer"));
		return transformer;
	}
	
	protected IPeerApplicationWriter createPeerApplicationWriter() throws Exception
	{
		Class implClass = validateClassNameAttr(PEER_WRITER, IPeerApplicationWriter.class);
		IPeerApplicationWriter writer = (IPeerApplicationWriter)implClass.newInstance();
		writer.setAttributes(getSubComponentAttributes("Writer"));
		return writer;
	}

	protected IPeerApplicationReader createPeerApplicationReader() throws Exception
	{
		Class implClass = validateClassNameAttr(PEER_READER, IPeerApplicationReader.class);
		IPeerApplicationReader reader = (IPeerApplicationReader)implClass.newInstance();
		reader.setAttributes(getSubComponentAttributes("Reader"));
		return reader;
	}
	
	/**
	 * Reads a required class-name attribute, loads it with Class.forName and rejects classes not
	 * assignable to type, so the callers' casts cannot fail.
	 */
	protected final Class validateClassNameAttr(String attrName, Class type) throws Exception
	{
		String implName = AttributeUtility.getRequiredStringAttribute(attrName, this);
		Class implClass = Class.forName(implName);
		if (!type.isAssignableFrom(implClass))
			throw new Exception("Invalid " + attrName + " attribute configured - expected implementation of: " + type.getName() + ", found: " + implName);
		return implClass;
	}
	
	/**
	 * Subclasses may override this; the default task polls the peer through the manager.
	 */
	protected IControlledTask createPeerApplicationReaderTask()
	{
		return new PolledPeerReaderTask();
	}

	protected IFIXSource getFixSource(Message fixMessage)
	{
		// A null result means no FIX source matches, and the reader task marks that element as an
		// error.
		return manager.getSource(fixMessage);
	}
	

	
	//Private methods
	// - - - - - - - 
	
	private void reconfigure() throws Exception
	{
		recoveryInterval = AttributeUtility.getLongAttribute(PEER_RECOVERY_INTERVAL, this, DEFAULT_PEER_RECOVERY_INTERVAL);
		pollingInterval = AttributeUtility.getLongAttribute(PEER_POLLING_INTERVAL, this, DEFAULT_PEER_POLLING_INTERVAL);
		setAutoForwarding(AttributeUtility.getBooleanAttribute(AUTO_FORWARDING, this, false));
		checkBeforeSend = AttributeUtility.getBooleanAttribute(CHECK_BEFORE_SEND, this, DEFAULT_CHECK_BEFORE_SEND);
	}

	
	//Accessors
	// - - - - 
	
	final ITransformer getTransformer()
	{
		return transformer;
	}
	
	final IPeerApplicationManager getPeerApplicationManager()
	{
		return manager;
	}
	
	
	
	//Class implementations
	// - - - - - - - - - - 
	
	protected class PolledPeerReaderTask extends ControlledTaskBase
	{
		private ILogger logger = LoggerManager.getLogger(PolledPeerReaderTask.class);
				
		public void run()
		{
			// Checked once on entry, so raising the polling interval later does not start a task
			// that has already returned.
			if (pollingInterval <= 0)
			{
				logger.info("Not sending messages to FIX, polling interval: " + pollingInterval);
				return;
			}
			
			while (shouldContinue())
			{
				IPeerApplicationResultSet readResultSet = null;
				Object readElement = null;
				boolean elementSent = false;
				try
				{					
					if (!manager.isReaderInService())
					{
						manager.setReaderInService(true);
						if (!manager.isReaderInService())
						{
							// The reader could not be restored, so the task waits recoveryInterval
							// and tries again instead of reading.
							sleep(recoveryInterval);
							continue;
						}
					}

					if (logger.isDebugEnabled())
						logger.debug("Reading from peer application");
					readResultSet = manager.read();
					// Rechecked after the read, which may block: if a stop was requested
					// meanwhile, the loop exits and leaves the result set unprocessed.
					if (shouldContinue())
					{
						if (readResultSet == null)
							logger.warn("Peer application returned null result set - ignoring");
						
						//Attempt to send to FIX
						while (readResultSet != null && readResultSet.hasNext())
						{
							readElement = readResultSet.next();
							elementSent = false;
							Message readMessage = null;
							try
							{
								// A failed transform or a missing route marks only that element as
								// an error and moves on to the next one.
								readMessage = transformer.toMessage(readElement);
							}
							catch (Throwable exception)
							{
								logger.error("Failed to transform 'to FIX' message: " + exception);
								readResultSet.markAsError(readElement);
								continue;
							}
							IFIXSource source = getFixSource(readMessage);
							if (source == null)
							{
								logger.error("Failed to route message - no applicable FIX source: " + readMessage.toString(false));
								readResultSet.markAsError(readElement);
								continue;
							}
							if (checkBeforeSend)
							{
								Session session = source.getSessionManager().getSession();
								// With no logged-on session, the element is skipped without being
								// marked either sent or in error.
								if (session == null || !session.isLoggedOn())
									continue;
							}
							
							//Flag tag 97 on elements that were already marked as read
							if (readResultSet.isMarkedAsRead())
								readMessage.setField(97, true);
							else
								readResultSet.markAsRead();

							try 
							{
								source.fireMessage(readMessage);
								elementSent = true;
							}
							catch (Exception exception)
							{
								logger.error("Failed to send message to FIX: " + exception);
								elementSent = false;
							}
							// A failed fireMessage marks the element as an error rather than
							// stopping the loop.
							if (elementSent)
								readResultSet.markAsSent();
							else
								readResultSet.markAsError(readElement);
						}
						
						//Only sleep if not blocking read (blocking read may throttle loop)
						if (!manager.isBlockingRead())
							sleep(pollingInterval);
					}
					else
						break;
				}
				catch (Throwable exception)
				{
					// The element in progress is marked by whether it was sent, and failures of
					// that marking are ignored. The reader is then taken out of service and the
					// task waits recoveryInterval before the next pass.
					logger.error("Error processing message to FIX", exception);
					try
					{
						if (readResultSet != null)
						{
							if (elementSent)
								readResultSet.markAsSent();
							else
								readResultSet.markAsError(readElement);
						}
					}
					catch (Throwable e) { }
					try
					{
						manager.setReaderInService(false);
					}
					catch (Exception e) { }
					sleep(recoveryInterval);
					continue;
				}
			}
		}
	}
}
