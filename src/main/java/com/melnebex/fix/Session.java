package com.melnebex.fix;

import com.melnebex.fix.configuration.MessageProcessingInfo;
import com.melnebex.fix.configuration.SessionConfiguration;
import com.melnebex.fix.connection.Connection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.event.ConfigurationChangeEvent;
import com.melnebex.fix.event.ExceptionThrownEvent;
import com.melnebex.fix.event.ISessionMonitor;
import com.melnebex.fix.event.ISessionStatusEventListener;
import com.melnebex.fix.event.ISessionStatusListener;
import com.melnebex.fix.event.InMessageDecryptedEvent;
import com.melnebex.fix.event.InMessageReceivedEvent;
import com.melnebex.fix.event.LoggedOnStatusEvent;
import com.melnebex.fix.event.OutMessageSendEvent;
import com.melnebex.fix.event.PropertiesUpdatedEvent;
import com.melnebex.fix.event.ResendStatusEvent;
import com.melnebex.fix.event.ResetEvent;
import com.melnebex.fix.event.SessionStatusEventRouter;
import com.melnebex.fix.event.UpdatedMessageSeqNumEvent;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.exception.BugException;
import com.melnebex.fix.exception.CryptoException;
import com.melnebex.fix.exception.FatalProtocolException;
import com.melnebex.fix.exception.FixException;
import com.melnebex.fix.exception.LogonException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.exception.NonFatalProtocolException;
import com.melnebex.fix.exception.ProtocolException;
import com.melnebex.fix.exception.TimedoutException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.message.Field;
import com.melnebex.fix.message.IMessageFactory;
import com.melnebex.fix.message.IValidator;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.MessageFactory;
import com.melnebex.fix.message.RejectMessage;
import com.melnebex.fix.message.SendingTimeGenerator;
import com.melnebex.fix.util.SortedMessageQueue;
import com.melnebex.fix.util.persistence.IExtendedPersister;
import com.melnebex.fix.util.persistence.IPersister;
import com.melnebex.fix.util.persistence.MemoryPersister;
import com.melnebex.util.collection.FIFOQueue;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.configuration.ConfigClassInstanceFactory;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.jar.JarUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.IEventArchiver;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.text.number.NumberConversion;
import com.melnebex.util.thread.Timer;
import com.melnebex.util.thread.TimerTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a persistent FIX session between this application and another application.
 */
public class Session implements Observer, Runnable, Serializable, ISessionCustomizer, ISessionStatusEventListener,
		ISessionStatusListener, IUsesConfigurationObject {

	private static final long serialVersionUID = 6860544942322079213L;
	
	private static final String MANDATORY_FIELD_DELIMITER = ",";
	private static final String KEY_VALUE_DELIMITER = "=";

	/**
	 * Serialized properties file attribute; when true, this Session instance automatically
	 * answers a Logout from the counterparty.
	 */
	public static final String AUTO_LOGOUT_RESPONSE = "autoLogoutResponse";
	
	/** Serialized properties file attribute for default heartbeat. */
	public static final String DEFAULT_HEARTBEAT = "heartbeat";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies tags (by comma separated tag=value
	 * pairs) that should always be included in outgoing messages, if missing.
	 */
	public static final String DIALECT_INSERT_CUSTOM_FIELDS_IN_HEADER = "dialectInsertCustomFieldsInHeader";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Allows a Logon response without an
	 * encrypt method field; such a response is neither decrypted nor checked for its encrypt method.
	 */
	public static final String DIALECT_ALLOW_LOGON_RESPONSE_WITHOUT_ENCRYPT_METHOD = "dialectAllowLogonResponseWithoutEncryptMethod";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Some dialects of FIX can support raw data fields without the
	 * required accompanying length field.
	 */
	public static final String DIALECT_ALLOW_NO_LENGTH_ON_RAW_DATA = "dialectAllowNoLengthOnRawData";
	
	/** Serialized properties file attribute for dialect specific behavior. */
	public static final String DIALECT_ALLOW_RESEND_TIMEOUT = "dialectAllowResendTimeout";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Always sends the PossDup flag and
	 * OrigSendingTime.
	 */
	public static final String DIALECT_ALWAYS_SEND_POSS_DUP_FLAG_AND_ORIG_SENDING_TIME = "dialectAlwaysSendPossDupFlagAndOrigSendingTime";

	/** Serialized properties file attribute for dialect specific behavior. */
	public static final String DIALECT_ALWAYS_SEND_RESEND_REQUEST = "dialectAlwaysSendResendRequest";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies that tag 56 is not sent.
	 */
	public static final String DIALECT_DO_NOT_SEND_TARGET_COMP_ID = "dialectDoNotSendTargetCompID";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies shorter format (HHmmss) for test request messages.
	 */
	public static final String DIALECT_ENABLE_SHORT_TEST_REQ_ID_FORMAT = "dialectEnableShortTestReqIDFormat";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies if compid, subid, locationid ignored in Logon response messages.
	 */
	public static final String DIALECT_IGNORE_ID_FIELDS_IN_LOGON_RESPONSE = "dialectIgnoreIDFieldsInLogonResponse";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies that the cipher should be initialized only once per session and not once per logon.
	 */
	public static final String DIALECT_INITIALIZE_CIPHER_ONCE_PER_SESSION = "dialectInitializeCipherOncePerSession";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies that an OrigSendingTime (tag 122)
	 * is placed in gap fill messages.
	 */
	public static final String DIALECT_OrigSendingTime_IN_GAP_FILL = "dialectOrigSendingTimeInGapFill";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Specifies that buffered messages below a
	 * sequence reset target are processed instead of discarded.
	 */
	public static final String DIALECT_PROCESS_SKIPPED_MESSAGES = "dialectProcessSkippedMessages";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Some dialects of FIX require the resend request end sequence to always be the infinity value.
	 */
	public static final String DIALECT_RESEND_REQUEST_ENDSEQNO_ALWAYS_INFINITY = "dialectResendRequestEndSeqNoAlwaysInfinity";
	
	/**
	 * Serialized properties file attribute for dialect specific behavior. Some dialects of FIX support NewSeqNo in a reset sequence message to  be processed inclusively. That
	 * is the sequence number points to the last processed message, not the next one in the sequence.
	 */
	public static final String DIALECT_SEQUENCE_RESET_TO_LAST_SEQNO = "dialectSequenceResetToLastSeqno";
	
	/** Serialized properties file attribute for Session instance to not reject business rejects. */
	public static final String DONT_REJECT_BUSINESS_REJECTS = "dontRejectBusinessRejects";
	
	/** Serialized properties file attribute specifying which dialect of FIX this Session instance uses. */
	public static final String FIX_VERSION = "fixversion";
	
	/**
	 * When a connection is lost, determines whether the session logon state is
	 * dropped.
	 */
	public static final String DROP_LOGON_STATE_ON_DISCONNECT = "dropLogonStateOnDisconnect";

	/**
	 * When set to true, forces all logon requests to be received by application
	 * and all logon responses to be sent by application.
	 */
	public static final String LOGON_PASS_THROUGH_ENABLED = "logonPassThroughEnabled";
	
	/** Serialized properties file attribute for specifying IPersister that this Session instance uses. */
	public static final String PERSISTER = "persister";
	
	/** Serialized properties file attribute for specifying Session instance populates tag 369. */
	public static final String POPULATE_LASTMSGSEQNUMPROCESSED = "populateLastMsgSeqNumProcessed";
	
	/** Serialized properties file attribute for resend request timeout. */
	public static final String RESEND_TIMEOUT = "resendTimeout";
	
	/** Serialized properties file attribute for usage of dates including milliseconds. */
	public static final String USE_DATE_MILLISECONDS = "useDateMilliseconds";
	
	/** Name of the side property. */
	public static final String SIDE = "side";
	
	/** Buy side value. */
	public static final String SIDE_VALUE_BUY = "buy";
	
	/** Sell side value. */
	public static final String SIDE_VALUE_SELL = "sell";
	
	// Message to wake up session from empty input queue, when bytes cannot
	// otherwise arrive to do it.
	static class WakeUpMessage extends Message {
		private final Session session; // back reference

		/**
		 * Construct a wake up message for the given session.
		 * 
		 * @param session
		 */
		WakeUpMessage(Session session) {
			this.session = session;
		}

		/**
		 * Wake up message to ensure sessions input queue is not empty.
		 */
		public void wakeUp() {
			// May be called from any thread; it only unblocks the protocol thread's read and
			// carries no data.
			session.inQ.put(this);
		}
	}

	/**
	 * Set by the opt1 system property. It skips CheckSum and digest checks and the PossDupFlag
	 * read on incoming messages.
	 */
	private static boolean optimized1Mode = System.getProperty("opt1") != null;

	/**
	 * Set by the pushInput system property; without it, setSessionManager is ignored.
	 */
	private static boolean pushInput = System.getProperty("pushInput") != null;

	private Connection pConnection;
	private static LoggerManager loggerManager = LoggerManager.getInstance();
	private transient ILogger logger = LoggerManager.getLogger(sessionClass == null ? (sessionClass = loadClass(
			"com.melnebex.fix.Session")) : sessionClass);
	private transient ILogger outLogger = LoggerManager.getLogger((sessionClass == null ? (sessionClass = loadClass(
			"com.melnebex.fix.Session")) : sessionClass).getName() + ".out");
	private transient ILogger inLogger = LoggerManager.getLogger((sessionClass == null ? (sessionClass = loadClass(
			"com.melnebex.fix.Session")) : sessionClass).getName() + ".in");
	private transient MessageAssembler pMessageAssembler;
	/**
	 * Milliseconds, unlike the other heartbeat fields; 0 disables the read timeout.
	 */
	private transient long pHeartBeatInterval = 0;
	private transient long pDefaultHeartBeatInterval = 0; // seconds
	private transient double pHeartBeatMultiplier = 1.0;
	private transient long pHeartBeatOffset = 10; // seconds
	private transient int pInMsgSeqNum;
	private transient int pOutMsgSeqNum;
	/**
	 * Next expected number after a pending SequenceReset; any value of 0 or below means none is
	 * pending.
	 */
	private transient int pendingInMsgSeqNum = -1;

	private String appID;

	// Dialect attributes that do not need to persist:
	private transient boolean dialectAllowNoLengthOnRawData = false;
	private transient boolean dialectAllowResendTimeout = false;
	private transient boolean dialectAlwaysSendPossDupFlagAndOrigSendingTime = false;
	private transient boolean dialectAlwaysSendResendRequest = false;
	private transient boolean dialectDoNotSendTargetCompID = false;
	private transient boolean dialectEnableShortTestReqIDFormat = false;
	private transient boolean dialectIgnoreIDFieldsInLogonResponse = false;
	private transient boolean dialectInitializeCipherOncePerSession = false;
	private transient boolean dialectAllowLogonResponseWithoutEncryptMethod = false;	
	private transient boolean dialectOrigSendingTimeInGapFill = false;
	private transient boolean dialectProcessSkippedMessages = false;
	private transient boolean dialectResendRequestEndSeqNoAlwaysInfinity = false;
	private transient boolean dialectSequenceResetToLastSeqno = false;
	private transient boolean hasDialectInsertCustomFieldsInHeader = false;
	
	private transient String dialectInsertCustomFieldsInHeaderStr;
	private transient List dialectInsertCustomFieldsInHeaderList;
	
	private transient long lastResetTime = -1;

	/**
	 * Set by start(int, int) when numbers were overridden, so setPersister writes them into a new
	 * persister.
	 */
	private transient boolean msgSeqNumOverride = false;

	/**
	 * One shared instance; queuing it more than once only causes extra empty passes of the read
	 * loop.
	 */
	private transient WakeUpMessage myWakeUpMessage = new WakeUpMessage(this);

	private transient Heartbeat heartbeatObject;
	private transient Timer resendRequestTimer = null;

	/**
	 * Delivers both messages and reported exceptions to getMessage.
	 */
	private transient FIFOQueue appQ = new FIFOQueue();
	/**
	 * Out-of-order messages and placeholders, taken lowest number first by checkGapQ.
	 */
	private transient SortedMessageQueue gapQ = new SortedMessageQueue();
	/**
	 * Everything the message assembler reads, consumed by the protocol thread outside push mode.
	 */
	private transient FIFOQueue inQ = new FIFOQueue();
	/**
	 * Logon, Logout and ResendRequest messages waiting for the protocol thread.
	 */
	private transient FIFOQueue adminQ = new FIFOQueue();

	/**
	 * Set once the first incoming message passes the partyAccepted check.
	 */
	private transient boolean acceptedParty = false;

	private static IClassInstanceFactory configClassFactory = new ConfigClassInstanceFactory();

	private transient Crypto crypto;

	private transient MessageEvent receiveEvent = new MessageEvent(this, null);

	private transient ISessionManager sessionManager = null;

	private static SendingTimeGenerator sendingTimeGenerator = SendingTimeGenerator.getInstance();

	private transient SessionCustomizerList customizers = new SessionCustomizerList();

	private transient SessionMonitorList monitors = new SessionMonitorList();
	
	private transient String fixVersion = "4.1";
	/**
	 * ResendRequest end value meaning all later messages; setFixVersion changes it unless
	 * setInfinity was called.
	 */
	private transient int INFINITY = 999999;
	private transient boolean infinityValueSet = false;

	/**
	 * Static, so it applies to every session.
	 */
	private static boolean printMessages = true;

	// Logged on state of session.
	private transient int loggedOnState = 8;

	private transient boolean logonPassThroughEnabled = false;

	private transient boolean dontRejectBusinessRejects = false;

	private transient boolean populateLastMsgSeqNumProcessed = false;

	private transient boolean autoLogoutResponse = true;

	/**
	 * Set after we send a Logout while aborting, so the counterparty's reply is not answered.
	 */
	private transient boolean logoutSentAbortingSession = false;

	private transient DefaultNotifySupport eventListeners = new DefaultNotifySupport();

	private transient IMessageFactory messageFactory = MessageFactory.getInstance();

	private transient long numBytesWritten = 0;
	private transient long numMessagesIn = 0;
	private transient long numMessagesOut = 0;

	/**
	 * True from the ResendRequest for a gap until the next in-sequence message.
	 */
	private transient boolean outOfSequence = false;
	/**
	 * Held while a Logon is processed out of sequence and sent by sendPendingRequests.
	 */
	private transient Message pendingResendRequest = null;
	private transient ProtocolException pendingProtocolException = null;
	private transient IPersister persister = new MemoryPersister();
	private transient Hashtable processingInfos = new Hashtable();

	private transient ProcessingManager processingManager;
	private Properties properties;
	private transient boolean running = true;

	private String senderCompID;
	private String senderSubID;
	private String senderLocationID;

	private transient SendManager sendManager = new SendManager();

	private IConfigurationObject sessionConfiguration = null;
	private transient SessionStatusEventRouter sessionStatusEventRouter = null;

	private transient boolean started = false;

	private transient boolean strictMode = true;

	private String targetCompID;
	private String targetSubID;
	private String targetLocationID;

	private transient boolean useDateMilliseconds;

	private transient boolean dropLogonStateOnDisconnect;

	private transient long resendTimeout = 0;

	private transient boolean flushSendBufferAfterWrite = true;

	/**
	 * The last 10 incoming log lines, kept until per-party loggers exist.
	 */
	private transient Vector tempInLoggerMessages = new Vector();
	private transient boolean useTempInLoggerMessages = true;

	private transient IValidator validator = null;
	
	private transient BufferedInputStream bis = null;
	private transient BufferedOutputStream bos = null;

	private transient int receiveBufferSize = 8192;
	private transient int sendBufferSize = 0;
	
	private transient boolean connectionPointSet;

	/**
	 * Construct an unconfigured session.
	 */
	public Session() {
		logger.debug("Session()");
	}

	/**
	 * Common construction path. Only a subclass gets a status-event router and is registered as
	 * its own listener, so its overridden hooks and customizer methods take effect. setCrypto
	 * comes first because it replaces a null crypto before generateSessionInfo uses it.
	 */
	private Session(Connection connection, IPersister persister, Crypto crypto, boolean addToFactory)
			throws CryptoException, IOException {
		logger.debug("Session(" + connection + ", " + persister + ", " + crypto + ")");
		if (!getClass().equals(sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass)) {
			sessionStatusEventRouter = new SessionStatusEventRouter(this);
			addListener(this);
		}
		setConnection(connection);
		setCrypto(crypto);
		this.crypto.generateSessionInfo();
		setPersister(persister);
		processingManager = new ProcessingManager(this);
		initializeProcessingInfos();
		if (addToFactory) {
			SessionFactory.getInstance().addSession(this);
		}
	}

	/**
	 * Construct a non-started session with the external party.
	 * 
	 * @param connection
	 *            the connection used by the session
	 * @param persister
	 *            the persistence mechanism
	 * @param crypto
	 *            encryption protocol
	 * @throws CryptoException
	 * 
	 */
	public Session(Connection connection, IPersister persister, Crypto crypto) throws CryptoException, IOException {
		this(connection, persister, crypto, true);
	}

	/**
	 * Construct a non-started session with the external party.
	 * 
	 * @param connection
	 *            the connection used by the session
	 * @param persister
	 *            the persistence mechanism
	 * @throws CryptoException
	 * 
	 */
	public Session(Connection connection, IPersister persister) throws CryptoException, IOException {
		this(connection, persister, (Crypto) null);
		logger.debug("Session(" + connection + ", " + persister + ")");
	}

	/**
	 * Construct a non-started session with the external party.
	 * 
	 * @param connection
	 *            the connection used by the session
	 * @param crypto
	 *            encryption protocol
	 * @throws CryptoException
	 * 
	 */
	public Session(Connection connection, Crypto crypto) throws CryptoException, IOException {
		this(connection, (IPersister) null, crypto);
		logger.debug("Session(" + connection + ", " + crypto + ")");
	}

	/**
	 * Construct a non-started session with the external party.
	 * 
	 * @param connection
	 *            the connection used by the session
	 * @throws CryptoException
	 * @throws IOException
	 * 
	 */
	public Session(Connection connection) throws CryptoException, IOException {
		// Unlike the other public constructors, this one does not register the session with
		// SessionFactory.
		this(connection, (IPersister) null, (Crypto) null, false);
		logger.debug("Session(" + connection + ")");
	}

	/**
	 * Applies configuration properties. Non-dialect settings keep their current value when the
	 * property is absent, but every dialect flag is reset to false, since Boolean.valueOf(null) is
	 * false. Numbers that do not parse throw NumberFormatException.
	 */
	private void initSessionCommon(Properties configInfo) throws BadDataException {
		if (configInfo != null) {
			String autoLogoutResponse = configInfo.getProperty(AUTO_LOGOUT_RESPONSE);
			if (autoLogoutResponse != null) {
				setAutoLogoutResponse(autoLogoutResponse.equalsIgnoreCase("true"));
			}

			String logonPassThroughEnabled = configInfo.getProperty(LOGON_PASS_THROUGH_ENABLED);
			if (logonPassThroughEnabled != null) {
				setLogonPassThroughEnabled(Boolean.valueOf(logonPassThroughEnabled));
			}

			String fixVersion = configInfo.getProperty(FIX_VERSION);
			if (fixVersion != null) {
				setFixVersion(fixVersion);
			}

			String dontRejectBusinessRejects = configInfo.getProperty(DONT_REJECT_BUSINESS_REJECTS);
			if (dontRejectBusinessRejects != null) {
				setDontRejectBusinessRejects(Boolean.valueOf(dontRejectBusinessRejects));
			}

			String populateLastMsgSeqNumProcessed = configInfo.getProperty(POPULATE_LASTMSGSEQNUMPROCESSED);
			if (populateLastMsgSeqNumProcessed != null) {
				setPopulateLastMsgSeqNumProcessed(Boolean.valueOf(populateLastMsgSeqNumProcessed));
			}

			// infinityValueSet keeps this value in force even when setFixVersion runs later, for
			// example during logon.
			String resendRequestInfinity = configInfo.getProperty("resendRequestInfinity");
			if (resendRequestInfinity != null) {
				setInfinity(Integer.parseInt(resendRequestInfinity));
			}

			String heartbeat = configInfo.getProperty(DEFAULT_HEARTBEAT);
			if (heartbeat != null) {
				setDefaultHeartbeatInterval(Long.parseLong(heartbeat));
			}

			String heartbeatOffset = configInfo.getProperty("heartbeatOffset");
			if (heartbeatOffset != null) {
				setHeartbeatOffset(Long.parseLong(heartbeatOffset));
			}

			String resendTimeout = configInfo.getProperty(RESEND_TIMEOUT);
			if (resendTimeout != null) {
				setResendTimeout(Long.parseLong(resendTimeout));
			}

			String dropLogonStateOnDisconnect = configInfo.getProperty(DROP_LOGON_STATE_ON_DISCONNECT);
			if (dropLogonStateOnDisconnect != null) {
				setDropLogonStateOnDisconnect(Boolean.valueOf(dropLogonStateOnDisconnect));
			}

			String sendBufferSize = configInfo.getProperty("sendBufferSize");
			if (sendBufferSize != null) {
				setSendBufferSize(Integer.parseInt(sendBufferSize));
			}

			String useDateMilliseconds = configInfo.getProperty(USE_DATE_MILLISECONDS);
			if (useDateMilliseconds != null) {
				setUseDateMilliseconds(Boolean.valueOf(useDateMilliseconds));
			}

			// Dialect fields:
			
			setDialectInsertCustomFieldsInHeader(configInfo.getProperty(DIALECT_INSERT_CUSTOM_FIELDS_IN_HEADER));

			setDialectAllowLogonResponseWithoutEncryptMethod(Boolean.valueOf(configInfo.getProperty(DIALECT_ALLOW_LOGON_RESPONSE_WITHOUT_ENCRYPT_METHOD)));
			
			setDialectAllowNoLengthOnRawData(Boolean.valueOf(configInfo.getProperty(DIALECT_ALLOW_NO_LENGTH_ON_RAW_DATA)));

			setDialectAllowResendTimeout(Boolean.valueOf(configInfo.getProperty(DIALECT_ALLOW_RESEND_TIMEOUT)));
			
			setDialectAlwaysSendPossDupFlagAndOrigSendingTime(Boolean.valueOf(configInfo.getProperty(DIALECT_ALWAYS_SEND_POSS_DUP_FLAG_AND_ORIG_SENDING_TIME)));
			
			setDialectAlwaysSendResendRequest(Boolean.valueOf(configInfo.getProperty(DIALECT_ALWAYS_SEND_RESEND_REQUEST)));
			
			setDialectDoNotSendTargetCompID(Boolean.valueOf(configInfo.getProperty(DIALECT_DO_NOT_SEND_TARGET_COMP_ID)));
			
			setDialectEnableShortTestReqIDFormat(Boolean.valueOf(configInfo.getProperty(DIALECT_ENABLE_SHORT_TEST_REQ_ID_FORMAT)));
			
			setDialectIgnoreIDFieldsInLogonResponse(Boolean.valueOf(configInfo.getProperty(DIALECT_IGNORE_ID_FIELDS_IN_LOGON_RESPONSE)));
			
			setDialectInitializeCipherOncePerSession(Boolean.valueOf(configInfo.getProperty(DIALECT_INITIALIZE_CIPHER_ONCE_PER_SESSION)));

			setDialectOrigSendingTimeInGapFill(Boolean.valueOf(configInfo.getProperty(DIALECT_OrigSendingTime_IN_GAP_FILL)));
			
			setDialectProcessSkippedMessages(Boolean.valueOf(configInfo.getProperty(DIALECT_PROCESS_SKIPPED_MESSAGES)));
			
			setDialectResendRequestEndSeqNoAlwaysInfinity(Boolean.valueOf(configInfo.getProperty(DIALECT_RESEND_REQUEST_ENDSEQNO_ALWAYS_INFINITY)));
			
			setDialectSequenceResetToLastSeqno(Boolean.valueOf(configInfo.getProperty(DIALECT_SEQUENCE_RESET_TO_LAST_SEQNO)));

			// resendTimeout only takes effect together with dialectAllowResendTimeout; otherwise
			// it is forced to 0.
			if (!isDialectAllowResendTimeout() && this.resendTimeout > 0) {
				logger.error("Configuration error.  Cannot specify resendTimeout without " + DIALECT_ALLOW_RESEND_TIMEOUT + ".  ResendTimeout disabled.");
				this.resendTimeout = 0;
			}
		}
	}

	/**
	 * Verify if connection point for the Session has been set.
	 * 
	 * @return boolean
	 */
	private boolean isConnectionPointSet() {
		return connectionPointSet;
	}

	/**
	 * Sets the connection point for the Session.
	 * 
	 * @param connectionPoint
	 *            Connection point to externally connect to.
	 */
	private void setConnectionPoint(IConnectionPoint connectionPoint) {
		// Once set, rawSend no longer derives the parties from outgoing messages.
		Properties idProperties = connectionPoint.getOurParty().getIDProperties();
		setSenderCompID(idProperties.getProperty("compid"));
		setSenderSubID(idProperties.getProperty("subid"));
		setSenderLocationID(idProperties.getProperty("locationid"));
		idProperties = connectionPoint.getExternalParty().getIDProperties();
		setTargetCompID(idProperties.getProperty("compid"));
		setTargetSubID(idProperties.getProperty("subid"));
		setTargetLocationID(idProperties.getProperty("locationid"));
		connectionPointSet = true;
	}

	/**
	 * Our own IDs come from the compid, subid and locationid properties in configInfo.
	 */
	private void initSession(IParty extParty, Properties configInfo) throws BadDataException {
		logger.debug("initSession(" + extParty + ", " + configInfo + ")");
		setProperties(configInfo);
		Party our = new Party(configInfo.getProperty("compid"), configInfo.getProperty("subid"), configInfo
				.getProperty("locationid"));
		setConnectionPoint(new ConnectionPoint(extParty, our));
		updateLoggerNames();
		initSessionCommon(configInfo);
	}

	private void initSession(IConnectionPoint connectionPoint, Properties configInfo) throws BadDataException {
		logger.debug("initSession(" + connectionPoint + ", " + configInfo + ")");
		setProperties(configInfo);
		setAppID(connectionPoint.getApplicationID());
		setConnectionPoint(connectionPoint);
		updateLoggerNames();
		initSessionCommon(configInfo);
	}

	/**
	 * Construct a non-running Session configured by environment info and
	 * initialize the current sequence number for sending and receiving to
	 * persistence mechanism. Subsequent calls to the start method will connect
	 * to the host and begin the Fix session.
	 * 
	 * @param extParty
	 *            external party unique ID
	 * @param configInfo
	 *            Properties object
	 * @param persistentStore
	 *            the persistence mechanism to use for this session
	 * @param crypto
	 *            cryptography information to use for this session
	 * @throws BadDataException
	 * @throws CryptoException
	 * @throws IOException
	 * 
	 */
	public Session(IParty extParty, Properties configInfo, IPersister persistentStore, Crypto crypto)
			throws BadDataException, CryptoException, IOException {
		this((Connection) null, persistentStore, crypto, false);
		logger.debug("Session(" + extParty + ", " + configInfo + ", " + persistentStore + ", " + crypto + ")");
		initSession(extParty, configInfo);
		SessionFactory.getInstance().addSession(this);
	}

	private Session(IConnectionPoint connectionPoint, Properties configInfo, Connection connection,
			IPersister persistentStore, Crypto crypto) throws IOException, CryptoException, BadDataException {
		this(connection, persistentStore, crypto, false);
		initSession(connectionPoint, configInfo);
		SessionFactory.getInstance().addSession(this);
	}

	/**
	 * Construct a non-running Session configured by environment info and
	 * initialize the current sequence number for sending and receiving to
	 * persistence mechanism. Subsequent calls to the start method will connect
	 * to the host and begin the Fix session.
	 * 
	 * @param connectionPoint
	 *            connection point that defines current identity and external
	 *            identity
	 * @param connection
	 *            the Connection to use for this Session
	 * @param persistentStore
	 *            the persistence mechanism to use for this session
	 * @param crypto
	 *            cryptography information to use for this session
	 * @throws IOException
	 * @throws CryptoException
	 * @throws BadDataException
	 * 
	 */
	public Session(IConnectionPoint connectionPoint, Connection connection, IPersister persistentStore, Crypto crypto)
			throws IOException, CryptoException, BadDataException {
		this(connectionPoint, null, connection, persistentStore, crypto);
	}

	/**
	 * Construct a non-running Session configured by environment info and
	 * initialize the current sequence number for sending and receiving to
	 * persistence mechanism. Subsequent calls to the start method will connect
	 * to the host and begin the Fix session.
	 * 
	 * @param connectionPoint
	 *            connection point that defines current identity and external
	 *            identity
	 * @param configInfo
	 *            Properties object
	 * @param persistentStore
	 *            the persistence mechanism to use for this session
	 * @param crypto
	 *            cryptography information to use for this session
	 * @throws BadDataException
	 * @throws CryptoException
	 * @throws IOException
	 * 
	 */
	public Session(IConnectionPoint connectionPoint, Properties configInfo, IPersister persistentStore, Crypto crypto)
			throws BadDataException, CryptoException, IOException {
		this(connectionPoint, configInfo, null, persistentStore, crypto);
	}

	/**
	 * Construct a non-started session with the external party, using all default
	 * settings.
	 * 
	 * @param connectionPoint
	 *            the connection point associated with the session
	 * @throws CryptoException
	 * @throws BadDataException
	 * 
	 */
	public Session(IConnectionPoint connectionPoint) throws IOException, CryptoException, BadDataException {
		this(connectionPoint, null, null, null, null);
		logger.debug("Session(" + connectionPoint + ")");
	}

	/**
	 * Construct a non-started session with the external party, using specified
	 * parameters to control the session.
	 * 
	 * @param extParty
	 *            external party unique ID
	 * @param configInfo
	 *            Properties object
	 * @param persistentStore
	 *            the IPersister mechanism to use for this session
	 * @throws CryptoException
	 * 
	 */
	public Session(IParty extParty, Properties configInfo, IPersister persistentStore) throws BadDataException,
			CryptoException, IOException {
		this(extParty, configInfo, persistentStore, (Crypto) null);
		logger.debug("Session(" + extParty + ", " + configInfo + ", " + persistentStore + ")");
	}

	/**
	 * Construct a non-started session with the external party, using specified
	 * parameters to control the session.
	 * 
	 * @param connectionPoint
	 *            connection point that defines current identity and external
	 *            identity
	 * @param configInfo
	 *            Properties object
	 * @param persistentStore
	 *            the IPersister mechanism to use for this session
	 * @throws CryptoException
	 * 
	 */
	public Session(IConnectionPoint connectionPoint, Properties configInfo, IPersister persistentStore)
			throws BadDataException, CryptoException, IOException {
		this(connectionPoint, configInfo, persistentStore, (Crypto) null);
		logger.debug("Session(" + connectionPoint + ", " + configInfo + ", " + persistentStore + ")");
	}

	/**
	 * Construct a non-running copy of an existing session, but with its own
	 * connection to the external party.
	 * 
	 * @param session
	 *            the Session object to continue
	 * @throws CryptoException
	 * 
	 */
	Session(Session session) throws BadDataException, CryptoException, IOException {
		// Shares the persister and crypto of the given session and does not register with
		// SessionFactory.
		this((Connection) null, session.getPersister(), session.crypto, false);
		logger.debug("Session(" + session + ")");
		setMessageFactory(session.getMessageFactory());
		copyListeners(session);
		initSession(session.getParty(), session.properties);
	}

	void setLogonPassThroughEnabled(boolean b) {
		logonPassThroughEnabled = b;
	}

	/**
	 * Determines whether logon messages are passed on directly to the
	 * application. The application would then have to manage state for the
	 * session and may not be exposed to any messages from the time the logon
	 * request is passed to the application until the time that the logon
	 * response is passed to the session.
	 * 
	 * @return <code>true</code> if logon messages are passed straight to the application
	 */
	public boolean isLogonPassThroughEnabled() {
		return logonPassThroughEnabled;
	}

	/**
	 * Verifies if business rejects will not result in the session aborting.
	 * 
	 * @return boolean
	 */
	public boolean isDontRejectBusinessRejects() {
		return dontRejectBusinessRejects;
	}

	/**
	 * Sets whether business rejects will result in the session aborting.
	 * 
	 * @param dontRejectBusinessRejects
	 *            <code>true</code> to set on
	 */
	public void setDontRejectBusinessRejects(boolean dontRejectBusinessRejects) {
		this.dontRejectBusinessRejects = dontRejectBusinessRejects;
	}

	/**
	 * Sets populate last message sequence number processed on or off. Field 369
	 * is set to the message sequence number of the last message received.
	 * 
	 * @param populateLastMsgSeqNumProcessed
	 *            <code>true</code> for set on
	 */
	void setPopulateLastMsgSeqNumProcessed(boolean populateLastMsgSeqNumProcessed) {
		this.populateLastMsgSeqNumProcessed = populateLastMsgSeqNumProcessed;
	}

	/**
	 * Verifies if message sequence number needs to be populated in field 369.
	 * 
	 * @return <code>true</code> if on
	 */
	public boolean isPopulateLastMsgSeqNumProcessed() {
		return populateLastMsgSeqNumProcessed;
	}

	/**
	 * Sends a Logout with the reason and marks the next received Logout as the counterparty's
	 * answer. It then reports state 7 and always throws, ending the caller's processing.
	 */
	private void abort(int errorCode, String errorMsg) throws FatalProtocolException, MessageException, IOException {
		Message logout = messageFactory.createMessage("5");
		logout.setField(58, errorMsg);
		immediateSend(logout);
		logoutSentAbortingSession = true;
		loggedOnStatusChange(new LoggedOnStatusEvent(this, 7, logout, false, false,
				getConnectionPoint(), getConnection(), errorMsg));
		monitors.onLoggedOnStatusChange(this, 7, logout, false, false, getConnectionPoint(),
				getConnection(), errorMsg);
		throw new FatalProtocolException(errorCode, errorMsg);
	}

	/**
	 * Add a session listener. This method performs specialized actions depending
	 * on the type of listener that is added, and may do nothing at all. If the
	 * listener is an instance of the ISessionCustomizer interface, it will be
	 * added as a session customizer using the addSessionCustomizer method.
	 * 
	 * @param listener
	 *            the session listener
	 */
	public void addListener(ISessionListener listener) {
		logger.debug("addListener(" + listener + ")");
		if (listener instanceof ISessionStatusEventListener) {
			addSessionStatusEventListener((ISessionStatusEventListener) listener);
		}
		if (listener instanceof ISessionCustomizer) {
			addSessionCustomizer((ISessionCustomizer) listener);
		}
		if (listener instanceof ISessionMonitor) {
			addSessionMonitor((ISessionMonitor) listener);
		}
	}

	/**
	 * Add an internal session listener.
	 * 
	 * @param sessionStatusEventListener
	 */
	public void addSessionStatusEventListener(ISessionStatusEventListener sessionStatusEventListener) {
		logger.debug("addSessionStatusEventListener(" + sessionStatusEventListener + ")");
		eventListeners.addListener(sessionStatusEventListener);
	}

	/**
	 * Add a session customizer.
	 * 
	 * @param sessionCustomizer
	 *            the session customizer
	 */
	public void addSessionCustomizer(ISessionCustomizer sessionCustomizer) {
		logger.debug("addSessionCustomizer(" + sessionCustomizer + ")");
		customizers.addListener(sessionCustomizer);
	}

	/**
	 * Add a session monitor.
	 * 
	 * @param sessionMonitor
	 *            the session monitor
	 */
	public void addSessionMonitor(ISessionMonitor sessionMonitor) {
		logger.debug("addSessionMonitor(" + sessionMonitor + ")");
		monitors.addListener(sessionMonitor);
	}

	public void addMessageProcessingInfo(MessageProcessingInfo messageProcessingInfo)
			throws NonFatalProtocolException {
		logger.debug("addMessageProcessingInfo(" + messageProcessingInfo + ")");
		// Strict mode forbids turning off internal processing. A later entry for the same type
		// replaces the earlier one.
		if (isStrictMode() && !messageProcessingInfo.isInternalProcessingEnabled()) {
			throw new NonFatalProtocolException(402,
					"Cannot turn off internal message processing while running in strict mode");
		}
		processingInfos.put(messageProcessingInfo.getMessType(), messageProcessingInfo);
	}

	/**
	 * Remove the session listener.
	 * 
	 * @param listener
	 *            the session listener
	 */
	public void removeListener(ISessionListener listener) {
		logger.debug("removeListener(" + listener + ")");
		// removed reflects only the last list the listener was found in.
		boolean removed = false;
		if (listener instanceof ISessionStatusEventListener) {
			removed = eventListeners.removeListener((ISessionStatusEventListener) listener);
		}
		if (listener instanceof ISessionCustomizer) {
			removed = customizers.removeListener(listener);
		}
		if (listener instanceof ISessionMonitor) {
			removed = monitors.removeListener(listener);
		}
		if (removed) {
			logger.debug("removeListener(" + listener + ") - removed");
		}
	}

	/**
	 * Change sequence number for next message "read" from counterparty.
	 * 
	 * @param seq
	 *            the sequence number of the next expected message.
	 */
	private void changeInMsgSeqNum(int seq) {
		// Only the in-memory number changes; persistInMsgSeqNum records processed numbers.
		pInMsgSeqNum = seq;
		if (hasEventListeners()) {
			fireEvent(new UpdatedMessageSeqNumEvent(this, 10, pInMsgSeqNum));
		}
		monitors.onUpdatedInMsgSeqNum(this, pInMsgSeqNum);

	}

	/**
	 * Change sequence number for next message "sent" to counterparty.
	 * 
	 * @param seq
	 *            the sequence number to use for the next message.
	 */
	private void changeOutMsgSeqNum(int seq) {
		pOutMsgSeqNum = seq;
		if (hasEventListeners()) {
			fireEvent(new UpdatedMessageSeqNumEvent(this, 11, pOutMsgSeqNum));
		}
		monitors.onUpdatedOutMsgSeqNum(this, pOutMsgSeqNum);
	}

	/**
	 * Called from the resend timer thread. It makes the lowest buffered number the SequenceReset
	 * target so checkGapQ skips the missing range, then wakes the protocol thread to apply it.
	 * Nothing happens when gapQ is empty.
	 */
	private void skipMissingMsgs() {
		Message missingMsg = (Message) gapQ.peek();
		if (missingMsg == null)
			return;
		int seq = missingMsg.getMessageSeq();
		logger.warn("Skipping to input message number " + seq);
		pendingInMsgSeqNum = seq;
		myWakeUpMessage.wakeUp();
	}

	/**
	 * Decides whether the head of gapQ is the next message to process, applying any pending
	 * SequenceReset target first. It relies on gapQ.peek() returning the lowest buffered sequence
	 * number. It returns true only when the caller should take the head of gapQ.
	 */
	private boolean checkGapQ() throws InterruptedException {
		boolean match = false;
		Message gapMsg = (Message) gapQ.peek();
		if (pendingInMsgSeqNum <= 0) {
			// No sequence reset pending, look for the next expected message
			if (gapMsg != null) {
				int seq = gapMsg.getMessageSeq();
				if (seq < pInMsgSeqNum) {
					// Entries below the expected number can never come into sequence again, so
					// they are dropped until the head is at or above pInMsgSeqNum. If the queue
					// empties, seq is left at -1 and no match is reported.
					logger.error("Session.checkGapQ: BUG - missed gapQ messages");
					while (true) {
						gapMsg = (Message) gapQ.peek();
						if (gapMsg == null) {
							seq = -1;
							break;
						}
						seq = gapMsg.getMessageSeq();
						if (seq >= pInMsgSeqNum) {
							break;
						}
						gapQ.get(); // discard stale message
					}
				}
				match = seq == pInMsgSeqNum;
			}
		} else {
			// A sequence reset is pending
			if (gapMsg == null) {
				skipToPendingInMsgSeqNum();
			} else {
				int seq = gapMsg.getMessageSeq();
				// The head is already at the target, so it matches. The branch at the end still
				// moves pInMsgSeqNum to the target before the caller takes the head and
				// increments.
				if (seq == pendingInMsgSeqNum) {
					match = true;
				} else if (seq < pendingInMsgSeqNum) {
					// Buffered messages below the reset target
					if (dialectProcessSkippedMessages) {
						match = true;
					} else {
						// Without dialectProcessSkippedMessages, buffered messages below the
						// target are discarded one by one. A TestRequest, or a Heartbeat carrying
						// TestReqID (112), stops the loop and is processed instead.
						while (!match && gapMsg != null && seq < pendingInMsgSeqNum) {
							String msgType = null;
							try {
								msgType = gapMsg.getMsgType();
							} catch (Exception e) {
								// do nothing
							}
							if (msgType != null) {
								if (msgType.equals("1")) {
									match = true;
								} else if (msgType.equals("0")) {
									match = gapMsg.getField(112) != null;
								}
							}
							if (!match) {
								gapMsg = (Message) gapQ.get();
								logger.info("Discarding " + gapMsg.toString(1));
								gapMsg = (Message) gapQ.peek();
								if (gapMsg != null) {
									seq = gapMsg.getMessageSeq();
								}
							}
						}
					}
				}
				// On no match, jump to the target and return false, so the next pass compares the
				// head against the new expected number.
				if (!match) {
					skipToPendingInMsgSeqNum();
				} else if (seq < pendingInMsgSeqNum) {
					changeInMsgSeqNum(seq);
				} else {
					skipToPendingInMsgSeqNum();
				}
			}
		}
		return match;
	}

	/**
	 * Verifies CheckSum (10) and, when present, the Signature (89) digest; optimized1Mode skips
	 * both. The first message checked fixes the counterparty: customizers may refuse it (fatal),
	 * and its IDs become the connection point. Fields are decoded with crypto, or without it for a
	 * Logon under the allow-without-encrypt-method dialect.
	 */
	private void checkMessageIntegrity(Message message) throws MessageException, FatalProtocolException {
		boolean allowNoEncrypt;
		if (!optimized1Mode) {
			String chksum = message.getStringFieldValue(10);
			String calculatedChecksum = message.computeCheckSum();
			if (chksum == null || !chksum.equals(calculatedChecksum))
				throw new MessageException(604, "Checksum failure");

			byte[] digestTag = message.getFieldValueBytes(89);
			if (digestTag != null) {
				byte[] digestActual = message.computeDigest(crypto);
				// A null computed digest means no digest comparison is made.
				if (digestActual != null) {
					int actualDigestLen = digestActual.length;
					if (digestTag.length != actualDigestLen) {
						throw new MessageException(605, "Bad digest");
					}
					for (int i = 0; i < actualDigestLen; i++) {
						if (digestTag[i] != digestActual[i]) {
							throw new MessageException(605, "Digest failure");
						}
					}
				}
			}
		}
		
		allowNoEncrypt = dialectAllowLogonResponseWithoutEncryptMethod && "A".equals(message.getMsgType());
		if (acceptedParty) {
			// Handle case where tag 56 (TargetCompID) is not set
			if (dialectDoNotSendTargetCompID && message.getField(56) == null) {
				message.setStringFieldValue(56, getSenderCompID());
			}
			// Set all fields with proper encryption / decryption info
			message.computeFieldObjects(allowNoEncrypt ? null : crypto, dialectAllowNoLengthOnRawData);
		} else {
			String rejectReason = customizers.partyAccepted(this, message);
			// The message's sender is the external party and its target is ours.
			IConnectionPoint connPoint = new ConnectionPoint(message.getSenderParty(), message.getTargetParty());
			if (rejectReason != null) {
				String text = "Rejected communication with " + connPoint.getExternalParty() + "_"
						+ connPoint.getOurParty() + " " + rejectReason + ". Message received - "
						+ message.toString(false);
				throw new FatalProtocolException(300, text);
			}
			// Under the ignore-ID dialect, IDs from the message are not adopted once a
			// TargetCompID is configured.
			if (!dialectIgnoreIDFieldsInLogonResponse || getTargetCompID() == null) {
				setConnectionPoint(connPoint);
				updateLoggerNames();
			}
			message.computeFieldObjects(allowNoEncrypt ? null : crypto, dialectAllowNoLengthOnRawData);
			acceptedParty = true;
		}
		if (hasEventListeners()) {
			fireEvent(new InMessageDecryptedEvent(this, message));
		}
		monitors.onInMessageDecrypted(this, message);
	}

	/**
	 * Classifies an incoming message against pInMsgSeqNum and returns true when it should be
	 * processed now. Messages above the expected number are buffered in gapQ, or represented there
	 * by a placeholder, and trigger a ResendRequest. Messages below it are accepted only with
	 * PossDupFlag (43); otherwise the session is aborted. When the message is in sequence and
	 * increment stays true, pInMsgSeqNum advances and, outside push mode, the message is
	 * registered with processingManager.
	 */
	private boolean checkMessageSequencing(Message message) throws MessageException, IOException, FatalProtocolException {
		boolean increment = true;
		String msgType = message.getMsgType();
		int seqNum = message.getMessageSeq();
		boolean doIt = seqNum == pInMsgSeqNum;
		// A SequenceReset without GapFillFlag (123) is processed whatever its number and does not
		// advance pInMsgSeqNum. Its NewSeqNo takes effect later through pendingInMsgSeqNum.
		if ("4".equals(msgType)) {
			if (message.getBooleanFieldValue(123) == false) {
				increment = false;
				doIt = true;
			}
		} else if (!doIt) {
			// A Logon with ResetSeqNumFlag (141) is accepted at any number. Example: while
			// expecting 50, Logon 1 with 141=Y is processed, and normalMessageProcessing then
			// resets the counters.
			if (msgType.equals("A")) {
				if (message.getBooleanFieldValue(141) == true) {
					doIt = true;
				}
			} else if (msgType.equals("5")) {
				String reason = message.getStringFieldValue(58);
				loggedOnStatusChange(new LoggedOnStatusEvent(this, 6, message, true, false,
						getConnectionPoint(), getConnection(), reason));
				monitors.onLoggedOnStatusChange(this, 6, message, true, false,
						getConnectionPoint(), getConnection(), reason);
			} else if (msgType.equals("3")) {
				int refSeqNum = message.getIntegerFieldValue("45");
				String refMsgType = message.getStringFieldValue("372");
				if (refMsgType == null) {
					Vector outMessages = persister.getOutMessages(refSeqNum, refSeqNum);
					if (outMessages != null && outMessages.size() == 1) {
						Message originalMessage = (Message) outMessages.get(0);
						refMsgType = originalMessage.getMsgType();
					}
				}
				if ("2".equals(refMsgType)) {
					abort(306,
							"Resend request with the following sequence number was rejected: " + refSeqNum);
				}
			}
		}
		if (doIt) {
			outOfSequence = false;
		} else {
			// Out-of-sequence messages never advance pInMsgSeqNum here. A too-high message is
			// consumed later from gapQ.
			increment = false;
			if (seqNum < pInMsgSeqNum) {
				if (message.getBooleanFieldValue(43) == true) {
					doIt = true;
				} else {
					abort(301, "MsgSeqNum too low, expecting "
							+ pInMsgSeqNum + " but received " + message.toString());
				}
			} else if (seqNum > pInMsgSeqNum) {
				boolean saveInQ = true;
				boolean resend = true;
				// A ResendRequest from a logged-on counterparty is answered at once even though it
				// is ahead. A placeholder holding only its MsgSeqNum keeps its number in gapQ, so
				// the gap closes when that number is reached.
				if (msgType.equals("2")) {
					if (isLoggedOn()) {
						doIt = true;
						saveInQ = false;
					} else {
						handleMsgSeqNumHigherAndNotLoggedOn(message);
					}
				} else if (msgType.equals("A")) {
					doIt = true;
					saveInQ = false;
					resend = false;
				} else if (!isLoggedOn()) {
					handleMsgSeqNumHigherAndNotLoggedOn(message);
				}

				Message myMessage = null;
				if (saveInQ) {
					myMessage = message;
					logger.warn("Received message out of order. Waiting for message number " + pInMsgSeqNum
							+ ". Buffering message in gapQ - " + message.toString(1));
				} else {
					// The placeholder carries MsgSeqNum (34) only. Its message type is null, so
					// normalMessageProcessing just marks it processed when it comes up.
					myMessage = new Message();
					myMessage.setField(34, seqNum);
				}
				gapQ.put(myMessage);

				// Each buffered message restarts the resend timer. ResendTimeoutHandler skips the
				// gap if the timer fires before the missing messages arrive.
				if (resendTimeout > 0) {
					if (resendRequestTimer == null) {
						resendRequestTimer = new Timer(new ResendTimeoutHandler(), "Resend Request Timer:"
								+ getParty().toString());
					}
					resendRequestTimer.schedule(resendTimeout);
				}

				// Ask counterparty to resend missing messages
				if (!outOfSequence || dialectAlwaysSendResendRequest) {
					outOfSequence = true;
					Message myMsg = messageFactory.createMessage("2");
					myMsg.setField(7, pInMsgSeqNum);
					int endSeqNum = seqNum - 1;
					if (isDialectResendRequestEndSeqNoAlwaysInfinity()) {
						myMsg.setField(16, INFINITY);
					} else if (!myMsg.hasField(16)) {
						myMsg.setField(16, endSeqNum);
					}
					NonFatalProtocolException e = new NonFatalProtocolException(
							401, "Missing messages " + pInMsgSeqNum + "-" + endSeqNum);
					if (resend) {
						immediateSend(myMsg);
						reportException(e);
					} else {
						pendingResendRequest = myMsg;
						pendingProtocolException = e;
					}
				}
			}
		}
		if (increment) {
			incInMsgSeqNum();
			// In push mode (sessionManager set), messages are not tracked by processingManager;
			// processedMessage persists their numbers directly.
			if (sessionManager == null) {
				processingManager.addElement(message);
			}
		}
		return doIt;
	}

	/**
	 * Same shutdown as abort() with code 303: a counterparty that is not logged on may not send
	 * ahead of the expected number.
	 */
	private void handleMsgSeqNumHigherAndNotLoggedOn(Message message) throws IOException, MessageException,
			FatalProtocolException {
		String errorMsg = "Received message with higher MsgSeqNum than expected (" + pInMsgSeqNum
				+ ") on NOT LOGGED ON session." + " Message received is: " + message.toString();
		Message logout = messageFactory.createMessage("5");
		logout.setField(58, errorMsg);
		immediateSend(logout);
		logoutSentAbortingSession = true;
		loggedOnStatusChange(new LoggedOnStatusEvent(this, 7, logout, false, false,
				getConnectionPoint(), getConnection(), errorMsg));
		throw new FatalProtocolException(303, errorMsg);
	}

	/**
	 * Terminate threads and close input and output stream with peer.
	 */
	public void close() {
		logger.debug("close()");
		// bis and bos are dropped so the next start() wraps the new connection's streams. Each
		// step runs even if an earlier one fails; heartbeatObject and pMessageAssembler are null
		// before the first start().
		bis = null;
		bos = null;
		try {
			running = false;
			// running is cleared before the wake-up so the protocol thread leaves its loop.
			myWakeUpMessage.wakeUp();
		} catch (Exception e) {
		}
		try {
			heartbeatObject.stop();
		} catch (Exception e) {
		}
		if (resendRequestTimer != null) {
			resendRequestTimer.cancel();
		}
		try {
			pMessageAssembler.stop();
		} catch (Exception e) {
		}
		// Buffered out-of-order messages and any pending reset target do not survive a restart.
		gapQ.clear();
		pendingInMsgSeqNum = -1;
		setStarted(false);
		
		// Only state 3 is moved to state 9.
		if (isDropLogonStateOnDisconnect() && loggedOnState == 3) {
			setLoggedOnState(9);
			try {
				loggedOnStatusChange(new LoggedOnStatusEvent(this, 9, null, false,
						false, getConnectionPoint(), getConnection(), null));
				monitors.onLoggedOnStatusChange(this, 9, null, false, false, getConnectionPoint(), getConnection(),
						null);
			} catch (IOException e) {
				logger.error("Error changing logon state.", e);
			}
		}
	}

	/**
	 * Take over the settings, persister and listeners of another session.
	 * 
	 * @param session
	 *            the Session object to continue
	 */
	public void continueSession(Session session) throws IOException {
		// Takes the source's IDs, dialect flags and timing settings. Sequence numbers come from
		// the shared persister through setPersister.
		logger.debug("continueSession()");
		setSenderCompID(session.getSenderCompID());
		setSenderSubID(session.getSenderSubID());
		setSenderLocationID(session.getSenderLocationID());
		setTargetCompID(session.getTargetCompID());
		setTargetSubID(session.getTargetSubID());
		setTargetLocationID(session.getTargetLocationID());
		setInfinity(session.getInfinity());
		try {
			setFixVersion(session.getFixVersion());
		} catch (Exception e) {
			logger.error("Session.continueSession", e);
		}
		setPersister(session.getPersister());
		setMessageFactory(session.getMessageFactory());
		setDialectInsertCustomFieldsInHeader(session.getDialectInsertCustomFieldsInHeader());
		setDialectAllowLogonResponseWithoutEncryptMethod(session.isDialectAllowLogonResponseWithoutEncryptMethod());
		setDialectAllowNoLengthOnRawData(session.isDialectAllowNoLengthOnRawData());
		setDialectAllowResendTimeout(session.isDialectAllowResendTimeout());
		setDialectAlwaysSendPossDupFlagAndOrigSendingTime(session.isDialectAlwaysSendPossDupFlagAndOrigSendingTime());
		setDialectAlwaysSendResendRequest(session.isDialectAlwaysSendResendRequest());
		setDialectDoNotSendTargetCompID(session.isDialectDoNotSendTargetCompID());
		setDialectEnableShortTestReqIDFormat(session.isDialectEnableShortTestReqIDFormat());
		setDialectIgnoreIDFieldsInLogonResponse(session.isDialectIgnoreIDFieldsInLogonResponse());
		setDialectInitializeCipherOncePerSession(session.isDialectInitializeCipherOncePerSession());
		setDialectOrigSendingTimeInGapFill(session.isDialectOrigSendingTimeInGapFill());
		setDialectProcessSkippedMessages(session.isDialectProcessSkippedMessages());
		setDialectResendRequestEndSeqNoAlwaysInfinity(session.isDialectResendRequestEndSeqNoAlwaysInfinity());
		setDialectSequenceResetToLastSeqno(session.isDialectSequenceResetToLastSeqno());
		setDontRejectBusinessRejects(session.isDontRejectBusinessRejects());
		setHeartbeatInterval(session.getHeartbeatInterval());
		setHeartbeatMultiplier(session.getHeartbeatMultiplier());
		setHeartbeatOffset(session.getHeartbeatOffset());
		setAutoLogoutResponse(session.isAutoLogoutResponse());
		setLogonPassThroughEnabled(session.isLogonPassThroughEnabled());
		setPopulateLastMsgSeqNumProcessed(session.isPopulateLastMsgSeqNumProcessed());
		setUseDateMilliseconds(session.isUseDateMilliseconds());
		setResendTimeout(session.getResendTimeout());
		setSendBufferSize(session.getSendBufferSize());
		try {
			setCrypto(session.crypto);
		} catch (CryptoException e) {
			logger.error("Session.continueSession", e);
		}
		copyListeners(session);

		SessionFactory.getInstance().addSession(this);
		updateLoggerNames();
	}

	private void copyListeners(Session session) {
		Enumeration customEnum = session.customizers.getListeners();
		while (customEnum.hasMoreElements()) {
			ISessionCustomizer cust = (ISessionCustomizer) customEnum.nextElement();
			// A subclass session registers itself as a listener, so the source session is skipped
			// here.
			if (!cust.equals(session)) {
				addSessionCustomizer(cust);
			}
		}
		Enumeration eventListenerEnum = session.eventListeners.getSelectableListenerEntries().elements();
		while (eventListenerEnum.hasMoreElements()) {
			ISessionStatusEventListener listener = (ISessionStatusEventListener) ((ISelectableListenerEntry) eventListenerEnum
					.nextElement()).getListener();
			if (!listener.equals(session)) {
				addSessionStatusEventListener(listener);
			}
		}
	}

	private void fireEvent(CSEventObject evt) {
		eventListeners.fireNotify(evt);
	}

	// Bypass session queues to send message now
	private void immediateSend(Message message, boolean resend, boolean generateGapFill) throws IOException,
			MessageException {
		sendManager.send(message, resend, generateGapFill);
		heartbeatObject.wakeUp();
	}

	private void immediateSend(Message message) throws IOException, MessageException {
		immediateSend(message, false, false);
	}

	private void incInMsgSeqNum() {
		int newSeq = pInMsgSeqNum + 1;
		changeInMsgSeqNum(newSeq);
	}

	private void incOutMsgSeqNum() {
		int seq = pOutMsgSeqNum + 1;
		changeOutMsgSeqNum(seq);
	}

	/**
	 * Return the application ID associated with this Session.
	 * 
	 * @return String
	 */
	private String getAppID() {
		return appID;
	}

	/**
	 * Return the associated connection point, if any.
	 * 
	 * @return connectionPoint
	 */
	public IConnectionPoint getConnectionPoint() {
		// Returns a new object on each call; a party is null while its CompID is unset.
		return new ConnectionPoint(getParty(), getOurParty(), getAppID());
	}

	/**
	 * Return the associated connection, if any.
	 * 
	 * @return anyConnection
	 */
	public Connection getConnection() {
		return pConnection;
	}

	/**
	 * Get the Crypto registered with the Session.
	 * 
	 * @return crypto
	 */
	public Crypto getCrypto() {
		return crypto;
	}

	/**
	 * Get the default heart beat interval in seconds.
	 * 
	 * @return long
	 */
	public long getDefaultHeartbeatInterval() {
		return pDefaultHeartBeatInterval;
	}

	/**
	 * Get the version of the FIX protocol used by the Session.
	 * 
	 * @return String
	 */
	public String getFixVersion() {
		return fixVersion;
	}

	/**
	 * Set the version of the FIX protocol used by the Session.
	 * 
	 * @param fixVersion
	 *            the version of the FIX protocol to use
	 * @throws BadDataException
	 */
	public void setFixVersion(String fixVersion) throws BadDataException {
		// Only versions 4.0 to 4.4 are accepted. The version sets the default ResendRequest
		// infinity value, 999999 for 4.0 and 4.1 and 0 from 4.2, unless setInfinity was called.
		int infinity = 0;
		if (fixVersion.equals("4.0")) {
			infinity = 999999;
		} else if (fixVersion.equals("4.1")) {
			infinity = 999999;
		} else if (fixVersion.equals("4.2")) {
			infinity = 0;
		} else if (fixVersion.equals("4.3")) {
			infinity = 0;
		} else if (fixVersion.equals("4.4")) {
			infinity = 0;
		} else {
			throw new BadDataException(110, "Unsupported version of Fix: " + fixVersion);
		}
		if (!infinityValueSet) {
			INFINITY = infinity;
		}
		this.fixVersion = fixVersion;
	}

	/**
	 * Sets the value used as infinity in the protocol.
	 * 
	 * @param infinity
	 *            new infinity value
	 */
	public void setInfinity(int infinity) {
		INFINITY = infinity;
		infinityValueSet = true;
	}
	
	/**
	 * Verifies whether send buffer will be flushed after writing a message.
	 * 
	 * @return <code>true</code> if is a set to flush
	 */
	public boolean isFlushSendBufferAfterWrite() {
		return flushSendBufferAfterWrite;
	}

	/**
	 * Sets whether sessions send buffer will be flushed after writing a message.
	 * 
	 * @param flushSendBufferAfterWrite
	 *  <code>true</code> if yes
	 */
	public void setFlushSendBufferAfterWrite(boolean flushSendBufferAfterWrite) {
		if (this.flushSendBufferAfterWrite != flushSendBufferAfterWrite) {
			this.flushSendBufferAfterWrite = flushSendBufferAfterWrite;
			// Turning flushing on pushes out anything already buffered; a flush failure is
			// ignored.
			if (flushSendBufferAfterWrite && bos != null) {
				try {
					bos.flush();
				} catch (IOException ignore) {}
			}
			logger.info("setFlushSendBufferAfterWrite " + flushSendBufferAfterWrite);
		}
	}

	/**
	 * Get the GAP queue elements.
	 * 
	 * @return Iterator
	 */
	public Iterator getGapQueueElements() {
		return gapQ.iterator();
	}

	/**
	 * Return the heart beat interval in seconds.
	 * 
	 * @return long
	 */
	public long getHeartbeatInterval() {
		return pHeartBeatInterval / 1000;
	}

	/**
	 * Get the hartbeat multiplier for the time-out boundary formula.
	 * 
	 * @return double
	 */
	public double getHeartbeatMultiplier() {
		return pHeartBeatMultiplier;
	}

	/**
	 * Get the hartbeat offset for the time-out boundary formula.
	 * 
	 * @return long
	 */
	public long getHeartbeatOffset() {
		return pHeartBeatOffset;
	}

	/**
	 * Get the infinity value used in the Resend Request messages.
	 * 
	 * @return int
	 */
	public int getInfinity() {
		return INFINITY;
	}

	/**
	 * Get the expected sequence number for the next message that will come in
	 * over a session that has been started.
	 * 
	 * @return int
	 */
	public int getInMsgSeqNum() {
		return pInMsgSeqNum;
	}

	/**
	 * Gets the last time the session was reset.
	 * 
	 * @return long
	 */
	public long getLastResetTime() {
		return lastResetTime;
	}

	/**
	 * Sets the last time the session was reset.
	 * 
	 * @param lastResetTime
	 *            Last date/time that session was reset.
	 */
	public void setLastResetTime(long lastResetTime) {
		this.lastResetTime = lastResetTime;
	}

	/**
	 * Get the ILogger that this session uses to record information.
	 * 
	 * @return ILogger
	 */
	public ILogger getLogger() {
		return logger;
	}

	/**
	 * Get the next message in the input stream. Other message types (dealt with
	 * as exceptions) relate to out-of-sequence that need to be corrected, or
	 * logout requests.
	 * 
	 * @return Message
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws LogonException
	 * @throws ProtocolException
	 */
	public Message getMessage() throws InterruptedException, IOException, LogonException, MessageException,
			ProtocolException {
		// appQ carries both messages and reported exceptions; exceptions are rethrown here on the
		// caller's thread. null is reported as a lost connection.
		Object object = appQ.get();
		if (object == null) {
			throw new IOException("Lost connection");
		}
		if (object instanceof Message)
			return (Message) object;
		if (object instanceof IOException)
			throw (IOException) object;
		if (object instanceof LogonException)
			throw (LogonException) object;
		if (object instanceof MessageException)
			throw (MessageException) object;
		if (object instanceof ProtocolException)
			throw (ProtocolException) object;
		if (object instanceof RuntimeException)
			throw (RuntimeException) object;
		throw new BugException("Unexpected object: " + object.getClass().getName() + " - " + object);
	}

	/**
	 * Get the message factory associated with this session.
	 * 
	 * @return IMessageFactory
	 */
	public IMessageFactory getMessageFactory() {
		return messageFactory;
	}

	/**
	 * Get the message processing information associated with the message type
	 * parameter.
	 * 
	 * @param msgType
	 *            the message type
	 * @return MessageProcessingInfo
	 */
	public MessageProcessingInfo getMessageProcessingInfo(String msgType) {
		MessageProcessingInfo messageProcessingInfo = (MessageProcessingInfo) processingInfos.get(msgType);
		// An unknown type gets a default entry, stored so later lookups return the same object.
		if (messageProcessingInfo == null) {
			messageProcessingInfo = new MessageProcessingInfo(msgType);
			try {
				addMessageProcessingInfo(messageProcessingInfo);
			} catch (ProtocolException e) {
				throw new BugException("Default MessageProcessingInfo threw exception: ", e);
			}
		}
		return messageProcessingInfo;
	}

	/**
	 * Get the next sequence number to be used for a message that is sent over
	 * this session.
	 * 
	 * @return int
	 */
	public int getOutMsgSeqNum() {
		return pOutMsgSeqNum;
	}

	/**
	 * Gets our party associated with this session.
	 * 
	 * @return IParty
	 */
	public IParty getOurParty() {
		Party ourParty = null;
		if (senderCompID != null) {
			ourParty = new Party(senderCompID, senderSubID, senderLocationID);
		}
		return ourParty;
	}

	/**
	 * Gets the party associated with this session.
	 * 
	 * @return IParty
	 */
	public IParty getParty() {
		Party party = null;
		if (targetCompID != null) {
			party = new Party(targetCompID, targetSubID, targetLocationID);
		}
		return party;
	}

	/**
	 * Gets the persister object associated with this Session.
	 * 
	 * @return IPersister
	 */
	public IPersister getPersister() {
		return persister;
	}

	/**
	 * Return the properties object for the Session.
	 * 
	 * @return Properties
	 */
	public Properties getProperties() {
		return properties;
	}

	private Message getRejectMessageFromException(MessageException messageException) {
		RejectMessage rejectMessage = null;
		// Only these exception codes produce a Reject to the counterparty; any other code is only
		// reported.
		switch (messageException.getCode()) {
		case 600:
		case 602:
		case 606:
		case 609:
		case 612:
			rejectMessage = new RejectMessage(messageException, getFixVersion());
		}
		return rejectMessage;
	}

	/**
	 * Get the timeout applied to resend requests.
	 * 
	 * @return long
	 */
	public long getResendTimeout() {
		return resendTimeout;
	}

	/**
	 * Get the size of the send buffer used for message writes.
	 * 
	 * @return int
	 */
	public int getSendBufferSize() {
		return sendBufferSize;
	}
	
	/**
	 * Return a vector of messages that have been sent to counterparty in the
	 * specified range.
	 * 
	 * @return java.util.Vector
	 * @param beginSeqNum
	 *            the starting sequence number
	 * @param endSeqNum
	 *            the ending sequence number
	 * @throws IOException
	 * 
	 */
	protected Vector getSentMessages(int beginSeqNum, int endSeqNum) throws IOException {
		// INFINITY as the end is passed as 0, and a null result becomes an empty Vector.
		Vector outMessages = getPersister().getOutMessages(beginSeqNum, endSeqNum == INFINITY ? 0 : endSeqNum);
		if (outMessages == null) {
			outMessages = new Vector();
		}
		return outMessages;
	}

	/**
	 * Read timeout in milliseconds, computed as multiplier × heartbeat plus the offset in seconds.
	 * Example: a heartbeat of 30 s, multiplier 1.0 and offset 10 s give 40000 ms. A heartbeat of 0
	 * yields -1, which readIn passes to inQ.get and waitResponse treats as no limit.
	 */
	private long getTimeoutInterval() {
		long timeoutInterval;
		if (pHeartBeatInterval == 0) {
			timeoutInterval = -1;
		} else {
			timeoutInterval = (long) (pHeartBeatMultiplier * pHeartBeatInterval) + pHeartBeatOffset * 1000;
		}
		return timeoutInterval;
	}

	/**
	 * Returns if there are messages waiting to be processed.
	 * 
	 * @return boolean
	 */
	public boolean gotMessage() {
		return appQ.peek() != null;
	}

	private void initializeProcessingInfos() {
		// Session-level message types are not exposed to the application
		
		String msgTypes[] = { "0", "2", "4", "1" };
		
		// Heartbeat, ResendRequest, SequenceReset and TestRequest are handled and marked processed
		// internally; Logon, Logout and Reject still reach the application.
		for (int i=0; i<msgTypes.length; i++) {
			String mType = msgTypes[i];
			MessageProcessingInfo mpi = new MessageProcessingInfo(mType);
			mpi.setExposed(false);
			try {
				addMessageProcessingInfo(mpi);
			} catch (ProtocolException e) {
				throw new BugException("Default MessageProcessingInfo threw exception: ", e);
			}
		}
	}

	/**
	 * An extended persister stores the latest status event, from which setPersister restores the
	 * logged-on state.
	 */
	private void loggedOnStatusChange(LoggedOnStatusEvent event) throws IOException {
		IPersister persister = getPersister();
		if (persister instanceof IExtendedPersister) {
			((IExtendedPersister)persister).setAttribute(1, event);
		}
		if (hasEventListeners()) {
			fireEvent(event);
		}
	}

	/**
	 * Applies the counterparty's EncryptMethod (98) and session info (96) to crypto and takes the
	 * version from BeginString (8); for example, "FIX.4.2" gives "4.2". An unsupported version is
	 * returned as the reject reason rather than thrown. A value too short to hold the prefix, such
	 * as "FIX", becomes MessageException 600.
	 */
	private String logonAcceptedBase(Message message) throws MessageException {
		String loggedOnStatusMessage = null;
		int encryptMethod = message.getIntegerFieldValue(98);
		byte[] sessionInfo = message.getFieldValueBytes(96);
		try {
			crypto.setEncryptMethod(encryptMethod);
			crypto.setSessionInfo(sessionInfo);
			if (logger.isDebugEnabled() && sessionInfo != null) {
				String s = NumberConversion.bytesToNumericString(sessionInfo, 0, sessionInfo.length);
				logger.debug("logonAcceptedBase: SessionInfo:\n" + s);
			}
		} catch (CryptoException e) {
			throw new BugException(e);
		}
		String fixVersionValue = message.getStringFieldValue(8);
		if (fixVersionValue == null) {
			throw new MessageException(613, "Missing required field 8");
		}
		try {
			setFixVersion(fixVersionValue.substring("FIX.".length()));
		} catch (BadDataException e) {
			loggedOnStatusMessage = e.getMessage();
		} catch (Exception e) {
			throw new MessageException(600, "Bad value for tag 8: " + fixVersionValue);
		}
		return loggedOnStatusMessage;
	}

	/**
	 * Runs our Logon on the protocol thread: fill HeartBtInt, optionally reset numbers, send, then
	 * wait for the Logon response or a Reject of it. Any failure before the response becomes a
	 * LogonException, except IOException, which propagates unchanged.
	 */
	private void locallyInitiatedLogonSequence(Message message) throws IOException, LogonException, MessageException {
		Message logonResponse;
		try {
			long hbInt = message.getIntegerFieldValue(108);
			// A HeartBtInt of 0 falls back to the configured default, written into the message so
			// the counterparty sees the same value. Example: 0 with a default of 30 sends 108=30.
			if (hbInt == 0 && pDefaultHeartBeatInterval != 0) {
				hbInt = pDefaultHeartBeatInterval;
				message.setField(108, (int)hbInt);
			}
			setHeartbeatInterval(hbInt);
			if (message.getBooleanFieldValue(141)) {
				// Resetting a logged-on session whose numbers are already in use probes the
				// counterparty first; the probe goes out under the old numbers.
				if (isLoggedOn() && (getInMsgSeqNum() != 1 || getOutMsgSeqNum() != 1)) {
					testRequestSequence();
				}
				resetSequenceNumbers();
			}
			immediateSend(message);
			loggedOnStatusChange(new LoggedOnStatusEvent(this, 2, message, false, false,
					getConnectionPoint(), getConnection(), null));
			monitors.onLoggedOnStatusChange(this, 2, message, false, false,
					getConnectionPoint(), getConnection(), null);
			logonResponse = waitResponse("A", message.getMessageSeq());
		} catch (FixException e) {
			logger.debug("logonSequence", e);
			throw new LogonException(e.getCode(), e.toString(), null, e);
		} catch (IOException e) {
			logger.debug("logonSequence", e);
			throw e;
		} catch (Exception e) {
			logger.debug("logonSequence", e);
			throw new LogonException(500, e.toString(), null, e);
		}
		// The response reaches appQ without normalMessageProcessing, so the Logon-received
		// handling does not run for it.
		if ("3".equals(logonResponse.getMsgType())) {
			logger.debug("logonSequence: Rejected " + logonResponse.toString(false));
			String rejectMsg = logonResponse.getStringFieldValue(58);
			String requestMsg = "Received reject. Text = " + rejectMsg;
			throw new LogonException(501, requestMsg, logonResponse, null);
		}
		// A response that changes EncryptMethod or session info is still handed to the application
		// on appQ before the logon fails.
		if (!dialectAllowLogonResponseWithoutEncryptMethod) {
			int encryptMethod = logonResponse.getIntegerFieldValue(98);
			if (encryptMethod != crypto.getEncryptMethod()) {
				appQ.put(logonResponse);
				throw new LogonException(502, "Request to change encryption method to method "
						+ encryptMethod);
			}
			if (encryptMethod != 0) {
				byte[] sessionInfo = logonResponse.getFieldValueBytes(96);
				if (!crypto.compatibleSessionInfo(sessionInfo)) {
					appQ.put(logonResponse);
					throw new LogonException(503, "Request to change security session info");
				}
			}
		}
		// Pending requests go out only after the response has been accepted.
		setLoggedOnState(3);
		appQ.put(logonResponse);
		loggedOnStatusChange(new LoggedOnStatusEvent(this, 3, logonResponse, false, true,
				getConnectionPoint(), getConnection(), null));
		monitors.onLoggedOnStatusChange(this, 3, logonResponse, false, true,
				getConnectionPoint(), getConnection(), null);
		sendPendingRequests();
	}

	/**
	 * Probes the counterparty with a TestRequest before sending our Logout. If the probe fails,
	 * the Logout is still sent but no reply is awaited. Every path ends in state 8, with either
	 * the reply or a notice placed on appQ.
	 */
	private void locallyInitiatedLogoutSequence(Message message) throws IOException, MessageException {
		Message logoutResponse = null;
		boolean testFailure = false;
		String text = message.getStringFieldValue(58);
		try {
			testRequestSequence();
		} catch (Exception e) {
			testFailure = true;
		}
		try {
			loggedOnStatusChange(new LoggedOnStatusEvent(this, 7, message, false, false,
					getConnectionPoint(), getConnection(), text));
			monitors.onLoggedOnStatusChange(this, 7, message, false, false, getConnectionPoint(), getConnection(),
					text);
			immediateSend(message);
			setLoggedOnState(7);
		} catch (IOException e) {
			setLoggedOnState(8);
			throw e;
		}
		if (!testFailure) {
			try {
				// With requestSeqNum 0, only a Logout ends the wait, not a Reject.
				logoutResponse = waitResponse("5", 0);
				setLoggedOnState(8);
				appQ.put(logoutResponse);
			} catch (Exception e) {
				setLoggedOnState(8);
				appQ.put(new NonFatalProtocolException(
						"Counterparty is unresponsive. Logout Message expected."));
			}
		} else {
			setLoggedOnState(8);
			appQ.put(new NonFatalProtocolException(
					"Counterparty is unresponsive. Logout Sequence failed. Test Request timed out."));
		}
		loggedOnStatusChange(new LoggedOnStatusEvent(this, 8, logoutResponse, false,
				false, getConnectionPoint(), getConnection(), text));
		monitors.onLoggedOnStatusChange(this, 8, logoutResponse, false, false, getConnectionPoint(),
				getConnection(), text);
	}

	/**
	 * Applies session-level handling to one in-sequence message, then hands it to the session
	 * manager or appQ if its type is exposed; unexposed messages are marked processed here.
	 * Placeholders from checkMessageSequencing have no type and are only marked processed; a
	 * WakeUpMessage is dropped.
	 */
	private void normalMessageProcessing(Message message) throws IOException, LogonException, MessageException,
			FatalProtocolException {
		String msgType = message.getMsgType();
		if (msgType == null) {
			if (message instanceof WakeUpMessage) {
				return;
			} else {
				processedMessage(message);
			}
		} else {
			MessageProcessingInfo messageProcessingInfo = getMessageProcessingInfo(msgType);
			if (messageProcessingInfo.isInternalProcessingEnabled()) {
				boolean possDupFlag = false;
				if (!optimized1Mode) {
					possDupFlag = message.getBooleanFieldValue(43);
				}
				if (msgType.equals("0")) {
					// nothing to do
				} else if (msgType.equals("A")) {
					// A PossDup Logon, Logout or ResendRequest repeats an old exchange and does
					// not change session state.
					if (!possDupFlag) {
						setLoggedOnState(1);
						loggedOnStatusChange(new LoggedOnStatusEvent(this, 1,
								message, true, false, getConnectionPoint(), getConnection(), null));
						monitors.onLoggedOnStatusChange(this, 1, message, true, false,
								getConnectionPoint(), getConnection(), null);
						// The FIX version is checked first, and customizers are asked only when
						// that check passes.
						String rejectReason = logonAcceptedBase(message);
						// Let customizer attempt to rectify reason before rejecting
						if (rejectReason == null) {
							rejectReason = customizers.logonAccepted(this, message);
						}
						if (rejectReason != null) {
							setLoggedOnState(8);
							loggedOnStatusChange(new LoggedOnStatusEvent(this,
									4, null, true, false, getConnectionPoint(),
									getConnection(), rejectReason));
							monitors.onLoggedOnStatusChange(this, 4, null, true, false,
									getConnectionPoint(), getConnection(), rejectReason);
							throw new LogonException(501, rejectReason);
						}
						setTargetCompID(message.getStringFieldValue(49));
						setTargetSubID(message.getStringFieldValue(50));
						setTargetLocationID(message.getStringFieldValue(142));
						int hbInterval = message.getIntegerFieldValue(108);
						setHeartbeatInterval(hbInterval);
						boolean clearMessages = message.getBooleanFieldValue(141);
						// The counterparty's reset restarts both directions. The Logon counts as
						// incoming number 1, so the next expected number is 2.
						if (clearMessages) {
							resetSequenceNumbers();
							incInMsgSeqNum();
						}
						// In pass-through mode, the application answers by sending its own Logon,
						// which run() sends while the state is still 1.
						if (!isLogonPassThroughEnabled()) {
							Message logonResponse = messageFactory.createMessage("A");
							logonResponse.setField(108, hbInterval);
							if (clearMessages) {
								logonResponse.setField(141, "Y");
							}
							logonResponse.setField(98, 0); // no encryption
							customizers.customizeLogonResponse(this, message, logonResponse);
							// SendManager.send replaces EncryptMethod (98) with the crypto setting
							// for every Logon it sends.
							immediateSend(logonResponse);
							// A ResendRequest held back while this Logon was out of sequence goes
							// out right after our response.
							sendPendingRequests();
							setLoggedOnState(3);
							loggedOnStatusChange(new LoggedOnStatusEvent(this,
									3, logonResponse, true, true, getConnectionPoint(),
									getConnection(), null));
							monitors.onLoggedOnStatusChange(this, 3, logonResponse, true, true,
									getConnectionPoint(), getConnection(), null);
						} else if (logger.isDebugEnabled()) {
							logger.debug("Passing logon message through: " + message);
						}
					}
				} else if (msgType.equals("5")) {
					if (!possDupFlag) {
						// A Logout arriving after abort() is the counterparty's answer, so no
						// reply is sent and the flag is cleared.
						if (logoutSentAbortingSession) {
							logoutSentAbortingSession = false;
							// A logout was already sent while aborting
						} else {
							String logoutText = message.getStringFieldValue(58);
							loggedOnStatusChange(new LoggedOnStatusEvent(this,
									5, message, true, true, getConnectionPoint(),
									getConnection(), logoutText));
							monitors.onLoggedOnStatusChange(this, 5, message, true, true,
									getConnectionPoint(), getConnection(), logoutText);
							setLoggedOnState(5);
							if (isAutoLogoutResponse()) {
								Message logoutResponse = messageFactory.createMessage("5");
								immediateSend(logoutResponse);
								setLoggedOnState(8);
								loggedOnStatusChange(new LoggedOnStatusEvent(this,
										8, logoutResponse, true, false, getConnectionPoint(),
										getConnection(), logoutText));
								monitors.onLoggedOnStatusChange(this, 8, logoutResponse, true,
										false, getConnectionPoint(), getConnection(), logoutText);
							}
						}
					}
				} else if (msgType.equals("2")) {
					if (!possDupFlag) {
						int beginSeqNum = message.getIntegerFieldValue(7); 
						int endSeqNum = message.getIntegerFieldValue(16); 
						// An invalid request is rejected with reason code 5 and the session is
						// aborted. abort() always throws, so the resend below runs only for valid
						// requests.
						try {
							validateResendRequest(message, pOutMsgSeqNum);
						} catch (MessageException e) {
							if (logger.isDebugEnabled()) {
								logger.debug("Error processing Resend Request.", e);
							}
							int seqNum = message.getMessageSeq();

							try {
								reject(seqNum, null, "2", 5, e.getMessage());
							} catch (ProtocolException e1) {
								logger.error("Error sending Reject.", e1);
							}

							abort(305, "Invalid Resend Request received.");
						}
						// An EndSeqNo of 0 is mapped to INFINITY so resendGap treats both
						// open-ended forms the same.
						if (endSeqNum == 0) {
							endSeqNum = INFINITY;
						}
						sendManager.resendGap(beginSeqNum, endSeqNum);
					}
				} else if (msgType.equals("4")) {
					int newSeqNo = message.getIntegerFieldValue(36);
					// Under this dialect, NewSeqNo names the last skipped message. Example:
					// NewSeqNo 20 makes 21 the next expected number.
					if (dialectSequenceResetToLastSeqno) {
						newSeqNo++;
					}
					// Moving the sequence backwards is fatal; an equal value is allowed.
					if (newSeqNo < pInMsgSeqNum) {
						throw new FatalProtocolException(302,
								"Attempt to reset sequence back from " + pInMsgSeqNum + " to " + newSeqNo);
					}
					// checkGapQ applies the target on the next read, after handling buffered
					// messages below it.
					pendingInMsgSeqNum = newSeqNo;
					logger.debug("next expected sequence number:" + newSeqNo);
				} else if (msgType.equals("1")) {
					if (!possDupFlag) {
						// nothing to do
					}
				}
			} // end of "if internal processing enabled"
			// Exposed messages on appQ stay unprocessed until the application calls
			// processedMessage, directly or through readMessage. Messages pushed to the session
			// manager are marked processed when it returns.
			if (messageProcessingInfo.isExposed()) {
				if (sessionManager != null) {
					// receiveEvent is one shared object, overwritten for each pushed message, so
					// the session manager must not keep it beyond processMessage.
					receiveEvent.setMessage(message);
					sessionManager.processMessage(receiveEvent);
					processedMessage(message);
				} else {
					appQ.put(message);
				}
			} else {
				processedMessage(message);
			}
		}
	}

	/**
	 * seq is the last processed number, not the next expected one.
	 */
	void persistInMsgSeqNum(int seq) throws IOException {
		getPersister().persistInMsgSeqNum(seq);
		if (hasEventListeners()) {
			fireEvent(new UpdatedMessageSeqNumEvent(this, 5, seq));
		}
		monitors.onInMessageProcessed(this, seq);
	}

	private void processException(Exception e) {
		reportException(e);
		if (e instanceof MessageException) {
			processMessageException((MessageException) e);
		}
	}

	/**
	 * Marks the message processed and persists the incoming sequence number 
	 * of the message processed down.
	 * 
	 * @param message Message object.
	 */
	public void processedMessage(Message message) throws IOException {
		if (sessionManager == null) {
			processingManager.processed(message);
		} else {
			persistInMsgSeqNum(message.getMessageSeq());
		}
	}

	private void processMessageException(MessageException e) {
		Message reject = getRejectMessageFromException(e);

		if (reject != null) {
			try {
				immediateSend(reject);
			} catch (Exception e1) {
				logger.debug("processMessageException", e);
				reportException(e1);
			}
		}
	}

	/**
	 * Push mode uses no timeout. A null from inQ.get is reported as a timeout.
	 */
	private Object readIn() throws InterruptedException, TimedoutException {
		long timeoutInterval;
		if (sessionManager == null) {
			timeoutInterval = getTimeoutInterval();
		} else {
			timeoutInterval = -1;
		}
		Object inObject = inQ.get(timeoutInterval);
		if (inObject == null) {
			throw new TimedoutException(800,
					"Timed out waiting on input queue");
		}
		return inObject;
	}

	/**
	 * Get next input message from counterparty. Calling this method does not
	 * interfere with calling getMessage to receive other message types to be
	 * processed.
	 * 
	 * @return A FIX message.
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws LogonException
	 * @throws ProtocolException
	 * 
	 */
	public Message readMessage() throws InterruptedException, IOException, LogonException, MessageException,
			ProtocolException {
		// The message is marked processed as soon as it is taken. Use getMessage and
		// processedMessage to delay that until the application has handled it.
		Message message = getMessage();
		processedMessage(message);
		return message;
	}

	/**
	 * Blocks until a message that can be processed in order is available, preferring gapQ over new
	 * input. Exceptions and messages that fail integrity checks are reported to appQ, and reading
	 * continues. A WakeUpMessage is returned as if it were in sequence, so the caller can recheck
	 * adminQ and running.
	 */
	private Message readNextMessageInSequence() throws InterruptedException, IOException, FatalProtocolException,
			TimedoutException {
		boolean inSequence = false;
		Object myObject;

		do {
			inSequence = checkGapQ();
			if (inSequence) {
				// The buffered message is now in sequence, so the expected number advances and the
				// resend timer stops.
				myObject = gapQ.get();
				incInMsgSeqNum();
				if (resendRequestTimer != null) {
					resendRequestTimer.cancel();
				}
				processingManager.addElement(myObject);
			} else {
				myObject = readIn();
				if (myObject instanceof Exception) {
					processException((Exception) myObject);
				} else if (myObject instanceof WakeUpMessage) {
					inSequence = true;
				} else if (myObject instanceof Message) {
					try {
						Message message = (Message) myObject;
						checkMessageIntegrity(message);
						// A FatalProtocolException from abort() leaves this loop and ends run().
						inSequence = checkMessageSequencing(message);
					} catch (MessageException messageException) {
						reportException(messageException);
						processMessageException(messageException);
					}
				} else {
					reportException(new BugException("readNextMessageInSequence-Unexpected object: "
							+ myObject.toString()));
				}
			}
		} while (!inSequence);
		return (Message) myObject;
	}

	/**
	 * Send a reject message back to counterparty.
	 * 
	 * @param seqNum
	 *            sequence number of message causing the reject
	 * @param tagID
	 *            tagID that has problem (may be null)
	 * @param msgType
	 *            msgType of message causing problem (may be null)
	 * @param errorID
	 *            error code that is an index into FIX specified text (0 or
	 *            greater, less than 0 means not to send the value)
	 * @param errorMessage
	 *            description of error (may be null)
	 * @throws IOException
	 * @throws ProtocolException
	 */
	public void reject(int seqNum, String tagID, String msgType, int errorID, String errorMessage) throws IOException,
			ProtocolException {
		// Sent through send(), so the session must be started; a MessageException is dropped. An
		// errorID below 0 omits SessionRejectReason (373), and a null tagID or msgType omits 371
		// or 372.
		Message reject = messageFactory.createMessage("3");
		reject.setField(45, seqNum);

		if (tagID != null) {
			reject.setField(371, tagID);
		}
		if (msgType != null) {
			reject.setField(372, msgType);
		}
		if (errorID >= 0) {
			reject.setField(373, errorID);
		}
		reject.setField(58, errorMessage);
		try {
			send(reject);
		} catch (MessageException e) {
			// ignored
		}
	}

	/**
	 * Send a reject message back to counterparty with the given reason text
	 * only.
	 * 
	 * @param seqNum
	 *            sequence number of message causing the reject
	 * @param reason
	 *            description of error
	 * @throws IOException
	 * @throws ProtocolException
	 */
	public void reject(int seqNum, String reason) throws IOException, ProtocolException {
		reject(seqNum, null, null, -1, reason);
	}

	private void reportException(Exception e) {
		appQ.put(e);
		reportExceptionToMonitors(e);
	}

	private void reportExceptionToMonitors(Exception e) {
		if (hasEventListeners()) {
			fireEvent(new ExceptionThrownEvent(this, e));
		}
		monitors.onExceptionThrown(this, e);
	}

	/**
	 * Resend the input sequence of messages, subject to validity checks, back
	 * to counterparty.
	 * 
	 * @param beginSeqNum
	 *            the starting sequence number
	 * @param endSeqNum
	 *            the ending sequence number
	 * @throws IOException
	 * 
	 */
	public void resend(int beginSeqNum, int endSeqNum) throws IOException {
		// The range must be ordered and end below the next out number, which is not sent yet.
		if (beginSeqNum <= endSeqNum && endSeqNum < getOutMsgSeqNum()) {
			sendManager.resendGap(beginSeqNum, endSeqNum);
		} else {
			throw new IOException("Cannot resend seq number > current seq number");
		}
	}

	/**
	 * Reset the sequence numbers so that the next messages sent and received
	 * over this session is one.
	 * 
	 * @throws IOException
	 */
	public void reset() throws IOException {
		// Only allowed while stopped; a running session resets through Logon ResetSeqNumFlag
		// handling instead.
		if (isStarted())
			throw new IOException("Cannot reset started Session");
		logger.info("Resetting sequence numbers.");
		resetSequenceNumbers();
	}

	/**
	 * Reset the sequence number of the next message that is sent and next
	 * message that is received.
	 * 
	 * @param newInMsgSeqNum
	 *            the new value for the next message that is received
	 * @param newOutMsgSeqNum
	 *            the new value for the next message that is sent
	 * @throws IOException
	 */
	public void reset(int newInMsgSeqNum, int newOutMsgSeqNum) throws IOException {
		setInMsgSeqNum(newInMsgSeqNum);
		setOutMsgSeqNum(newOutMsgSeqNum);
	}

	/**
	 * Restarts both directions at 1 and clears the stored outgoing messages, so later requests for
	 * old numbers can only be answered with gap fills. It also records the reset time in an
	 * extended persister and clears archived events.
	 */
	private void resetSequenceNumbers() throws IOException {
		setInputSequenceNumberClearHistory(1);
		setOutputSequenceNumberBase(1);
		IPersister myPersister = getPersister();
		myPersister.clearOutMessages();
		lastResetTime = System.currentTimeMillis();
		if (myPersister instanceof IExtendedPersister) {
			((IExtendedPersister) myPersister).setAttribute(0,
					new Date(lastResetTime));
		}
		if (myPersister instanceof IEventArchiver) {
			((IEventArchiver) myPersister).clearEvents();
		}
		if (hasEventListeners()) {
			fireEvent(new ResetEvent(this));
		}
		monitors.onReset(this);
	}

	/**
	 * Method to start the run thread for a started session.
	 */
	public void run() {
		try {
			while (running) {
				try {
					// adminQ is checked once per pass. A blocked read is released by the
					// WakeUpMessage that send() queues with each admin message.
					if (adminQ.size() == 0) {
						try {
							Message message = readNextMessageInSequence();
							normalMessageProcessing(message);
						} catch (MessageException messageException) {
							reportException(new NonFatalProtocolException(400,
									messageException.getMessage(), null, messageException));
						} catch (TimedoutException e) {
							reportException(new NonFatalProtocolException(403, e.toString(), null, e));
							testRequestSequence();
						} catch (InterruptedException e) {
							// do nothing
						}
					} else {
						Message message = (Message) adminQ.get();
						String msgType = message.getMsgType();
						int loggedOnStatus = getLoggedOnState();
						if (msgType.equals("A")) {
							// In pass-through mode, a Logon from the application while the state
							// is 1 (set on receiving a Logon) answers the counterparty instead of
							// starting our own logon. Its HeartBtInt (108) is forced to the
							// negotiated value.
							if (isLogonPassThroughEnabled() && loggedOnStatus == 1) {
								message.setField(108, getHeartbeatInterval());
								immediateSend(message);
								sendPendingRequests();
								setLoggedOnState(3);
								loggedOnStatusChange(new LoggedOnStatusEvent(this,
										3, message, true, true, getConnectionPoint(),
										getConnection(), null));
								monitors.onLoggedOnStatusChange(this, 3, message, true, true,
										getConnectionPoint(), getConnection(), null);
							} else {
								locallyInitiatedLogonSequence(message);
							}
						} else if (msgType.equals("5")) {
							// State 5 is set on receiving a Logout and state 1 on receiving a
							// Logon, so in those states this Logout answers the counterparty
							// instead of starting a logout exchange.
							if (loggedOnStatus == 5
							|| loggedOnStatus == 1) {
								String logoutText = message.getStringFieldValue(58);
								setLoggedOnState(8);
								loggedOnStatusChange(new LoggedOnStatusEvent(this,
										4, message, true, false, getConnectionPoint(),
										getConnection(), logoutText));
								monitors.onLoggedOnStatusChange(this, 4, message, true, false,
										getConnectionPoint(), getConnection(), logoutText);
								immediateSend(message);
								synchronized(appQ) {
									appQ.notify();
								}
							} else {
								locallyInitiatedLogoutSequence(message);
							}
						} else if (msgType.equals("2")) {
							userResendRequest(message);
						} else {
							immediateSend(message);
						}
					}
				} catch (LogonException e) {
					reportException(e);
				}
			}
		} catch (IOException ioe) {
			reportException(ioe);
		} catch (FatalProtocolException e) {
			reportException(e);
		} catch (TimedoutException e) {
			reportException(new IOException(e.toString()));
		} catch (Exception e) {
			logger.debug("run", e);
			reportException(new BugException("Protocol code (run): ", e));
		}
		// This runs on every exit from the loop: state 9 is reported, then close() runs after a
		// one-second sleep.
		try {
			loggedOnStatusChange(new LoggedOnStatusEvent(this, 9, null, true, false,
					getConnectionPoint(), getConnection(), null));
			monitors.onLoggedOnStatusChange(this, 9, null, true, false,
					getConnectionPoint(), getConnection(), null);
		} catch (IOException e) {
			logger.error("Failed updating logged on status", e);
		}
		logger.info("Exitting protocol thread!");
		try {
			Thread.sleep(1000);
		} catch (Exception e1) {
		}
		close();
	}

	/**
	 * currentSeqNum is the next number on the side being asked. Example with currentSeqNum 10:
	 * BeginSeqNo must be 1 to 9, and EndSeqNo must be 0, INFINITY, or between BeginSeqNo and 9. A
	 * missing tag fails with 613; any other problem fails with 600.
	 */
	private void validateResendRequest(Message resendRequest, int currentSeqNum) throws MessageException {
		String tagVal = resendRequest.getStringFieldValue(7);
		if (tagVal == null) {
			throw new MessageException(613, "Missing BeginSeqNo field");
		}
		int beginVal;
		try {
			beginVal = Integer.parseInt(tagVal);
		} catch (NumberFormatException e) {
			throw new MessageException(600, "Non numeric BeginSeqNo field: " + tagVal);
		}
		if (beginVal < 1) {
			throw new MessageException(600, "Bad BeginSeqNo value: Value of " + beginVal
					+ " is not a valid FIX sequence number.");
		}
		if (beginVal >= currentSeqNum) {
			throw new MessageException(600, "Bad BeginSeqNo value: Value of " + beginVal
					+ " is not less than current sequence number of " + currentSeqNum);
		}
		String endTagVal = resendRequest.getStringFieldValue(16);
		if (endTagVal == null) {
			throw new MessageException(613, "Missing EndSeqNo field");
		}

		int endVal;
		try {
			endVal = Integer.parseInt(endTagVal);
		} catch (NumberFormatException e) {
			throw new MessageException(600, "Non numeric EndSeqNo field: " + endTagVal);
		}
		if (endVal == 0 || endVal == INFINITY) {
			return;
		}
		if (endVal < 1) {
			throw new MessageException(600, "Bad EndSeqNo value: Value of " + endVal
					+ " is not a valid FIX sequence number.");
		}
		if (endVal >= currentSeqNum) {
			throw new MessageException(600, "Bad EndSeqNo value: Value of " + endVal
					+ " is not less than current sequence number of " + currentSeqNum);
		}
		if (endVal < beginVal) {
			throw new MessageException(600,
					"EndSeqNo must be greater than or equal to BeginSeqNo. BeginSeqNo: " + tagVal + " EndSeqNo: "
							+ endTagVal);
		}
	}

	/**
	 * Sends a Message to the counterparty. If the session is closed or has not
	 * been started, the FatalProtocolException is thrown. If some other problem
	 * arises the IOException is thrown. Admin messages will be put in a queue to
	 * sent. App messages will be sent first, then any queued up admin messages.
	 * Do not expect admin messages to immediately follow an app message.
	 * 
	 * @param message
	 *            the Message to send
	 * @throws IOException
	 * @throws MessageException
	 * @throws FatalProtocolException
	 */
	public void send(Message message) throws IOException, MessageException, FatalProtocolException {
		try {
			if (!isStarted()) {
				throw new FatalProtocolException(303, "Session is not started");
			}
			if (message != null) {
				if (!message.isValidated()) {
					message.validate(getValidator());
				}
				if (message.isReuseActive()) {
					immediateSend(message);
				} else {
					// Logon, Logout and ResendRequest go to adminQ, because their request/response
					// exchanges run on the protocol thread. Every other message is written on the
					// caller's thread.
					String msgType = message.getMsgType();
					if (msgType.equals("A") || msgType.equals("5")
							|| msgType.equals("2")) {
						if (msgType.equals("2")) {
							// A ResendRequest from the application may ask only for numbers below
							// the expected in number.
							validateResendRequest(message, pInMsgSeqNum);
						}
						adminQ.put(message);
						myWakeUpMessage.wakeUp();
					} else {
						immediateSend(message);
					}
				}
			}
		} catch (IOException e) {
			reportExceptionToMonitors(e);
			throw e;
		} catch (MessageException e) {
			reportExceptionToMonitors(e);
			throw e;
		} catch (FatalProtocolException e) {
			reportExceptionToMonitors(e);
			throw e;
		}
	}

	/**
	 * Sends the ResendRequest held back during an out-of-sequence Logon, then reports its gap
	 * exception.
	 */
	private void sendPendingRequests() throws IOException, MessageException {
		if (pendingResendRequest != null) {
			immediateSend(pendingResendRequest);
			pendingResendRequest = null;
		}
		if (pendingProtocolException != null) {
			reportException(pendingProtocolException);
			pendingProtocolException = null;
		}
	}

	private void setAppID(String appID) {
		this.appID = appID;
	}

	void setConnection(Connection connection) throws IOException {
		// A connection can be replaced only while stopped, but may be set for the first time at
		// any point.
		if (pConnection != null && isStarted()) {
			throw new IOException("Session already has connection");
		}
		pConnection = connection;
	}

	/**
	 * Set the consume parameter for the message assembler.
	 * 
	 * @param consume
	 *            ignore data retrieved from the socket if set to true
	 */
	public void setConsume(boolean consume) {
		if (pMessageAssembler != null) {
			pMessageAssembler.setConsume(consume);
		}
	}

	private void setCrypto(Crypto crypto) throws CryptoException {
		this.crypto = (crypto == null) ? new Crypto() : crypto;
	}

	/**
	 * Set the default heart beat interval in seconds.  This is used when login message does not provide one.
	 * 
	 * @param l
	 *            heart beat interval in seconds
	 * 
	 */
	public void setDefaultHeartbeatInterval(long l) {
		this.pDefaultHeartBeatInterval = l;
	}

	/**
	 * Gets the String used to insert custom fields in header.
	 * 
	 * @return String value
	 */
	public String getDialectInsertCustomFieldsInHeader() {
		return dialectInsertCustomFieldsInHeaderStr;
	}

	/**
	 * Sets the Strings used to insert fields in header.
	 * 
	 * @param str String to insert. Format is tag=value
	 */
	public void setDialectInsertCustomFieldsInHeader(String str) {
		// The format is comma-separated tag=value pairs; for example, "115=ABC,128=XYZ" gives two
		// fields. Each pair needs both parts, because a pair without '=' makes nextToken throw
		// NoSuchElementException. A null string leaves the previous setting in place.
		if (str != null) {
			dialectInsertCustomFieldsInHeaderStr = str.trim();
			dialectInsertCustomFieldsInHeaderList = new ArrayList();
			StringTokenizer toker = new StringTokenizer(str, MANDATORY_FIELD_DELIMITER);
			while (toker.hasMoreTokens()) {
				str = toker.nextToken();
				StringTokenizer subToker = new StringTokenizer(str, KEY_VALUE_DELIMITER);
				String key = subToker.nextToken();
				String value = subToker.nextToken();
				if (key != null && value != null) {
					Field field = new Field(key.trim(), value.trim());
					field.getFieldInfo().setZone(0);
					dialectInsertCustomFieldsInHeaderList.add(field);
				}
			}
			hasDialectInsertCustomFieldsInHeader = true;
		}
	}
	
	/**
	 * Verifies if logon responses from counterparty allow for missing encrypt method.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectAllowLogonResponseWithoutEncryptMethod() {
		return dialectAllowLogonResponseWithoutEncryptMethod;
	}

	/**
	 * Sets whether logon responses from counterparty allows for missing encrypt method.
	 * 
	 * @param dialectAllowLogonResponseWithoutEncryptMethod
	 * 			<code>true</code> if yes
	 */
	public void setDialectAllowLogonResponseWithoutEncryptMethod(boolean dialectAllowLogonResponseWithoutEncryptMethod) {
		this.dialectAllowLogonResponseWithoutEncryptMethod = dialectAllowLogonResponseWithoutEncryptMethod;
	}

	/**
	 * Verifies if session is being implemented with a EP that does not include length 
	 * fields with embedded raw data.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectAllowNoLengthOnRawData() {
		return dialectAllowNoLengthOnRawData;
	}
	
	/**
	 * Sets whether session is being implemented with a EP that does not include length 
	 * fields with embedded raw data.
	 * 
	 * @param b
	 *            <code>true</code> if yes
	 */
	public void setDialectAllowNoLengthOnRawData(boolean b) {
		dialectAllowNoLengthOnRawData = b;
	}
	
	/**
	 * Sets whether resend timouts are allowed.
	 * 
	 * @param b
	 *            <code>true</code> if yes
	 */
	public void setDialectAllowResendTimeout(boolean b) {
		dialectAllowResendTimeout = b;
	}

	/**
	 * Verifies if resend timeouts are allowed.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectAllowResendTimeout() {
		return dialectAllowResendTimeout;
	}

	/**
	 * Verifies if the PossDup flag and OrigSendingTime are always sent.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectAlwaysSendPossDupFlagAndOrigSendingTime() {
		return dialectAlwaysSendPossDupFlagAndOrigSendingTime;
	}

	/**
	 * Sets whether the PossDup flag and OrigSendingTime are always sent.
	 * 
	 * @param b
	 *            <code>true</code> if yes
	 */
	public void setDialectAlwaysSendPossDupFlagAndOrigSendingTime(boolean b) {
		dialectAlwaysSendPossDupFlagAndOrigSendingTime = b;
	}

	/**
	 * Verifies if a resend request is always sent when a gap in the sequence
	 * is detected.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectAlwaysSendResendRequest() {
		return dialectAlwaysSendResendRequest;
	}

	/**
	 * Sets whether a resend request is always sent when a gap in the sequence
	 * is detected.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectAlwaysSendResendRequest(boolean b) {
		dialectAlwaysSendResendRequest = b;
	}
	
	/**
	 * Verifies if session is being implemented with a EP that should not send message with tag 56.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectDoNotSendTargetCompID() {
		return dialectDoNotSendTargetCompID;
	}

	/**
	 * Sets whether session is being implemented with a EP that should not send message with tag 56.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectDoNotSendTargetCompID(boolean b) {
		dialectDoNotSendTargetCompID = b;
	}

	/**
	 * Verifies if session is being implemented with a EP that should shorten test request format in tag 112.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectEnableShortTestReqIDFormat() {
		return dialectEnableShortTestReqIDFormat;
	}

	/**
	 * Sets whether session is being implemented with a EP that should shorten test request format in tag 112.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectEnableShortTestReqIDFormat(boolean b) {
		dialectEnableShortTestReqIDFormat = b;
	}

	/**
	 * Verifies if session is being implemented with a EP that should ignore compid, subid, locationid values in logon response messages.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectIgnoreIDFieldsInLogonResponse() {
		return dialectIgnoreIDFieldsInLogonResponse;
	}

	/**
	 * Sets whether session is being implemented with a EP that should ignore compid, subid, locationid values in logon response messages.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectIgnoreIDFieldsInLogonResponse(boolean b) {
		dialectIgnoreIDFieldsInLogonResponse = b;
	}

	/**
	 * Verifies if session is being implemented with a EP that should have the cipher initialized only once.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectInitializeCipherOncePerSession() {
		return dialectInitializeCipherOncePerSession;
	}

	/**
	 * Sets whether session is being implemented with a EP that should have the cipher initialized only once.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectInitializeCipherOncePerSession(boolean b) {
		dialectInitializeCipherOncePerSession = b;
		// crypto is null before setCrypto runs, for example during deserialization; the flag is
		// then stored but not passed on.
		if (crypto != null) {
			crypto.setAutoInitializeCipher(!b);
		}
	}

	/**
	 * Verifies if session is being implemented with a EP that should include a Original Sending time value in tag 122 in Gap Fill messages.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectOrigSendingTimeInGapFill() {
		return dialectOrigSendingTimeInGapFill;
	}

	/**
	 * Sets whether session is being implemented with a EP that should include a Original Sending time value in tag 122 in Gap Fill messages.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectOrigSendingTimeInGapFill(boolean b) {
		dialectOrigSendingTimeInGapFill = b;
	}
	
	/**
	 * Verifies if buffered messages below a sequence reset target are processed instead of discarded.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectProcessSkippedMessages() {
		return dialectProcessSkippedMessages;
	}

	/**
	 * Sets whether buffered messages below a sequence reset target are processed instead of discarded.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectProcessSkippedMessages(boolean b) {
		dialectProcessSkippedMessages = b;
	}

	/**
	 * Verifies if resend requests always carry an EndSeqNo of infinity.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectResendRequestEndSeqNoAlwaysInfinity() {
		return dialectResendRequestEndSeqNoAlwaysInfinity;
	}

	/**
	 * Sets whether resend requests always carry an EndSeqNo of infinity.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectResendRequestEndSeqNoAlwaysInfinity(boolean b) {
		dialectResendRequestEndSeqNoAlwaysInfinity = b;
	}
	
	/**
	 * Verifies if session is being implemented with a EP that always has NEW_SEQ_NO in sequence reset message to be last sequence number
	 * processed.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDialectSequenceResetToLastSeqno() {
		return dialectSequenceResetToLastSeqno;
	}

	/**
	 * Sets whether session is being implemented with a EP that always has NEW_SEQ_NO in sequence reset message to be last sequence number
	 * processed.
	 * 
	 * @param b
	 *            <code>true</code> to set on
	 */
	public void setDialectSequenceResetToLastSeqno(boolean b) {
		dialectSequenceResetToLastSeqno = b;
	}
	
	/**
	 * Set the heart beat interval in seconds.
	 * 
	 * @param l
	 *            heart beat interval in seconds
	 * 
	 */
	public void setHeartbeatInterval(long l) {
		// Stored in milliseconds and divided back by getHeartbeatInterval; for example, 30 is
		// stored as 30000.
		pHeartBeatInterval = l * 1000;
	}

	/**
	 * Set the hartbeat multiplier for the time-out boundary formula.
	 * 
	 * @param d
	 *            multiplier
	 * 
	 */
	public void setHeartbeatMultiplier(double d) {
		this.pHeartBeatMultiplier = d;
	}

	/**
	 * Set the hartbeat heartbeat offset for the time-out boundary formula.
	 * 
	 * @param l
	 *            heartbeat offset in seconds
	 * 
	 */
	public void setHeartbeatOffset(long l) {
		this.pHeartBeatOffset = l;
	}

	/**
	 * Set a timeout that applies to resend requests.  A setting of 0 disables this.
	 * 
	 * @param l
	 *            timeout
	 * 
	 */
	public void setResendTimeout(long l) {
		this.resendTimeout = l;
	}

	/**
	 * Set when date should be represented in milliseconds.
	 * 
	 */
	public void setUseDateMilliseconds(boolean b) {
		useDateMilliseconds = b;
	}
	
	/**
	 * Determines if date is included milliseconds.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isUseDateMilliseconds() {
		return useDateMilliseconds;
	}

	/**
	 * Change behavior that when a connection is lost, the logon state is
	 * dropped for the session.
	 * 
	 */
	public void setDropLogonStateOnDisconnect(boolean b) {
		dropLogonStateOnDisconnect = b;
	}
	
	/**
	 * Determines if when a connection is lost, the session logon state is
	 * dropped.
	 * 
	 * @return <code>true</code> if yes
	 */
	public boolean isDropLogonStateOnDisconnect() {
		return dropLogonStateOnDisconnect;
	}

	/**
	 * Stores seqNum - 1 as the last processed number, matching setPersister's plus-one reload, and
	 * drops any pending SequenceReset target.
	 */
	private void setInputSequenceNumberBase(int seqNum) throws IOException {
		int existing = getInMsgSeqNum();
		if (existing != seqNum) {
			logger.info("Changing input sequence number from " + existing + " to " + seqNum);
		}
		changeInMsgSeqNum(seqNum);
		pendingInMsgSeqNum = -1;
		persistInMsgSeqNum(seqNum - 1);
	}

	/**
	 * Also discards buffered out-of-order messages and processingManager's pending entries, which
	 * belong to the old numbering.
	 */
	private void setInputSequenceNumberClearHistory(int seqNum) throws IOException {
		setInputSequenceNumberBase(seqNum);
		gapQ.clear();
		processingManager.clear();
	}

	/**
	 * Set the expected sequence number for the next message that will be "read"
	 * over a session that has been started. The persisted value is updated.
	 * 
	 * @param seqNum
	 *            sequence number
	 * @throws IOException
	 */
	public void setInMsgSeqNum(int seqNum) throws IOException {
		// Only allowed while stopped and for numbers from 1; buffered gap messages are discarded
		// too.
		if (isStarted()) {
			throw new IOException("Cannot change sequence numbers in started Session");
		}
		if (seqNum <= 0) {
			throw new IOException("Illegal sequence number: " + seqNum);
		}
		setInputSequenceNumberClearHistory(seqNum);
	}

	private void setOutputSequenceNumberBase(int seqNum) {
		int existing = getOutMsgSeqNum();
		if (existing != seqNum) {
			logger.info("Changing output sequence number from " + existing + " to " + seqNum);
		}
		changeOutMsgSeqNum(seqNum);
	}

	/**
	 * Set the next sequence number to be used for a message that will be sent.
	 * The persisted value is updated.
	 * 
	 * @param seqNum
	 *            new sequence number
	 * @throws IOException
	 */
	public void setOutMsgSeqNum(int seqNum) throws IOException {
		if (isStarted()) {
			throw new IOException("Cannot change sequence numbers in started Session");
		}
		if (seqNum <= 0) {
			throw new IOException("Illegal sequence number: " + seqNum);
		}
		setOutputSequenceNumberBase(seqNum);
		// Stores a Heartbeat numbered seq - 1 as the last sent message; for example, seq 50 stores
		// a Heartbeat 49. resendGap never resends Heartbeats, so this record can only turn into a
		// gap fill.
		IPersister myPersister = getPersister();
		Message myMessage = messageFactory.createMessage("0");
		myMessage.setField(34, seqNum - 1);
		myPersister.persistOutMessage(myMessage);
	}

	/**
	 * Set the message factory associated with this session.
	 * 
	 * @param messageFactory
	 *            Message factory for building new messages to be sent.
	 */
	public void setMessageFactory(IMessageFactory messageFactory) {
		// null falls back to the shared MessageFactory. Once created, the heartbeat sender uses
		// the same factory.
		if (messageFactory == null) {
			messageFactory = MessageFactory.getInstance();
		}
		this.messageFactory = messageFactory;
		if (heartbeatObject != null) {
			heartbeatObject.setMessageFactory(messageFactory);
		}
	}

	long getNumBytesWritten() {
		return numBytesWritten;
	}
	
	void setNumBytesWritten(long numBytesWritten) {
		this.numBytesWritten = numBytesWritten;
	}

	/**
	 * Number of messages received.
	 * 
	 * @return long
	 */
	public long getNumMessagesIn() {
		return numMessagesIn;
	}

	/**
	 * Sets the number of messages received.
	 * 
	 * @param numMessagesIn the number of messages received.
	 */
	public void setNumMessagesIn(long numMessagesIn) {
		this.numMessagesIn = numMessagesIn;
	}

	/**
	 * Number of messages sent.
	 * 
	 * @return long
	 */
	public long getNumMessagesOut() {
		return numMessagesOut;
	}

	/**
	 * Sets the number of messages sent.
	 * 
	 * @param numMessagesOut the number of messages sent.
	 */
	public void setNumMessagesOut(long numMessagesOut) {
		this.numMessagesOut = numMessagesOut;
	}

	/**
	 * Set the persister used for this Session instance. Sequence numbers are
	 * initialized to last persisted values.
	 * 
	 * @param persister
	 *            IPersister instance
	 * @throws IOException
	 * 
	 */
	public void setPersister(IPersister persister) throws IOException {
		logger.debug("setPersister(" + persister + ")");
		// A null persister keeps the current one (initially a MemoryPersister) but still reloads
		// sequence numbers and state from it.
		if (persister != null) {
			// Give previous persister listener a chance to clean up!
			if (this.persister != null && this.persister instanceof ISessionListener) {
				removeListener((ISessionListener) this.persister);
			}
			this.persister = persister;
			if (persister instanceof ISessionListener) {
				addListener((ISessionListener) persister);
			}
		}
		// After start(int, int) overrides the numbers, they are written into the new persister
		// before being read back below. setInMsgSeqNum throws if the session is started.
		if (msgSeqNumOverride) {
			setInMsgSeqNum(getInMsgSeqNum());
			setOutMsgSeqNum(getOutMsgSeqNum());
		}
		IPersister myPersister = getPersister();
		int nextIn = myPersister.getPersistedInMsgSeqNum();
		int nextOut = myPersister.getPersistedOutMsgSeqNum();
		// An extended persister also restores the last reset time and the last logged-on state. If
		// that state came from a counterparty-initiated logon, HeartBtInt and crypto settings are
		// applied again from the Logon stored with it.
		if (myPersister instanceof IExtendedPersister) {
			IExtendedPersister extPersister = (IExtendedPersister) myPersister;
			Date resetDate = (Date) extPersister.getAttribute(0);
			if (resetDate != null) {
				lastResetTime = resetDate.getTime();
			}
			LoggedOnStatusEvent loggedOnStatusEvent = (LoggedOnStatusEvent) extPersister
					.getAttribute(1);
			if (loggedOnStatusEvent == null) {
				logger.debug("setPersister: No logged on status");
			} else {
				boolean loggedOn = loggedOnStatusEvent.isLoggedOn();
				logger.debug("setPersister: Logged on? " + loggedOn);
				if (loggedOn) {
					boolean fromExternalParty = loggedOnStatusEvent.isExternalRequest();
					logger.debug("setPersister: External request? " + fromExternalParty);
					if (fromExternalParty) {
						Message loggedOnMessage = loggedOnStatusEvent.getMessage();
						if (loggedOnMessage == null || "5".equals(loggedOnMessage.getMsgType())) {
							logger.debug("setPersister: No logon message");
						} else {
							logger.debug("setPersister: Logon message - " + loggedOnMessage.toString(2));
							try {
								int hbInterval = loggedOnMessage.getIntegerFieldValue(108);
								setHeartbeatInterval(hbInterval);
							} catch (MessageException e) {
								logger.error(
										"setPersister: Bad heartbeat interval in persisted logon message "
												+ loggedOnMessage, e);
							}
							try {
								String rejectReason = logonAcceptedBase(loggedOnMessage);
								if (rejectReason != null) {
									logger
											.error("setPersister: logonAcceptedBase did not accept persisted logon message "
													+ loggedOnMessage);
								}
							} catch (MessageException e) {
								logger
										.error(
												"setPersister: logonAcceptedBase could not process persisted logon message "
														+ loggedOnMessage, e);
							}
						}
					}
				}
				setLoggedOnState(loggedOnStatusEvent.isLoggedOn() ? 3 : 8);
			}
		}
		// The persister holds the last numbers used, so the next ones are one higher. Example:
		// persisted in 41 and out 0 give next in 42 and next out 1.
		if (nextIn <= 0) {
			nextIn = 1;
		} else {
			nextIn++;
		}
		changeInMsgSeqNum(nextIn);
		if (nextOut <= 0) {
			nextOut = 1;
		} else {
			nextOut++;
		}
		changeOutMsgSeqNum(nextOut);
		logger.info("In = " + pInMsgSeqNum + " Out = " + pOutMsgSeqNum + " LastResetTime = "
				+ (lastResetTime <= 0 ? "unknown" : new Date(lastResetTime).toString()));
	}

	private void skipToPendingInMsgSeqNum() {
		changeInMsgSeqNum(pendingInMsgSeqNum);
		pendingInMsgSeqNum = -1;
	}

	/**
	 * Sends a TestRequest and waits for the Heartbeat echoing its TestReqID (112). One Heartbeat
	 * with a different ID is tolerated, but a second mismatch throws TimedoutException. A Reject
	 * of the TestRequest also ends the wait and is only logged.
	 */
	private void testRequestSequence() throws IOException, LogonException, MessageException, TimedoutException,
			ProtocolException {
		Message testRequest = messageFactory.createMessage("1");
		if (dialectEnableShortTestReqIDFormat) {
			testRequest.setStringFieldValue(112, new SimpleDateFormat("HHmmss").format(new Date()));			
		} else {
			testRequest.setDateField(112, new Date(), false, false);
		}
		String testRequestID = testRequest.getStringFieldValue(112); 
		immediateSend(testRequest);
		boolean rejected = false;
		int seqNum = testRequest.getMessageSeq();
		Message result = waitResponse("0", seqNum);
		normalMessageProcessing(result);
		rejected = "3".equals(result.getMsgType());
		if (!rejected && !testRequestID.equals(result.getStringFieldValue(112)) ) {
			result = waitResponse("0", seqNum);
			normalMessageProcessing(result);
			rejected = "3".equals(result.getMsgType());
			if (!rejected && !testRequestID.equals(result.getStringFieldValue(112))) {
				throw new TimedoutException(801,
						"Timed out waiting for heartbeat with seq ID " + testRequestID);
			}
		}
		if (rejected) {
			logger.warn("testRequestSequence: Received reject to TestRequest - "
					+ result.toString(false));
		}
	}

	/**
	 * Called by the message assembler with each message or exception read
	 * from the connection.
	 */
	public void update(Observable o, Object object) {
		Message message = null;
		if (object instanceof Message) {
			message = (Message) object;
		}
		// Until per-party loggers exist, the last 10 received lines are also kept in
		// tempInLoggerMessages. The flag is read again under the lock because updateLoggerNames
		// turns it off from another thread.
		if (isPrintMessages() && inLogger.isInfoEnabled()) {
			String logMsg = "";
			if (message != null) {
				logMsg = "<" + message.toString(true) + " (" + new String(message.getBytes()) + ")";
			} else {
				logMsg = "<" + object.toString();
			}
			inLogger.info(logMsg);
			if (useTempInLoggerMessages) {
				synchronized (tempInLoggerMessages) {
					if (useTempInLoggerMessages) {
						if (tempInLoggerMessages.size() >= 10) {
							tempInLoggerMessages.remove(0);
						}
						tempInLoggerMessages.add(logMsg);
					}
				}
			}
		}
		if (message != null) {
			if (hasEventListeners()) {
				fireEvent(new InMessageReceivedEvent(this, message.getBytes()));
			}
			monitors.onInMessageReceived(this, message.getBytes());
			numMessagesIn++;
		}
		// In push mode, integrity checks, sequencing and processing run here on the calling thread
		// instead of the protocol thread.
		if (sessionManager != null) {
			if (object instanceof Exception) {
				processException((Exception) object);
			} else if (message != null) {
				try {
					checkMessageIntegrity(message);
					if (checkMessageSequencing(message)) {
						normalMessageProcessing(message);
					}
				} catch (LogonException e) {
					reportException(e);
				} catch (IOException e) {
					reportException(e);
				} catch (FatalProtocolException e) {
					reportException(e);
				} catch (MessageException e) {
					reportException(e);
					processMessageException(e);
				}
			} else {
				logger.error("Unexpected object " + object);
			}
		} else {
			// Once inQ holds more than 2000 entries, each message delays the assembler thread by
			// 10 ms; nothing is dropped.
			if (inQ.size() > 2000) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException IE) {
				}
			}
			inQ.put(object);
		}
	}

	/**
	 * Rewinds the expected in number to BeginSeqNo so the resent messages arrive in sequence; for
	 * example, expecting 40 with BeginSeqNo 25 makes 25 next. send() has already checked that the
	 * field is numeric.
	 */
	private void userResendRequest(Message resendRequest) throws IOException, MessageException {
		int seqNum = Integer.parseInt(resendRequest.getStringFieldValue(7));
		setInputSequenceNumberBase(seqNum);
		immediateSend(resendRequest);
	}

	/**
	 * Reads in-sequence messages until one of expectedType arrives, a Reject whose RefSeqNum (45)
	 * equals requestSeqNum arrives, the timeout passes, or the session stops. Non-matching
	 * messages, including a matching Reject, are processed normally so nothing is lost while
	 * waiting. A message of expectedType is returned unprocessed. A requestSeqNum of 0 disables
	 * the Reject match. The elapsed time is checked only after a message arrives and never when
	 * the heartbeat interval is 0; a silent line ends with readIn's TimedoutException instead.
	 */
	private Message waitResponse(String expectedType, int requestSeqNum) throws IOException, LogonException,
			MessageException, ProtocolException, TimedoutException {
		boolean found = false;
		Message message = null;
		boolean timedOut = false;
		long startTime = System.currentTimeMillis();
		do {
			try {
				message = readNextMessageInSequence();
				String msgType = message.getMsgType();
				found = expectedType.equals(msgType);
				if (!found) {
					// A reject referring to the request also ends the wait
					if (requestSeqNum > 0 && "3".equals(msgType)) {
						try {
							if (message.getIntegerFieldValue(45) == requestSeqNum) {
								found = true;
							}
						} catch (MessageException e) {
							logger.warn("waitResponse: Received reject message with missing or bad refSeq Num "
									+ message.toString(false));
						}
					}
					normalMessageProcessing(message);
				}
				long timeoutInterval = getTimeoutInterval();
				if (timeoutInterval > 0) {
					timedOut = System.currentTimeMillis() - startTime > timeoutInterval;
				}
			} catch (InterruptedException e) {
				// keep waiting
			}
		} while (!found && !timedOut && isStarted() && running);
		if (found) {
			return message;
		}
		if (timedOut) {
			throw new TimedoutException(802, "Timed out waiting for message type " + expectedType);
		}
		throw new IOException("Lost session while waiting for message type " + expectedType);
	}

	class ResendTimeoutHandler implements TimerTask {

		public void run() {
			logger.error("ResendRequest timeout waiting for missing message number " + pInMsgSeqNum);
			skipMissingMsgs();
		}

	}

	/**
	 * All outgoing writes pass through this object. Both send and resendGap lock it, so a resent
	 * range is never interleaved with new messages from other threads.
	 */
	class SendManager {

		/**
		 * Builds a SequenceReset with GapFillFlag that keeps number beg and announces end as the
		 * next number. send() leaves this MsgSeqNum in place and does not persist the message.
		 */
		private Message createGapFillMessage(int beg, int end) {
			Message gapFill = messageFactory.createMessage("4");
			gapFill.setField(123, "Y");
			gapFill.setField(34, beg);
			gapFill.setField(36, end);
			return gapFill;
		}

		/**
		 * Resend messages in the range of minMsgSeqNum and maxMsgSeqNum,
		 * filling skipped numbers with gap fills.
		 */
		public synchronized void resendGap(int minMsgSeqNum, int maxMsgSeqNum) throws IOException {
			if (hasEventListeners()) {
				fireEvent(new ResendStatusEvent(Session.this, false, minMsgSeqNum, maxMsgSeqNum));
			}
			monitors.onResendStatusChange(Session.this, false, minMsgSeqNum, maxMsgSeqNum);
			IPersister myPersister = getPersister();
			// INFINITY is passed to the persister as 0, the same open upper bound getSentMessages
			// uses.
			Vector outMessages = myPersister.getOutMessages(minMsgSeqNum, maxMsgSeqNum == INFINITY ? 0 : maxMsgSeqNum);
			int nextResend = minMsgSeqNum;
			if (outMessages != null) {
				int numberMessages = outMessages.size();
				boolean sendThis = false;
				for (int i = 0; i < numberMessages; i++) {
					Message currentMessage = (Message) outMessages.elementAt(i);
					sendThis = false;
					String messType = currentMessage.getMsgType();
					if (messType != null) {
						if (messType.equals("0") || messType.equals("A")
								|| messType.equals("5") || messType.equals("2")
								|| messType.equals("4")|| messType.equals("1")) {
							// Leave these out of resend process!
						} else {
							sendThis = true;
						}
					}
					if (sendThis) {
						if (customizers.shouldResend(Session.this, currentMessage)) {
							int messSeq = currentMessage.getMessageSeq();
							// A contiguous message is resent as is. Otherwise a gap fill covers
							// nextResend up to this message. In a bounded range, a message above
							// maxMsgSeqNum ends the fill at maxMsgSeqNum + 1 and is not resent.
							// Example: range 5..10 with stored message 12 gives a fill to NewSeqNo
							// 11.
							if (nextResend == messSeq) {
								resend(currentMessage);
								nextResend++;
							} else {
								// Not contiguous order, generate a Gap Fill
								sendGapFill(createGapFillMessage(nextResend, messSeq > maxMsgSeqNum
										&& maxMsgSeqNum != INFINITY ? maxMsgSeqNum + 1 : messSeq));
								// Resend the message only if it is within the requested range
								if (maxMsgSeqNum == INFINITY || messSeq <= maxMsgSeqNum) {
									resend(currentMessage);
								}
								nextResend = messSeq + 1;
							}
						}
					}
				}
			}
			// With an open range, the trailing fill runs to the last number sent. Example:
			// pOutMsgSeqNum 30 gives lastMsgSeq 29, so the fill ends with NewSeqNo 30.
			int lastMsgSeq = (maxMsgSeqNum == INFINITY ? (pOutMsgSeqNum - 1) : maxMsgSeqNum);
			if (nextResend <= lastMsgSeq) {
				sendGapFill(createGapFillMessage(nextResend, lastMsgSeq + 1));
			}
			if (hasEventListeners()) {
				fireEvent(new ResendStatusEvent(Session.this, true, minMsgSeqNum, maxMsgSeqNum));
			}
			monitors.onResendStatusChange(Session.this, true, minMsgSeqNum, maxMsgSeqNum);
		}

		// Outside strict mode, a field already set by the caller (or differing
		// from compareValue) is left as it is.
		private boolean fieldOverride(Message message, int fieldID, String compareValue) {
			if (isStrictMode()) {
				return false;
			}
			// Returns true when the caller's value is to be kept: the field is present and, if
			// compareValue is given, differs from it.
			boolean match = false;
			Field field = message.getField(fieldID);
			if (field == null) {
				match = true;
			} else if (compareValue != null) {
				try {
					String myString = field.getStringFieldValue();
					match = myString.equals(compareValue);
				} catch (Exception e) {
					// IGNORE
				}
			}
			return !match;
		}

		/**
		 * Send a message, filling in the session header fields. Resent messages
		 * and gap fills are not persisted again.
		 */
		public synchronized void send(Message message, boolean doResend, boolean doGapFill) throws IOException,
				MessageException {
			// Resent and gap-fill messages get new header fields, so their precomputed bytes
			// cannot be reused.
			if (doResend || doGapFill) {
				message.setReuseActive(false);
			}
			// A reuse-active message only gets the next MsgSeqNum and is written through its own
			// write method. None of the header handling below applies, and rawSend does not
			// persist it.
			if (message.isReuseActive()) {
				message.setMessageSeq(pOutMsgSeqNum);
				Session.this.incOutMsgSeqNum();
				rawSend(message, true);
				return;
			}
			String myString;
			Date sendingDate = null;
			if (!fieldOverride(message, 43, null)) {
				if (doResend || doGapFill) {
					message.setField(43, "Y");
				} else {
					// A caller-set PossDupFlag on a new message becomes PossResend (97), because
					// the message goes out under a new number.
					boolean myFlag = message.getBooleanFieldValue(43);
					if (myFlag == true) {
						message.removeField(43);
						message.setField(97, "Y");
					}					
				}
				if (dialectAlwaysSendPossDupFlagAndOrigSendingTime && message.getStringFieldValue(43) == null) {
					message.setField(43, "N");
				}
			}
			// OrigSendingTime must be copied from SendingTime (52) before 52 is restamped further
			// down. Reversing the order would copy the new time.
			if (!fieldOverride(message, 122, null)) {
				if (doResend) {
					String origTime = message.getStringFieldValue(52);
					if (origTime == null) {
						if (sendingDate == null) {
							sendingDate = new Date();
						}
						message.setDateField(122, sendingDate, false, useDateMilliseconds);
					} else {
						message.setField(122, origTime);
					}
				} else if (doGapFill && dialectOrigSendingTimeInGapFill) {
					String origTime = message.getStringFieldValue(52);
					if (origTime == null
					|| "0".equals(origTime)) {
						if (useDateMilliseconds) {
							if (sendingDate == null) {
								sendingDate = new Date();
							}
							message.setDateField(122, sendingDate, false, useDateMilliseconds);
						} else {
							message.setField(122, sendingTimeGenerator.getSendingTimeBytes());
						}
					} else {
						message.setField(122, origTime);
					}
				}
			}
			// Outside strict mode, a caller-supplied MsgSeqNum other than "0" on a new message is
			// kept and the out counter jumps past it. Example: a caller setting 34=100 makes the
			// next generated number 101. An unparsable value is left in place and the counter is
			// unchanged. Resends and gap fills keep their old number and leave the counter alone.
			if (!doResend && !doGapFill && fieldOverride(message, 34, "0")) {
				myString = message.getStringFieldValue(34);
				try {
					int seq = Integer.parseInt(myString);
					Session.this.changeOutMsgSeqNum(seq);
					Session.this.incOutMsgSeqNum();
				} catch (Exception e) {
					// IGNORE
				}
			} else if (!doResend && !doGapFill) {
				message.setField(34, Session.this.pOutMsgSeqNum);
				Session.this.incOutMsgSeqNum();
			}
			// Resends already carry their original header, so identity, version and encryption
			// fields are filled only for new messages and gap fills.
			if (!doResend) {
				String msgType = message.getMsgType();
				// For every Logon, EncryptMethod (98) comes from crypto and overrides any value
				// the caller set.
				if (msgType.equals("A") && crypto != null) {
					message.setField(98, crypto.getEncryptMethod());
					if (crypto.isEncryptionEnabled()) {
						byte[] sessionInfo = crypto.getSessionInfo();
						if (sessionInfo != null) {
							message.setField(95, sessionInfo.length, true);
							message.setField(96, sessionInfo, true);
							if (logger.isDebugEnabled()) {
								String s = NumberConversion.bytesToNumericString(sessionInfo, 0, sessionInfo.length);
								logger.debug("send: SessionInfo:\n" + s);
							}
						}
						message.setFieldSecure(34, true);
						message.setFieldSecure(52, true);
					}
				}
				boolean hasTag = false;
				myString = message.getStringFieldValue(56);
				// A value of "0" counts as unset, like an absent tag. Only then are TargetCompID,
				// TargetSubID and TargetLocationID filled, all together.
				if (myString != null && !myString.equals("0")) {
					hasTag = true;
				}
				if (!hasTag) {
					if (Session.this.targetCompID != null) {
						message.setField(56, Session.this.targetCompID);
					}
					if (Session.this.targetSubID != null) {
						message.setField(57, Session.this.targetSubID);
					}
					if (Session.this.targetLocationID != null) {
						message.setField(143, Session.this.targetLocationID);
					}
				}
				hasTag = false;
				myString = message.getStringFieldValue(49);
				if (myString != null && !myString.equals("0")) {
					hasTag = true;
				}
				if (!hasTag) {
					if (Session.this.senderCompID != null) {
						message.setField(49, Session.this.senderCompID);
					}
					if (Session.this.senderSubID != null) {
						message.setField(50, Session.this.senderSubID);
					}
					if (Session.this.senderLocationID != null) {
						message.setField(142, Session.this.senderLocationID);
					}
				}
				myString = message.getStringFieldValue(8);
				if (myString == null || myString.equals("0")) {
					message.setField(8, "FIX." + fixVersion);
				}
				// A ResendRequest EndSeqNo of "0" is rewritten as INFINITY. From FIX 4.2, INFINITY
				// is 0 by default, so the value stays the same.
				if (msgType.equals("2")) {
					myString = message.getStringFieldValue(16);
					if (myString != null && myString.equals("0")) {
						message.setField(16, INFINITY);
					}
				}
			}
			// SendingTime is restamped on every send, resends included; a caller's value survives
			// only outside strict mode.
			if (!fieldOverride(message, 52, null)) {
				if (useDateMilliseconds) {
					if (sendingDate == null) {
						sendingDate = new Date();
					}
					message.setDateField(52, sendingDate, false, useDateMilliseconds);
				} else {
					message.setField(52, sendingTimeGenerator.getSendingTimeBytes());
				}
			}
			if (dialectAlwaysSendPossDupFlagAndOrigSendingTime && !fieldOverride(message, 122, null)
			&& message.getStringFieldValue(122) == null) {
				String origSendingTime = message.getStringFieldValue(52);
				if (origSendingTime == null
						|| "0".equals(origSendingTime)) {
					if (useDateMilliseconds) {
						if (sendingDate == null) {
							sendingDate = new Date();
						}
						message.setDateField(122, sendingDate, false, useDateMilliseconds);
					} else {
						message.setField(122, sendingTimeGenerator.getSendingTimeBytes());
					}
				} else {
					message.setField(122, origSendingTime);
				}
			}
			// This is a string comparison of the version: "4.2", "4.3" and "4.4" pass, while "4.0"
			// and "4.1" do not. LastMsgSeqNumProcessed is one below the expected in number; for
			// example, expecting 12 gives 369=11.
			if (populateLastMsgSeqNumProcessed && "4.2".compareTo(getFixVersion()) <= 0) {
				message.setField("369", getInMsgSeqNum() - 1); 
			}
			// Configured header fields are added only when the message lacks the tag, so caller
			// values take precedence.
			if (hasDialectInsertCustomFieldsInHeader) {
				for (int i = 0; i < dialectInsertCustomFieldsInHeaderList.size(); i++) {
					Field field = (Field)dialectInsertCustomFieldsInHeaderList.get(i);
					String fieldValue = message.getStringFieldValue(field.getTagAsInt());
					if (fieldValue == null) {
						message.addField(field);
					}
				}
			}
			// The short TestReqID is stamped again here, replacing any value set earlier.
			if (message.getMsgType().equals("1") && dialectEnableShortTestReqIDFormat) {
				message.setStringFieldValue(112, new SimpleDateFormat("HHmmss").format(new Date()));
			}
			if (!message.isValidated()) {
				message.validate(getValidator());
			}
			// TargetCompID is removed only after validation, so a validator requiring tag 56 still
			// passes.
			if (Session.this.dialectDoNotSendTargetCompID) {
				message.removeField(56);
			}
			// Only new messages are persisted; resends and gap fills reuse numbers already in the
			// store.
			rawSend(message, (!doResend && !doGapFill));
		}

		/**
		 * Writes one message to the connection's stream, through a BufferedOutputStream when
		 * sendBufferSize > 0. That buffer is kept until close() or a lost connection clears bos.
		 */
		private void rawSend(Message message, boolean saveIt) throws IOException {
			OutputStream oStream;
			try {
				oStream = pConnection.getOutputStream();
			} catch (Exception e1) {
				// Something seriously wrong with physical connection
				bos = null;
				throw new IOException("Lost physical connection");
			}
			if (oStream == null) {
				// Something wrong with physical connection, just dropped?
				bos = null;
				throw new IOException("Lost physical connection");
			}
			if (bos == null && sendBufferSize > 0) {
				bos = new BufferedOutputStream(oStream, sendBufferSize);
			}
			if (bos != null) {
				oStream = bos;
			}
			if (message.isReuseActive()) {
				monitors.onOutMessageAboutToSend(Session.this, message, null);
				int len = message.write(oStream);
				numBytesWritten += len;
				numMessagesOut++;
				if (isPrintMessages() && outLogger.isInfoEnabled()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
					message.write(baos);
					outLogger.info(">" + message.toString(true) + " (" + baos + ")");
				}
			} else {
				byte[] data = null;
				try {
					data = message.computeBytes(Session.this.isStrictMode(), crypto);
				} catch (Exception e) {
					throw new IOException("rawSend: Encryption failure " + e);
				}
				if (hasEventListeners()) {
					fireEvent(new OutMessageSendEvent(Session.this, message, data));
				}
				monitors.onOutMessageAboutToSend(Session.this, message, data);
				if (!isConnectionPointSet()) {
					// Sets connection point based on the message being sent out
					setConnectionPoint(new ConnectionPoint(message.getTargetParty(), message
							.getSenderParty()));
					updateLoggerNames();
				}

				if (isPrintMessages() && outLogger.isInfoEnabled()) {
					outLogger.info(">" + message.toString(true) + " (" + new String(data) + ")");
				}
				// The message is persisted before its bytes are written, so a failed write leaves
				// it stored with the out number already advanced.
				if (saveIt) {
					saveMessage(message);
				}
				oStream.write(data);
				numBytesWritten += data.length;
				numMessagesOut++;
			}
			// Without this flush, buffered bytes wait until the buffer fills or
			// setFlushSendBufferAfterWrite(true) flushes them.
			if (isFlushSendBufferAfterWrite()) {
				oStream.flush();
			}
		}

		/**
		 * A failure is logged, and the rest of the resend range is still sent.
		 */
		private void resend(Message myMessage) {
			try {
				Session.this.immediateSend(myMessage, true, false);
			} catch (Exception e) {
				logger.error("Exception:" + e, e);
			}
		}

		private void saveMessage(Message message) throws IOException {
			IPersister myPersister = getPersister();
			myPersister.persistOutMessage(message);
		}

		private void sendGapFill(Message myMessage) {
			try {
				Session.this.immediateSend(myMessage, false, true);
			} catch (Exception e) {
				logger.error("Exception: " + e, e);
			}
		}
	}

	/**
	 * Set the SenderCompID used on outgoing messages.
	 * 
	 */
	public void setSenderCompID(String myString) {
		senderCompID = myString;
	}

	/**
	 * Return the SenderCompID used on outgoing messages.
	 * 
	 * @return String
	 */
	public String getSenderCompID() {
		return senderCompID;
	}

	/**
	 * Set the SenderSubID used on outgoing messages.
	 * 
	 */
	public void setSenderSubID(String myString) {
		senderSubID = myString;
	}

	/**
	 * Return the SenderSubID used on outgoing messages.
	 * 
	 * @return String
	 */
	public String getSenderSubID() {
		return senderSubID;
	}

	/**
	 * Set the SenderLocationID used on outgoing messages.
	 * 
	 */
	public void setSenderLocationID(String myString) {
		senderLocationID = myString;
	}

	/**
	 * Return the SenderLocationID used on outgoing messages.
	 * 
	 * @return String
	 */
	public String getSenderLocationID() {
		return senderLocationID;
	}

	/**
	 * Set the session manager that input is pushed to. Only applies when the
	 * pushInput system property is set.
	 * 
	 * @param sessionManager
	 * 
	 */
	public void setSessionManager(ISessionManager sessionManager) {
		// Ignored unless the pushInput system property is set.
		if (pushInput) {
			this.sessionManager = sessionManager;
		}
	}

	/**
	 * Sets whether strict mode is on or off. The default is on. In strict mode
	 * the session always sets the header fields of outgoing messages and
	 * internal message processing cannot be turned off.
	 * 
	 * @param strictMode
	 *            <code>true</code> for strict mode
	 */
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	/**
	 * Get the value of this session's strict mode.
	 * 
	 * @return strictMode
	 */
	public boolean isStrictMode() {
		return this.strictMode;
	}

	// Set logged on state of session.
	private void setLoggedOnState(int state) {
		loggedOnState = state;
	}

	/**
	 * Get the state of the session's logged on status.
	 * 
	 * @return int
	 */
	public int getLoggedOnState() {
		return loggedOnState;
	}

	/**
	 * Returns whether session is actively logged on or logged on and at least
	 * one Logout message has been received.
	 * 
	 * @return boolean
	 */
	public boolean isLoggedOn() {
		boolean myLoggedOn = false;
		// Only states 3 and 5 count as logged on. State 5 is set on receiving a Logout, so the
		// session stays logged on until that logout completes.
		switch (loggedOnState) {
		case 3:
		case 5:
			myLoggedOn = true;
		}
		return myLoggedOn;
	}

	/**
	 * Determines if session has any listeners.
	 * 
	 * @return <code>true</code> given instance has listeners
	 */
	private boolean hasEventListeners() {
		boolean myBoolean = false;
		// eventListeners is null after deserialization, because field initializers do not run
		// then.
		if (eventListeners == null) {
			myBoolean = false;
		} else {
			myBoolean = eventListeners.getSelectableListenerEntries().size() > 0;
		}
		return myBoolean;
	}

	/**
	 * Set the autoLogoutResponse flag. Default is true . When set to true, this
	 * causes the application to immediately send a logout response to a valid
	 * Logout message.
	 * 
	 * 
	 */
	public void setAutoLogoutResponse(boolean autoLogoutResponse) {
		this.autoLogoutResponse = autoLogoutResponse;
	}

	/**
	 * Determines if this session is in auto logout response.
	 * 
	 * @return <code>true</code> if on
	 */
	public boolean isAutoLogoutResponse() {
		return autoLogoutResponse;
	}

	private void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Determines whether this session has been started.
	 * 
	 * @return Is session started
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * Set the TargetCompID used on outgoing messages.
	 * 
	 */
	public void setTargetCompID(String myString) {
		targetCompID = myString;
	}

	/**
	 * Return the TargetCompID used on outgoing messages.
	 * 
	 * @return String
	 */
	public String getTargetCompID() {
		return targetCompID;
	}

	/**
	 * Set the TargetSubID used on outgoing messages.
	 * 
	 */
	public void setTargetSubID(String myString) {
		targetSubID = myString;
	}

	/**
	 * Return the TargetSubID used on outgoing messages.
	 * 
	 * @return String
	 */
	public String getTargetSubID() {
		return targetSubID;
	}

	/**
	 * Set the target location ID, if any, this is used during sending messages.
	 * 
	 * 
	 */
	public void setTargetLocationID(String myString) {
		targetLocationID = myString;
	}

	/**
	 * Return the target location ID, if any, this is used during sending messages.
	 * 
	 * @return String
	 */
	public String getTargetLocationID() {
		return targetLocationID;
	}

	/**
	 * Set the validator to use, may be <code>null</code>.
	 * 
	 * @param validator
	 *            validator used
	 */
	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	/**
	 * Return the validator, may be <code>null</code>.
	 * 
	 * @return validator
	 */
	public IValidator getValidator() {
		return validator;
	}

	/**
	 * Start the session with the current sequence numbers.
	 */
	public void start() throws IOException {
		start(0, 0);
	}

	/**
	 * Start the session. If a value < 1 is specified, the current in or out
	 * sequence number is kept.
	 * 
	 * @param beginInSeqNum
	 *            the value to start the first incoming message seq with
	 * @param beginOutSeqNum
	 *            the value to start the first outgoing message seq with
	 */
	public void start(int beginInSeqNum, int beginOutSeqNum) throws IOException {
		if (isStarted())
			throw new IOException("Already started");
		if (pConnection == null)
			throw new IOException("No Connection associated with Session");
		// A value above 0 overrides that side's number, and the other side keeps its value. Both
		// are written to the persister, which is only allowed while not started.
		msgSeqNumOverride = beginInSeqNum > 0 || beginOutSeqNum > 0;
		if (msgSeqNumOverride) {
			int nextIn = beginInSeqNum > 0 ? beginInSeqNum : getInMsgSeqNum();
			int nextOut = beginOutSeqNum > 0 ? beginOutSeqNum : getOutMsgSeqNum();
			setInMsgSeqNum(nextIn);
			setOutMsgSeqNum(nextOut);
		}
		if (!pConnection.isStarted())
			pConnection.start();
		logoutSentAbortingSession = false;
		// Entries from a previous run are cleared before new input arrives.
		processingManager.clear();
		InputStream inStream;
		// bis is reused until close() clears it.
		if (bis == null && receiveBufferSize > 0) {
			bis = new BufferedInputStream(pConnection.getInputStream(), receiveBufferSize);
		}
		if (bis != null) {
			inStream = bis;
		} else {
			inStream = pConnection.getInputStream();
		}
		pMessageAssembler = new MessageAssembler(inStream);
		pMessageAssembler.addObserver(this);
		pMessageAssembler.setSession(this);
		pMessageAssembler.go();
		heartbeatObject = new Heartbeat(this);
		Thread heartbeatThread = new Thread(heartbeatObject, "Heartbeat timer");
		Thread protocolThread = new Thread(this, "Protocol");
		// running is set before the threads start, and started is set last, so send() refuses
		// messages until both threads are running.
		running = true;
		protocolThread.start();
		heartbeatThread.start();
		setStarted(true);
	}

	/**
	 * Special hooks.
	 */
	public void customizeLogonResponse(Object object, Message logonMessage, Message logonResponse) {
	}

	/**
	 * Default customizer answers accept the logon and the party and resend every message. Only a
	 * subclass is registered as its own customizer.
	 */
	public String logonAccepted(Object object, Message logonMessage) {
		return null;
	}

	public String partyAccepted(Object object, Message message) {
		return null;
	}

	public boolean shouldResend(Object object, Message message) {
		return true;
	}

	/*
	 * Dispatch events received here to ISessionStatusEventListener event
	 * listeners directly.
	 */
	public void onEvent(CSEventObject csEventObject) throws Exception {
		// Only a subclass has a router.
		if (sessionStatusEventRouter != null) {
			sessionStatusEventRouter.route(csEventObject);
		}
	}

	/*
	 * Status listener callbacks, delegated to the overridable methods below.
	 */

	public void onExceptionThrown(CSEventObject object, Throwable throwable) {
		exceptionThrown(object, throwable);
	}

	public void onInMessageDecrypted(CSEventObject object, Message message) {
		inMessageDecrypted(object, message);
	}

	public void onInMessageReceived(CSEventObject object, Object msgRecvd) {
		inMessageReceived(object, msgRecvd);
	}

	public void onInMessageProcessed(CSEventObject object, int seq) {
		inMessageProcessed(object, seq);
	}

	public void onLoggedOnStatusChange(CSEventObject object, int loggedOnStatus, Message message,
			boolean initiatedByExternal, boolean isSuccess, IConnectionPoint connectionPoint, Connection connection,
			String loggedOnStatusMessage) {
		loggedOnStatus(object, loggedOnStatus, message, initiatedByExternal, isSuccess, connectionPoint, connection,
				loggedOnStatusMessage);
	}

	public void onReset(CSEventObject object) {
		// Do nothing
	}

	public void onOutMessageAboutToSend(CSEventObject object, Message message, Object anyMessage) {
		outMessageAboutToSend(object, message, anyMessage);
	}

	public void onResendStatusChange(CSEventObject object, boolean done, int beginSeqNo, int endSeqNo) {
		resendStatus(object, done, beginSeqNo, endSeqNo);
	}

	public void onUpdatedConfig(CSEventObject object, SessionConfiguration sessionConfig) {
		// Do nothing
	}
	
	public void onUpdatedInMsgSeqNum(CSEventObject object, int newInMsgSeqNum) {
		updatedInMsgSeqNum(object, newInMsgSeqNum);
	}

	public void onUpdatedOutMsgSeqNum(CSEventObject object, int newOutMsgSeqNum) {
		updatedOutMsgSeqNum(object, newOutMsgSeqNum);
	}

	public void onUpdatedProperties(CSEventObject object, Properties properties) {
		// Do nothing
	}

	public void exceptionThrown(CSEventObject object, Throwable throwable) {
		// do nothing
	}

	public void inMessageDecrypted(CSEventObject object, Message message) {
		// do nothing
	}

	public void inMessageReceived(CSEventObject object, Object msgRecvd) {
		// do nothing
	}

	public void inMessageProcessed(CSEventObject object, int seq) {
		// do nothing
	}

	public void loggedOnStatus(CSEventObject object, int loggedOnStatus, Message message,
			boolean initiatedByExternal, boolean isSuccess, IConnectionPoint connectionPoint, Connection connection,
			String loggedOnStatusMessage) {
		// do nothing
	}

	public void outMessageAboutToSend(CSEventObject object, Message message, Object anyMessage) {
		// do nothing
	}

	public void resendStatus(CSEventObject object, boolean done, int beginSeqNo, int endSeqNo) {
		// do nothing
	}

	public void updatedInMsgSeqNum(CSEventObject object, int newInMsgSeqNum) {
		// Do nothing
	}

	public void updatedOutMsgSeqNum(CSEventObject object, int newOutMsgSeqNum) {
		// Do nothing
	}

	/**
	 * Switches the three loggers to per-party names such as
	 * com.melnebex.fix.Session.in.<external>_<ours>, then replays the buffered input lines
	 * once and stops buffering.
	 */
	private void updateLoggerNames() {
		String loggerName = getConnectionPoint().getExternalParty().toFileString() + "_"
				+ getConnectionPoint().getOurParty().toFileString();
		logger = LoggerManager.getLogger((sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass).getName()
				+ "." + loggerName);
		inLogger = LoggerManager.getLogger((sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass).getName()
				+ ".in." + loggerName);
		outLogger = LoggerManager.getLogger((sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass).getName()
				+ ".out." + loggerName);
		Object[] buffer = new Object[0];
		synchronized (tempInLoggerMessages) {
			if (useTempInLoggerMessages) {
				buffer = new Object[tempInLoggerMessages.size()];
				tempInLoggerMessages.copyInto(buffer);
				tempInLoggerMessages.removeAllElements();
				useTempInLoggerMessages = false;
			}
		}
		for (int i = 0; i < buffer.length; i++) {
			inLogger.info(buffer[i]);
		}
	}

	/*
	 * Configuration methods (implementing IUsesConfigurationObject)
	 */

	/**
	 * Return the entire configuration that this session is using. Session
	 * configuration collects the session properties (id, version, counterparty
	 * details etc) and the configuration of the persister, if it has one.
	 * 
	 * @return Configuration in the form of a SessionConfiguration object
	 */
	public IConfigurationObject getConfiguration() {
		// Built once and cached; later ID or property changes are not reflected until
		// setConfiguration replaces it.
		if (sessionConfiguration == null) {
			sessionConfiguration = new SessionConfiguration();
			sessionConfiguration.addProperties(getProperties());
			sessionConfiguration.setProperty("appId", appID);
			sessionConfiguration.setProperty("compid", senderCompID);
			sessionConfiguration.setProperty("subid", senderSubID);
			sessionConfiguration.setProperty("locationid", senderLocationID);
			sessionConfiguration.setProperty("externalCompId", targetCompID);
			sessionConfiguration.setProperty("externalSubId", targetSubID);
			sessionConfiguration.setProperty("externalLocationId", targetLocationID);
			IPersister persister = getPersister();
			if (persister instanceof IUsesConfigurationObject) {
				IConfigurationObject co = ((IUsesConfigurationObject) persister).getConfiguration();
				sessionConfiguration.setProperty(PERSISTER, co);
			}
		}
		return sessionConfiguration;
	}

	/**
	 * Apply the given configuration to this session. If no persister
	 * configuration is given, a MemoryPersister is used.
	 * 
	 * @param configObj
	 *            configuration object with properties that can be used by this
	 *            session or persister
	 */
	public void setConfiguration(IConfigurationObject configObj) {
		Properties properties = configObj.toProperties();
		try {
			setProperties(properties);
			updateLoggerNames();
			initSessionCommon(properties);
			IPersister persister = getPersister();
			// Without persister configuration, a new MemoryPersister replaces the current one and
			// sequence numbers reload from it. A matching configuration is applied to the existing
			// persister in place; otherwise a new persister is built from it.
			IConfigurationObject persisterCO = (IConfigurationObject) configObj.getProperty(Session.PERSISTER);
			if (persisterCO == null) {
				setPersister(new MemoryPersister());				
			} else if (persisterCO.isApplicable(persister)) {
				((IUsesConfigurationObject) persister).setConfiguration(persisterCO);
			} else {
				persister = (IPersister) configClassFactory.create(persisterCO);
				setPersister(persister);
			}
			sessionConfiguration = configObj;
		} catch (Exception e) {
			logger.warn("setConfiguration: Failed to update configuration", e);
			// Any failure is rethrown unchecked, and no change event is fired.
			throw new RuntimeException("Failed to update configuration", e);
		}
		if (hasEventListeners()) {
			fireEvent(new ConfigurationChangeEvent(this, 15, configObj));
		}
		monitors.onUpdatedConfig(this, (SessionConfiguration) configObj);
	}

	/**
	 * Session class object, resolved and cached on first use.
	 */
	static Class sessionClass;

	static {
		JarUtility.checkVerbose(sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass, "Problem with CameronFIX core distribution");
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Only the connection point and properties are serialized. This class's field initializers do
	 * not run during deserialization, so the logger, monitors and tempInLoggerMessages that
	 * initSession needs are rebuilt here; other transient fields keep their Java defaults.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		logger = LoggerManager.getLogger(sessionClass == null ? (sessionClass = loadClass("com.melnebex.fix.Session"))
				: sessionClass);
		monitors = new SessionMonitorList();
		IConnectionPoint connectionPoint = (IConnectionPoint) in.readObject();
		Properties configInfo = (Properties) in.readObject();
		tempInLoggerMessages = new Vector();
		try {
			initSession(connectionPoint, configInfo);
		} catch (BadDataException e) {
			logger.error("readObject: Error unserializing.", e);
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(getConnectionPoint());
		out.writeObject(properties);
	}	

	/**
	 * Set whether all received and outgoing messages are logged.
	 * 
	 * @param b
	 */
	public static void setPrintMessages(boolean b) {
		printMessages = b;
	}

	/**
	 * Determine if all received and outgoing messages are logged.
	 * 
	 * @return true if messages are logged, false otherwise
	 */
	public static boolean isPrintMessages() {
		return printMessages;
	}

	private void setProperties(Properties properties) {
		this.properties = properties;
		if (hasEventListeners()) {
			fireEvent(new PropertiesUpdatedEvent(this, 12, properties));
		}
		monitors.onUpdatedProperties(this, properties);
	}

	/**
	 * Set the size of the send buffer for writing data. A value of 0 disables
	 * buffering; negative values are ignored.
	 * 
	 * @param numBytes
	 */
	public void setSendBufferSize(int numBytes) {
		// Takes effect when the next BufferedOutputStream is created, after close() or a lost
		// connection, not for one already in use.
		if (numBytes >= 0) {
			sendBufferSize = numBytes;
		}
	}
}
