package com.melnebex.fix.event;

import com.melnebex.fix.IParty;
import com.melnebex.util.notification.CSEventObject;

/**
 * simple event object associated with a new Party
 */
public class NewPartyEvent extends CSEventObject {
	private IParty party;
	
	private static final long serialVersionUID = -2309679312537865478L;

	/**
	 * Ctor
	 * @param source originator of the event
	 * @param party new party tied to this event
	 */
	public NewPartyEvent(Object source, IParty party) {
		// Every instance carries type 18. The party is stored as given, so getParty() may return
		// null.
		super(source, 18);
		this.party = party;
	}
	
	/**
	 * @return new party associated with this event
	 */
	public IParty getParty() {
		return party;
	}
}
