package com.melnebex.fix.manager;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.configuration.ConfigurationFactory;
import com.melnebex.fix.configuration.IPartyConfiguration;
import com.melnebex.fix.util.ConnectionPointNameParser;
import com.melnebex.fix.util.PartyLooseMatcher;
import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.collection.SmallIntMap;
import com.melnebex.util.commandline.Command;
import com.melnebex.util.commandline.CommandLine;
import com.melnebex.util.commandline.ICommandLineProcessor;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.text.table.TableSet;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * The session command line processor provides a mechanism for controlling individual
 * FIX sessions from the command line.
 */
public class SessionCommandLineProcessor implements ICommandLineProcessor{


	/** The command ID for the list all sessions command.
	 *  Syntax: <all| session>
	 */
	public static final int LIST_SESSIONS = 55809;

	/** The command ID for the connect session command.
	 *  Syntax: <session name#>
	 */
	public static final int CONNECT_SESSION = 55810;

	/** The command ID for the disconnect session command.
	 *  Syntax: <session name#>
	 */
	public static final int DISCONNECT_SESSION = 55811;

	/** The command ID for the statistics session command.
	 *  Syntax: <session name#>
	 */
	public static final int STAT_SESSION = 55812;

	/** The command ID for the set inbound sequence number command.
	 *  Syntax: <session name#> <seq number>
	 */
	public static final int SET_IN_SEQ_NUMBER = 55813;

	/** The command ID for the set outbound sequence number command.
	 *  Syntax: <session name#> <seq number>
	 */
	public static final int SET_OUT_SEQ_NUMBER = 55814;

	/** The command ID for the full session name command.  This command will allow a user to display the
	 *  full session name in a dot notation format.
	 *  Syntax: <session name/index>
	 */
	public static final int SESSION_FULL_NAME = 55815;

	/** The command ID for the drop connection command.  This command will force a connection close immediately.
	 *  Syntax: <session name/index>
	 */
	public static final int DROP_SESSION = 55816;

	/** The command ID for the reload session command.  This command will force to reload the configuration.
	 */
	public static final int RELOAD_CONFIG = 55817;

	/** The command ID for the reset session command.  This command will force to reset a session 
	 *  Syntax: <session name/index>
	 */
	public static final int RESET_SESSION = 55818;

	/** The command ID for the block session command. Blocks connections on this session. 
	 *  Syntax: <session name/index>
	 */
	public static final int BLOCK_SESSION = 55819;

	/** The command ID for the unblock session command. Unblocks connections on this session. 
	 *  Syntax: <session name/index>
	 */
	public static final int UNBLOCK_SESSION = 55820;

	/** The command ID for the resend message command.  This command will resend outbound messages.
	 *  Syntax: s_resend <session name/index> <beginSeqNo> [<endSeqNo>]
	 */
	public static final int RESEND_MESSAGE = 55821;

	/** The command ID for the reprocess message command.  This command will reprocess inbound messages.
	 *  Syntax: s_reprocess <session name/index> <beginSeqNo> [<endSeqNo>]
	 */
	public static final int REPROCESS_MESSAGE = 55822;


	public static final String HASH = "#";

	/** Some alias for wildcard. */
	public static final String []WILDCARDS = new String[]{ "all", "*" };
	/**
	 * The last entry of WILDCARDS is the preferred form, "*". Reordering WILDCARDS changes the
	 * default used when no session is given.
	 */
	public static final String WILDCARD_PREFERRED = WILDCARDS[WILDCARDS.length-1];

	/** The help for indexes. */
	private static final String hashHelp = "Instead of typing the session name you can use the"+HASH+" notation e.g. "+HASH+"27";

	/** The command line commands. */
	private static Command [] commands = new Command[]{
			new Command(LIST_SESSIONS,   "s_list",      "s_l",    "<all| session>: list a session", hashHelp),
			new Command(BLOCK_SESSION,   "s_block",      "s_b",    "<all| session>: Blocks connections on this session", hashHelp),
			new Command(UNBLOCK_SESSION, "s_unblock",      "s_u",    "<all| session>: Unblocks connections on this session.", hashHelp),
			new Command(CONNECT_SESSION, "s_connect",    "s_c",    "<all| session>: Enables any automatic connection mechanism that has been previously disabled by a s_disconnect", hashHelp),
			new Command(DISCONNECT_SESSION, "s_disconnect", "s_d",    "<all| session>: Disconnect a session by sending a logout message.  This also disables any automatic reconnect mechanism.", hashHelp),
			new Command(STAT_SESSION,    "s_stats",     "s",      "<all| session>: session statistics", hashHelp),
			new Command(SET_IN_SEQ_NUMBER, "s_in_seq_number", "s_in", "<all| session> <seq number>: set the inbound sequence number", hashHelp),
			new Command(SET_OUT_SEQ_NUMBER, "s_out_seq_number","s_out","<all| session> <seq number>: set the outbound sequence number", hashHelp),
			new Command(SESSION_FULL_NAME, "s_full_name",    "s_f",    ": display the full name of a session in dot notation", hashHelp),
			new Command(DROP_SESSION,    "s_drop",      "s_dr",   "<all| session>: force a session to disconnect immediately", hashHelp),
			new Command(RELOAD_CONFIG,   "s_reload",    "s_rel",  ": reload the configuration", hashHelp),
			new Command(RESET_SESSION,   "s_reset",     "s_r",    "<all| session>: reset the sequence number of a session back to 1", hashHelp),
			new Command(RESEND_MESSAGE,   "s_resend",    "s_resend",    "<session> <beginSeq> [<endSeq>]: resend outbound msgs", hashHelp),
			new Command(REPROCESS_MESSAGE,   "s_reprocess", "s_rep",  "<session> <beginSeq> [<endSeq>]: reprocess inbound msgs", hashHelp),
	};


	/** The command line object. */
	private CommandLine commandLine_ = CommandLine.getInstance();

	// The mask used when generating hashtable keys for connection points.
	private int mask_ = 0x0f;
	
	private ILogger logger_;

	/** 
	 * Create a session command line processor. This will register it with the main command line 
	 */
	public SessionCommandLineProcessor() {
		logger_ = LoggerManager.getLogger(SessionCommandLineProcessor.class);

		if (logger_.isDebugEnabled()) logger_.debug("<init>() called");

		// Commands are registered only when the UniversalServer class can be loaded. Otherwise the
		// processor is built but never receives commands.
		try {
			// Only register in the universal server.
			Class.forName("com.melnebex.fix.universalserver.UniversalServer");

			// initialise the processor for all commands.
			for(int i = 0 ; i < commands.length ; i++) {
				// commands is a static array, so the most recently constructed processor is the
				// one the command line calls.
				commands[i].processor_ = this;
			}
			// register with command line.
			commandLine_.register(commands);

		} catch (ClassNotFoundException e) {
			if (logger_.isDebugEnabled()) logger_.debug("session command line processor is not for the Universal Server.", e);
		}
	}

	/**
	 *  Generates a hashable short hash for connection points. This method also checks that there
	 *  are no duplication connectionpoints.
	 * @param sessions the session managers to generate a hashtable for
	 * @return the connectionpoint hashtable
	 */
	private SmallIntMap generateHashtableOfConnectionPoints(ISessionManager[] sessions) {

		if(logger_.isDebugEnabled()) logger_.debug(
				new StringBuffer().append(
				"generateHashtableOfConnectionPoints(").append(
				Arrays.asList(sessions)).append(
				") called").toString());

		SmallIntMap ht = new SmallIntMap();
		for(int i = 0 ; i < sessions.length ; i++) {
			// The key is the connection point's hash code cut down by mask_. With hashes 0x1234
			// and 0x5674, mask 0x0f gives 4 for both, so they collide; mask 0xff gives 52 and 116,
			// which are distinct.
			int key = sessions[i].getConnectionPoint().hashCode() & mask_;

			// check for collisions.
			if (ht.containsKey(key) && mask_ != 0xFFFFFFFF) { 
				// On a collision the mask widens by four bits: 0x0f, 0xff, 0xfff and so on up to
				// 0xFFFFFFFF. mask_ is a field that only ever grows, so a width found once is kept
				// by every later call and by hashConnectionPointString.
				mask_ = ((mask_ << 4) | 0x0f) ;

				// The error is logged when the mask reaches 0x0FFFFFFF, one step before full
				// width. After the mask reaches 0xFFFFFFFF the collision check no longer widens
				// it.
				if (mask_ == 0x0FFFFFFF) {
					logger_.error("Sessions are not unique for "+sessions[i].getConnectionPoint());
				}

				ht.clear();
				// Setting i to -1 lets the loop increment restart at 0, so every entry is rehashed
				// with the wider mask. No map ever mixes keys made with two mask widths.
				i = -1; // restart
				continue;
			}

			ht.put(key, sessions[i].getConnectionPoint());
		}
		return ht;
	}

	/**
	 * Returns a list of sessions that match the given pattern. 
	 * @param name the pattern to match. 
	 * @return The sessions found or null if there is no match.
	 */
	private ISessionManager [] getSessions(String name) throws RemoteException {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("getSessions(").
				append(name).
				append(") called").
				toString());

		// A null name matches nothing.
		if ( name == null) return null;

		// determine the sessions for this configuration.
		IPartyConfiguration partyConfig= ConfigurationFactory.getInstance().getConfiguration().getPartyConfiguration();

		IConnectionPoint [] connectionPoints = partyConfig.getConnectionPoints();
		ISessionManager [] sessions = new ISessionManager[connectionPoints.length];		
		for(int i = 0 ; i < sessions.length ; i++) {
			sessions[i] = partyConfig.getSessionManager(connectionPoints[i]);
		}

		// Building the map over every configured session fixes the mask before any # index is
		// resolved or printed. This keeps the indices users see consistent with the lookup.
		SmallIntMap ht = generateHashtableOfConnectionPoints(sessions);

		if (name.startsWith(HASH)) {
			// Drops the leading HASH character, so "#27" becomes "27". A bare "#" returns null.
			// Non-numeric text throws NumberFormatException, which process reports as a failed
			// command.
			String indexAsString = name.substring(1);

			if (indexAsString.length() == 0) {
				return null;
			}

			// The number after # is a masked hash key, not a position in the session list. An
			// index that is not in the map returns null.
			IConnectionPoint cp = (IConnectionPoint)ht.get(Integer.parseInt(indexAsString));

			if (cp == null) return null;
			else return new ISessionManager[]{partyConfig.getSessionManager(cp)};
		}

		// do we have a wild match.
		if ( isWildCard(name)) return sessions;

		// get the connection point name to match.
		ConnectionPoint toMatch;
		try {
			// Only the first connection point that matches loosely is returned. Wildcards are
			// handled before the name is parsed.
			toMatch = new ConnectionPointNameParser().parse(name);

			for(int i = 0 ; i < connectionPoints.length ; i++) {
				if (matchesConnectionPoint(toMatch, connectionPoints[i])) {

					// we have a single session so break out here
					return new ISessionManager[]{partyConfig.getSessionManager(connectionPoints[i]) };
				}
			}

		} catch (ParseException ex) {

			// A name that fails to parse ends at the null return below, which process reports as
			// no matching session.
			if(logger_.isDebugEnabled()) logger_.error("Error parsing session name. name: "+name,ex);
		}

		return null;
	}

	/** 
	 * Determines if the given name is a wildcard name. A wildcard name is one of WILDCARDS.
	 * @param name the name to check.
	 * @return true if it is a wildcard.
	 */
	private boolean isWildCard(String name) {
		for (int i = 0 ; i < WILDCARDS.length ; i++) {
			// The comparison ignores case, so "ALL" and "All" are wildcards too.
			if(WILDCARDS[i].equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	/**
	 * This method will compare both parties of two connection points.
	 * @param toMatch the partial connection point to check against
	 * @param fullPoint the already full connection point.
	 * @return true if both parties match loosely.
	 */
	private boolean matchesConnectionPoint(IConnectionPoint toMatch, IConnectionPoint fullPoint) {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("matchesConnectionPoint(").
				append(toMatch).
				append(", ").
				append(fullPoint).
				append(") called").
				toString());

		PartyLooseMatcher matcher = new PartyLooseMatcher();

		return matcher.matches(toMatch.getExternalParty(), fullPoint.getExternalParty()) 
		&& matcher.matches(toMatch.getOurParty(), fullPoint.getOurParty());
	}

	/**
	 * Returns the Target ID from the given session manager.
	 */
	private String getTargetID(ISessionManager smgr) {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("getTargetID(").
				append(smgr).
				append(") called").
				toString());

		// The external party's compid is shown as TargetCompId. It is null when that property is
		// absent.
		return smgr.getConnectionPoint().getExternalParty().getIDProperties().getProperty("compid");
	}

	/**
	 * Returns the Sender ID from the given session manager.
	 */
	private String getSenderID(ISessionManager smgr) {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("getSenderID(").
				append(smgr).
				append(") called").
				toString());

		// Our party's compid is shown as SenderCompId.
		return smgr.getConnectionPoint().getOurParty().getIDProperties().getProperty("compid");
	}

	// Returns the short hash used as the session's # index.
	private String hashConnectionPointString(ISessionManager smgr) {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("hashConnectionPointString(").
				append(smgr).
				append(") called").
				toString());

		// This is only consistent with the map's keys while mask_ is unchanged since that map was
		// built.
		return String.valueOf(smgr.getConnectionPoint().hashCode() & mask_);
	}

	/**
	 * Process the command line 
	 * @param command the processed command
	 * @param args the remaining args
	 * @return the result table.
	 */
	public TableSet process(Command command, String []args) {
		
		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("process(").
				append(command).
				append(", ").
				append(Arrays.asList(args)).
				append(") called").
				toString());

		// Nine columns: the # index passed as the row key plus the eight values built in getStats.
		String []standardHeaders = new String[]{"#","TargetCompId","SenderCompId","Status","Blocked","InSeqNo","OutSeqNo", "PendingIn", "PendingOut"};
		TableSet table = new TableSet();

		try {
			// process all matching sessions
			ISessionManager[] sessions = null;

			// first arg must be session name of some description
			String sessionName = null;
			// Only list, stats, full name and reload may omit the session. They default to every
			// session.
			if (args.length == 0) {
				if (command.id_ == LIST_SESSIONS ||
						command.id_ == STAT_SESSION ||
						command.id_ == SESSION_FULL_NAME ||
						command.id_ == RELOAD_CONFIG) {	

					// then there is no session is specified then we are assuming we want the catch all
					sessionName = WILDCARD_PREFERRED;

				} else {
					
					table.add(null,false,"A session must be defined.");
					return table;
				}

			} else {
				sessionName = args[0];
			}
			sessions = getSessions(sessionName);

			if (sessions == null) {
				table.add(null,false,"Failed to find a matching session. session: "+sessionName);
				return table;
			}

			// process each session
			switch(command.id_) {

			// LIST_SESSIONS and RELOAD_CONFIG break out of the switch to the listing code below.
			// Every other case returns its own table.
			case LIST_SESSIONS:
				break;
				
			case DROP_SESSION:
				// Four columns: the # index plus the three values in each row.
				table.header(new String[]{"#","TargetCompId","SenderCompId","Status"});
				for(int i = 0 ; i < sessions.length ; i++) {
					
					if (sessions[i] != null) {
						// Unlike s_disconnect, this closes the connection at once without a
						// logout.
						sessions[i].dropSession();
						String []row = new String[]{
								getTargetID(sessions[i]),
								getSenderID(sessions[i]),
								"DISCONNECTED"};
						table.add(hashConnectionPointString(sessions[i]), true, row);
						
					} else {
						table.add(null,false,"Unknown session. session: "+sessionName);
					}		
				}
				return table;

			case STAT_SESSION:
				table.header(standardHeaders);
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						getStats(sessions[i], table);
						
					} else {
						table.add(null,false,"Unknown session. session: "+sessionName);
					}		
				}
				return table;

			case SET_OUT_SEQ_NUMBER:
				table.header(standardHeaders);
				// A missing or non-numeric second argument throws here. The catch at the end of
				// process reports it as a row.
				int outSeqNo = Integer.parseInt(args[1]);
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						sessions[i].setOutMsgSeqNum(outSeqNo);
						getStats(sessions[i], table);
					}
				}
				return table;

			case SET_IN_SEQ_NUMBER:
				table.header(standardHeaders);
				int inSeqNo = Integer.parseInt(args[1]);
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						sessions[i].setInMsgSeqNum(inSeqNo);
						getStats(sessions[i], table);
					}
				}
				return table;

			case CONNECT_SESSION:
				table.header(new String[]{"#","TargetCompId","SenderCompID","Status"});
				IClusterServer clusterServer = ClusterHandle.getInstance();
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						if (sessions[i].getSession() != null) {
							// already connected
							String []row = new String[]{
									getTargetID(sessions[i]),
									getSenderID(sessions[i]),
									"Already connected"};
							table.add(hashConnectionPointString(sessions[i]), false, row);

						} else if (clusterServer != null && !clusterServer.isPrimary()){
							// in a cluster and we are not primary
							String []row = new String[]{
									getTargetID(sessions[i]),
									getSenderID(sessions[i]),
									"In a cluster and not primary server"};
							table.add(hashConnectionPointString(sessions[i]), false, row);

						} else {
							// be polite.
							sessions[i].connectSession(true, "Manual connection from command line");
							String []row = new String[]{
									getTargetID(sessions[i]),
									getSenderID(sessions[i]),
							"CONNECTING"};
							table.add(hashConnectionPointString(sessions[i]), true, row);
						}
						
					} else {
						table.add(null,false,"Unknown session. session: "+sessionName);
					}		
				}
				return table;

			case BLOCK_SESSION:
			case UNBLOCK_SESSION:
				table.header(standardHeaders);
				boolean block = command.id_ == BLOCK_SESSION;
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						try {
							// A failure to change the blocked flag is swallowed. The stats row
							// that follows shows whichever state the session ended in.
							sessions[i].setBlocked(block);
							
						} catch(Exception ex) {
							// ignored; the stats row shows the resulting state
						}
						getStats(sessions[i], table);
					}
				}
				return table;

			case DISCONNECT_SESSION:
				table.header(new String[]{"#","TargetCompId","SenderCompId","Status"});
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {
						
						if(sessions[i].getSession() == null) {
							// already disconnected
							String []row = new String[]{
									getTargetID(sessions[i]),
									getSenderID(sessions[i]),
							"Already disconnected"};
							table.add(hashConnectionPointString(sessions[i]), false, row);
							
						} else {
							// be polite.
							sessions[i].connectSession(false, "Manual disconnection from command line");
							String []row = new String[]{
									getTargetID(sessions[i]),
									getSenderID(sessions[i]),
							"DISCONNECTING"};
							table.add(hashConnectionPointString(sessions[i]), true, row);
						}
						
					} else {
						table.add(null,false,"Unknown session. session: "+sessionName);
					}		
				}
				return table;

			case RELOAD_CONFIG:
				// The listing that follows uses the sessions array read before the reload.
				ConfigurationFactory.getInstance().getConfiguration().getApplication().reloadConfiguration();
				break;
				
			case RESET_SESSION:
				table.header(standardHeaders);
				for(int i = 0 ; i < sessions.length ; i++) {

					if (sessions[i] != null) {		
						sessions[i].reset();
						getStats(sessions[i], table);
					}
				}
				return table;

			case RESEND_MESSAGE:
				table.header(new String[]{"#","Status"});
				int startSeq = Integer.parseInt(args[1]);
				// Without an end sequence number the range is a single message. For example,
				// "s_resend #27 10" resends 10-10.
				int endSeq = args.length > 2 ? Integer.parseInt(args[2]) : startSeq;
				for(int i = 0; i < sessions.length; i++) {
					if (sessions[i] == null) continue;
					if (sessions[i].getSession() == null) {
						table.add(hashConnectionPointString(sessions[i]), false,
								new String[] {"Not connected"});
						continue;
					}
					sessions[i].getSession().resend(startSeq, endSeq);
					table.add(hashConnectionPointString(sessions[i]), true,
							new String[] {"Resending "+startSeq+"-"+endSeq});
				}
				return table;

			case REPROCESS_MESSAGE:
				table.header(new String[]{"#","Status"});
				startSeq = Integer.parseInt(args[1]);
				// startSeq and endSeq are reused from the RESEND_MESSAGE case, where they are
				// declared in the same switch scope.
				endSeq = args.length > 2 ? Integer.parseInt(args[2]) : startSeq;
				for(int i = 0; i < sessions.length; i++) {
					if (sessions[i] == null) continue;
					sessions[i].reprocess(startSeq, endSeq);
					table.add(hashConnectionPointString(sessions[i]), true,
							new String[] {"Reprocessed "+startSeq+"-"+endSeq});
				}
				return table;

			case SESSION_FULL_NAME:
				table.header(new String[]{"#","Full Name"});
				for(int i = 0 ; i < sessions.length ; i++) {
					if (sessions[i] != null) {
						table.add(hashConnectionPointString(sessions[i]), true, new String[]{
								new ConnectionPointNameParser().format(sessions[i].getConnectionPoint())});
	
					} else {
						table.add(null,false,"Unknown session. session: "+sessionName);
					}
				}
				return table;

			default:
				table.add(null, false, "Unable to process command: "+command.name_);
				return table;
			}

			// list the sessions
			SmallIntMap ht = generateHashtableOfConnectionPoints(sessions);

			table.header(new String[]{"#","TargetCompId","TargetSubId","TargetLocation","SenderCompId","SenderSubId","SenderLocation"});
			Set keys = ht.keySet();
			for(Iterator i = keys.iterator(); i.hasNext(); ) {
				Integer key = (Integer)i.next();
				IConnectionPoint cp = (IConnectionPoint)ht.get(key.intValue());
				Properties external = cp.getExternalParty().getIDProperties();
				Properties us = cp.getOurParty().getIDProperties();
				String []row = new String[]{
						external.getProperty("compid"),
						external.getProperty("subid"),
						external.getProperty("locationid"),
						us.getProperty("compid"),
						us.getProperty("subid"),
						us.getProperty("locationid"),
				};
				table.add(key.toString(), true, row);

			}

		} catch (Exception ex) {
			
			logger_.error("Failed to process command:"+ex, ex);
			table.add(null, false, "Unable to process command: "+ex);
		}
		return table;
	}

	private void getStats(ISessionManager smgr, TableSet table) {

		if(logger_.isDebugEnabled()) logger_.debug(new StringBuffer().
				append("getStats(").
				append(smgr).
				append(", ").
				append(table).
				append(") called").
				toString());

		// Status is derived only from whether the manager currently holds a session object.
		String status = "DOWN";
		
		if (smgr.getSession() != null) {
			status = "UP";
		}
		String blocked = smgr.isBlocked() ? "Y" : "N";
		String []row = new String[]{
				getTargetID(smgr),
				getSenderID(smgr),
				status,
				blocked,
				String.valueOf(smgr.getInMsgSeqNum()),
				String.valueOf(smgr.getOutMsgSeqNum()),
				String.valueOf(smgr.getPendingInMsgSeqNum()),
				String.valueOf(smgr.getPendingOutMsgSeqNum())
		};
		// The row key is the session's # index, the value users type after HASH.
		table.add(hashConnectionPointString(smgr), true, row);		
	}
}
