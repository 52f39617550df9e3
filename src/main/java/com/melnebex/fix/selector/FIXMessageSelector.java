package com.melnebex.fix.selector;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.IParty;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.FIXRoutingHint;
import com.melnebex.fix.processor.IHasOptionalPartyRouting;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.ISelector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Selects messages that match the routingHint, msgType if present, and
 * target/sender Party if enabled.
 * Partial Party matching can be enabled for this FIXMessageSelector irrespective of
 * whether it is in use, or not, on a directional connection of the same name
 * via a JVM wide setting.
 * To enable global partial party matching (exhaustive checking of target/sender
 * party hierarchy against the connection point) pass into the JVM as a system
 * property "partialMatching".
 *	@see com.melnebex.fix.ConnectionPoint
 */
public class FIXMessageSelector implements ISelector, IHasOptionalPartyRouting {
	/**
	 * Any value of the "partialMatching" system property turns this on. It is read once at class
	 * load, so setting the property later has no effect.
	 */
	private static boolean defaultPartialConnectionPointMatching = (System.getProperty("partialMatching") != null);

    static {
    	if (defaultPartialConnectionPointMatching) {
    		System.out.println();
    		System.out.println("!!!!! Default partial connection point matching is on !!!!!");
    		System.out.println();
    	}
    }

	private boolean enablePartyRouting = false;
    /**
     * Each instance starts from the JVM-wide default. setPartialConnectionPointMatching overrides
     * it for this instance only.
     */
    private boolean partialConnectionPointMatching = defaultPartialConnectionPointMatching;
    private FIXRoutingHint routingHint = null;
    /**
     * Null accepts every message type. An empty set, from an empty list or a blank string, accepts
     * none.
     */
    private Set msgTypes = null;
    private IConnectionPoint connectionPoint;
    
    /**
     * Cached on first use from connectionPoint. That is assigned only in the constructors, so the
     * cache cannot go stale.
     */
    private transient IParty ourParty;
    private transient IParty externalParty; 

    private List secondarySelectorList = null;
	private static ILogger logger = LoggerManager.getLogger(FIXMessageSelector.class);

	public FIXMessageSelector(
		FIXRoutingHint hint,
		List msgTypeStringList,
		IConnectionPoint connectionPoint) {
		routingHint = hint;
		setConnectionPoint(connectionPoint);
		if (msgTypeStringList != null) {
			msgTypes = new HashSet();
			Iterator i = msgTypeStringList.iterator();
			while (i.hasNext()) {
				msgTypes.add(i.next());
			}
		}
	}
    
    public FIXMessageSelector(
		FIXRoutingHint hint,
		String msgTypeString,
		IConnectionPoint connectionPoint) {
		routingHint = hint;
		setConnectionPoint(connectionPoint);
		if (msgTypeString != null) {
			msgTypes = new HashSet();
			// The string is split on whitespace, so "D F G" gives three accepted types.
			StringTokenizer st = new StringTokenizer(msgTypeString);
			while (st.hasMoreTokens()) {
				msgTypes.add(st.nextToken());
			}
		}
	}
    
    public FIXMessageSelector(
		boolean isAdminFIXMessage,
		String msgTypeString,
		IConnectionPoint connectionPoint) {
		this(new FIXRoutingHint(isAdminFIXMessage), msgTypeString, connectionPoint);
	}
	
	public FIXMessageSelector(boolean isAdminFIXMessage, IConnectionPoint connectionPoint) {
		this(isAdminFIXMessage, null, connectionPoint);
	}
    
    public FIXMessageSelector(String msgTypeString, IConnectionPoint connectionPoint) {
		// A null hint means messages are not filtered by routing hint.
		this(null, msgTypeString, connectionPoint);
	}
	
	public FIXMessageSelector(IConnectionPoint connectionPoint) {
		// The cast picks the List constructor, since a bare null would be ambiguous between the
		// List and String overloads.
		this(null, (List) null, connectionPoint);
	}
  
    /**
	 * @return IConnectionPoint
	 */
	public IConnectionPoint getConnectionPoint() {
		return connectionPoint;
	}
	
	/**
	 * @return FIXRoutingHint
	 */
	public FIXRoutingHint getFIXRoutingHint() {
		return routingHint;
	}

	/**
	 * @return Collection
	 */
	public Collection getMsgTypes() {
		return msgTypes;
	}
	/**
	 * @return IParty
	 */
	private IParty getOurParty() {
		if (ourParty == null && connectionPoint != null)
			ourParty = connectionPoint.getOurParty();
		return ourParty;
	}

	/**
	 * @return IParty
	 */
	private IParty getExternalParty() {
		if (externalParty == null && connectionPoint != null)
			externalParty = connectionPoint.getExternalParty();
		return externalParty;
	}

	/**
	 * @return boolean
	 * @see #setEnablePartyRouting(boolean)
	 */
	public boolean isEnablePartyRouting() {
		return enablePartyRouting;
	}

	/**
	 * @return List
	 */
	public List getSecondarySelectorList() {
		return secondarySelectorList;
	}
	
	/**
	 * @return boolean
	 * @param o the object offered to each secondary selector
	 */	
	private boolean isSecondarySelectorsSelected(Object o) {
		// Every secondary selector must select. One that throws is logged and treated as
		// selecting, and a null list selects everything.
		if (secondarySelectorList != null) {
			Iterator i = secondarySelectorList.iterator();
			while (i.hasNext()) {
				ISelector selector = (ISelector) i.next();
				try {
					if (!selector.isSelected(o)) {
						if (logger.isDebugEnabled())
							logger.debug(
							 	"isSecondarySelectorsSelected: Selector "
								+ selector
								+ " did not select "
								+ o);

						return false;
					}
				} catch (Exception e) {
					logger.error(
						"isSecondarySelectorsSelected: Selector "
							+ selector
							+ " failed processing object "
							+ o,
						e);
				}
			}
		}
		return true;
	}

	/**
	 * @return boolean
	 * @param object the object to test
	 * The object must satisfy all selector criteria to return true.
	 */
	public boolean isSelected(Object object) {
		boolean selected = false;

		// Anything other than a MessageEvent is never selected.
		if (object instanceof MessageEvent) {
			MessageEvent e = (MessageEvent) object;
			IMessage msg = e.getMessage();

			if (routingHint == null)
				selected = true;
			else
				selected = ((FIXRoutingHint) msg.getRoutingHint()).equals(routingHint);
				
			// An IMessage that is not a Message passes on routing hint alone, skipping the party
			// and message type checks.
			if (selected && msg instanceof Message) {
				Message m = (Message) msg;

				// If party routing is enabled then we must further scrutinise
				// the Message's target and sender parties 
				if (enablePartyRouting) {
					IParty sender = m.getSenderParty();
					IParty target = m.getTargetParty();
					// Under party routing, a message missing either party is rejected. Otherwise
					// the message's target and sender must equal the connection's external and own
					// parties.
					if (sender == null || target == null) {
						selected = false;
					}
					else {
						// Try for strict equality first, because that is fastest.
						selected = new ConnectionPoint(target, sender).equals(connectionPoint);
						
						// If that fails to match then, if partial matching
						// has been requested, obtain our connection points
						// and determine if our connection point is a descendent
						// of the FIXMessageSelector's connection point.  If so, the
						// message is ours.
						if ( (! selected) && partialConnectionPointMatching) {
							// Partial match: both message parties must descend from the
							// connection's corresponding parties, using the cached getters.
							selected = ( target.isDescendent(getExternalParty()) &&
								sender.isDescendent(getOurParty()) );
						}
					}
				}

				if (selected) {
					if (msgTypes != null) {
						// The type comes from FIX tag 35. A read failure counts as absent and
						// rejects the message.
						String msgType = null;
						try {
							// FIX tag 35, MsgType
							msgType = m.getStringFieldValue(35);
						} catch (Exception e1) {
						}
						if (msgType == null) {
							selected = false;
						}
						else {
							selected = msgTypes.contains(msgType);
						}
					}
				}
			}
		}

		// Short-circuits: secondary selectors are consulted only when the primary criteria have
		// selected the object.
		return selected && isSecondarySelectorsSelected(object);
	}

	/**
	 * Sets the connection point used for party routing.
	 */
	private void setConnectionPoint(IConnectionPoint connectionPoint1) {
		// Called only from the constructors, which is what keeps the cached parties valid.
		connectionPoint = connectionPoint1;
	}

	/**
	 * When party routing is not enabled then this selector does not consider
	 * the party details of messages.  When it is enabled then the parties of the messages
	 * are considered.  That is, the target party must match the connection's external party
	 * and the sender party must match the connection's own party. 
	 * By default this is disabled.
	 * @param enablePartyRouting boolean
	 */
	public void setEnablePartyRouting(boolean enablePartyRouting) {
		this.enablePartyRouting = enablePartyRouting;
	}

	/** 
	 * Allows the party matching logic to consider a more specific or general connection point
	 * for a match.
	 *
	 * Party hierarchies can affect how connection points are matched.  That is, a FIXMessageSelector may
	 * be configured with an IConnectionPoint:
	 *		/Us:US/Them:GROUP/T:BROKER
	 * But a third party's connection point may be:
	 *		/Us:ALPHA/Them:GROUP/BC:BROKER
	 * This would normally result in a non-match, because strict checking only checks the
	 * top level party.  If this parameter is enabled then a match will occur (because the
	 * 3rd party's party is a direct descendent of the FIXMessageSelector's party.  But the
	 * following would fail to match:
	 *		/Us:ALPHA/Them:GROUP2/BC:BROKER
	 * Because GROUP is not a direct parent or child of GROUP2.
	 * @param	partialConnectionPointMatching	Enables (true) or disables (false) party/connection point
	 *											hierarchical matching.
	 */
	public void setPartialConnectionPointMatching(boolean partialConnectionPointMatching) {
		this.partialConnectionPointMatching = partialConnectionPointMatching;
	}

	/**
	 * @param list
	 */
	public void setSecondarySelectorList(List list) {
		secondarySelectorList = list;
	}
}
