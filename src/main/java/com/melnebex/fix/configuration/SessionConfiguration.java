/*
 * Names the settings a FIX session reads and turns one session's settings into a connection point.
 * When the class is initialized, a static block fills one shared configuration description with
 * the session keys and registers it under the name "Session"; getLocalConfigurationInfo hands back
 * that same object. Each instance reads its values through the inherited getString.
 * getConnectionPoint uses those values to build a local party and an external party from their
 * company, sub and location IDs, then pairs them with the application ID.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.util.configuration.ConfigurationInfo;
import com.melnebex.util.configuration.ConfigurationInfoRegistry;
import com.melnebex.util.configuration.ConfigurationKeyInfo;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationInfo;
import com.melnebex.util.configuration.IConfigurationKeyInfo;

import java.util.HashSet;
import java.util.Set;

/** This class is used for configuration information maintenance for a FIX session.
 */
 public class SessionConfiguration extends ConfigurationObject
{
	/**
	 * Each constant is the literal key text used for lookups, so its spelling and case must match
	 * the configuration source exactly; note that "Connections" and "SessionManager" start with a
	 * capital letter while the rest do not.
	 */
	public static final String APP_ID = "appId";
	public static final String AUTO_LOGOUT_RESPONSE = "autoLogoutResponse";
	public static final String CONNECTIONS = "Connections";
	public static final String DEFAULT_HEARTBEAT = "heartbeat";
	public static final String DESCRIPTION = "description";
	public static final String DIALECT_INSERT_CUSTOM_FIELDS_IN_HEADER = "dialectInsertCustomFieldsInHeader";
	public static final String DIALECT_ALLOW_LOGON_RESPONSE_WITHOUT_ENCRYPT_METHOD = "dialectAllowLogonResponseWithoutEncryptMethod";
	public static final String DIALECT_ALLOW_NO_LENGTH_ON_RAW_DATA = "dialectAllowNoLengthOnRawData";
	public static final String DIALECT_ALWAYS_SEND_POSS_DUP_FLAG_AND_ORIG_SENDING_TIME = "dialectAlwaysSendPossDupFlagAndOrigSendingTime";
	public static final String DIALECT_ALLOW_RESEND_TIMEOUT = "dialectAllowResendTimeout";
	public static final String DIALECT_ALWAYS_SEND_RESEND_REQUEST = "dialectAlwaysSendResendRequest";
	public static final String DIALECT_DO_NOT_SEND_TARGET_COMP_ID = "dialectDoNotSendTargetCompID";
	public static final String DIALECT_ENABLE_SHORT_TEST_REQ_ID_FORMAT = "dialectEnableShortTestReqIDFormat";
	public static final String DIALECT_IGNORE_ID_FIELDS_IN_LOGON_RESPONSE = "dialectIgnoreIDFieldsInLogonResponse";
	public static final String DIALECT_INITIALIZE_CIPHER_ONCE_PER_SESSION = "dialectInitializeCipherOncePerSession";
	public static final String DIALECT_OrigSendingTime_IN_GAP_FILL = "dialectOrigSendingTimeInGapFill";
	public static final String DIALECT_PROCESS_SKIPPED_MESSAGES = "dialectProcessSkippedMessages";
	public static final String DIALECT_RESEND_REQUEST_ENDSEQNO_ALWAYS_INFINITY = "dialectResendRequestEndSeqNoAlwaysInfinity";
	public static final String DIALECT_SEQUENCE_RESET_TO_LAST_SEQNO = "dialectSequenceResetToLastSeqno";
	public static final String DONT_REJECT_BUSINESS_REJECTS = "dontRejectBusinessRejects";
	public static final String DROP_LOGON_STATE_ON_DISCONNECT = "dropLogonStateOnDisconnect";
	public static final String EXTERNAL_COMP_ID = "externalCompId";
	public static final String EXTERNAL_SUB_ID = "externalSubId";
	public static final String EXTERNAL_LOCATION_ID = "externalLocationId";
	public static final String FIX_VERSION = "fixversion";
	public static final String HEARTBEAT_OFFSET = "heartbeatOffset";
	public static final String LOGON_PASS_THROUGH_ENABLED = "logonPassThroughEnabled";
	public static final String POPULATE_LASTMSGSEQNUMPROCESSED = "populateLastMsgSeqNumProcessed";
	public static final String RESEND_REQUEST_INFINITY = "resendRequestInfinity";
	public static final String OUR_COMP_ID = "compid";
	public static final String OUR_SUB_ID = "subid";
	public static final String OUR_LOCATION_ID = "locationid";
	public static final String PERSISTER = "persister";
	public static final String SEND_BUFFER_SIZE = "sendBufferSize";
	public static final String RESEND_TIMEOUT = "resendTimeout";
	public static final String SESSION_MANAGER = "SessionManager";
	/**
	 * SIDE is paired with the two value constants below, buy and sell, as the expected texts for
	 * that key.
	 */
	public static final String SIDE = "side";
	public static final String SIDE_VALUE_BUY = "buy";
	public static final String SIDE_VALUE_SELL = "sell";
	public static final String USE_DATE_MILLISECONDS = "useDateMilliseconds";

	/**
	 * Static, so every instance and the registry entry share this one description, filled once at
	 * class initialization.
	 */
	private static IConfigurationInfo configInfo = new ConfigurationInfo();

	/**
	 * Runs once when the class is first initialized, so the "Session" registry entry exists only
	 * after something has touched this class.
	 */
	static
	{
		// A null key info registers the key with no further description such as a list of allowed
		// values. Only the keys listed in this block are registered; APP_ID, the external IDs and
		// several others are not.
		configInfo.setKeyInfo(OUR_COMP_ID,null);
		configInfo.setKeyInfo(OUR_SUB_ID,null);
		configInfo.setKeyInfo(OUR_LOCATION_ID,null);
		
		configInfo.setKeyInfo(AUTO_LOGOUT_RESPONSE,null);
		configInfo.setKeyInfo(DEFAULT_HEARTBEAT,null);
		configInfo.setKeyInfo(DESCRIPTION,null);
		configInfo.setKeyInfo(DIALECT_ALLOW_LOGON_RESPONSE_WITHOUT_ENCRYPT_METHOD,null);
		configInfo.setKeyInfo(DIALECT_ALLOW_NO_LENGTH_ON_RAW_DATA,null);
		configInfo.setKeyInfo(DIALECT_ALWAYS_SEND_RESEND_REQUEST,null);
		configInfo.setKeyInfo(DIALECT_IGNORE_ID_FIELDS_IN_LOGON_RESPONSE,null);
		configInfo.setKeyInfo(DIALECT_INITIALIZE_CIPHER_ONCE_PER_SESSION,null);
		configInfo.setKeyInfo(DIALECT_OrigSendingTime_IN_GAP_FILL,null);
		configInfo.setKeyInfo(DIALECT_PROCESS_SKIPPED_MESSAGES,null);
		configInfo.setKeyInfo(DIALECT_RESEND_REQUEST_ENDSEQNO_ALWAYS_INFINITY,null);
		configInfo.setKeyInfo(DIALECT_SEQUENCE_RESET_TO_LAST_SEQNO,null);
		configInfo.setKeyInfo(DONT_REJECT_BUSINESS_REJECTS,null);
		configInfo.setKeyInfo(DROP_LOGON_STATE_ON_DISCONNECT,null);
		configInfo.setKeyInfo(LOGON_PASS_THROUGH_ENABLED,null);
		configInfo.setKeyInfo(POPULATE_LASTMSGSEQNUMPROCESSED,null);
		configInfo.setKeyInfo(USE_DATE_MILLISECONDS,null);

		// FIX_VERSION is the one key given a key-info object, whose value set limits it to the
		// five versions 4.0 to 4.4.
		IConfigurationKeyInfo keyInfo = new ConfigurationKeyInfo();
		configInfo.setKeyInfo(FIX_VERSION,keyInfo);
		Set valueSet = new HashSet();
		valueSet.add("4.0");
		valueSet.add("4.1");
		valueSet.add("4.2");
		valueSet.add("4.3");
		valueSet.add("4.4");
		// The value set is attached to keyInfo after keyInfo was passed to setKeyInfo above.
		keyInfo.setValues(valueSet);

		// Registration comes last, after every key above has been added to configInfo.
		ConfigurationInfoRegistry.getInstance().setConfigurationInfo(
			"Session",configInfo);
	}


	/** Returns the default configuration information.
	 * @return An IConfigurationInfo object describing the default configuration information.
	 */
	public static IConfigurationInfo getLocalConfigurationInfo()
	{
		// Returns the static object that the static block filled and passed to the registry.
		return(configInfo);
	}
	
	/**
	 * Returns the connection point described by this session's configuration.
	 * @return IConnectionPoint object.
	 */
	public IConnectionPoint getConnectionPoint()
	{
		String appId = getString(APP_ID);
		String pid = getString(OUR_COMP_ID);
		String sid = getString(OUR_SUB_ID);
		String lid = getString(OUR_LOCATION_ID);
		// Our own side of the link is built from the compid, subid and locationid keys.
		Party ourParty = new Party(pid, sid, lid);
		
		// The three locals are reused here to hold the external party's IDs, since ourParty has
		// already been built from their first values.
		pid = getString(EXTERNAL_COMP_ID);
		sid = getString(EXTERNAL_SUB_ID);
		lid = getString(EXTERNAL_LOCATION_ID);
		Party externalParty = new Party(pid, sid, lid);

		// The external party is passed first and our party second, followed by the application ID.
		return(new ConnectionPoint(externalParty,ourParty,appId));
	}
}
