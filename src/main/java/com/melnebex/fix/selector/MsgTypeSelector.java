/*
 * Filters message events by FIX message type. refreshComponent, which openComponent runs before
 * the base open, reads a whitespace-separated type list from configuration into a set and chooses
 * include or exclude mode. isSelected then accepts a message only if its type is in the set
 * (include) or missing from it (exclude).
 */
package com.melnebex.fix.selector;

import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The configuration item must have one of the following attributes:
 * <PRE>
 * excludeMsgTypes : whitespace delimited values for which messages will be rejected.
 * includeMsgTypes : whitespace delimited values for which messages will be accepted.
 * </PRE>
 */
public class MsgTypeSelector extends SelectorBase {

    public static final String EXCLUDE_TYPES_KEY = "excludeMsgTypes";
    public static final String INCLUDE_TYPES_KEY = "includeMsgTypes";
    
	/**
	 * True means msgTypes lists accepted types; false means it lists rejected types.
	 */
	private boolean include = false;

	private Set msgTypes = new HashSet();

	public boolean isSelected(Object o) {
		boolean selected = false;

		if (o instanceof MessageEvent) {
			MessageEvent e = (MessageEvent) o;
			IMessage msg = e.getMessage();

			if (msg instanceof Message) {
				String msgType = ((Message) msg).getMsgType();

				// Objects that are not message events, payloads that are not Message, and messages
				// without a type are never selected, even in exclude mode.
				if (msgType != null) {

					if (include == true) {
						selected = msgTypes.contains(msgType);
					} else {
						selected = !msgTypes.contains(msgType);
					}
				}
			}
		} 

		return selected;
	}
	
    public boolean openComponent() throws Exception {
        refreshComponent();
        return super.openComponent();
    }

    public void refreshComponent() throws Exception {
		// excludeMsgTypes is read first, so when both attributes are present includeMsgTypes is
		// ignored.
		String attr = (String) getAttribute(EXCLUDE_TYPES_KEY);
		if (attr == null) {
			attr = (String) getAttribute(INCLUDE_TYPES_KEY);
			if (attr == null) {
				throw new Exception(
					"MsgTypeSelector.refreshComponent: Missing "
						+ INCLUDE_TYPES_KEY + " or " + EXCLUDE_TYPES_KEY + " attribute");
			} else {
				include = true;
			}
		}
		else {
			include = false;
		}
		// Prep the values
		msgTypes.clear();
		// For example, "D F" gives {D, F}. An empty value gives an empty set, so include mode
		// selects nothing and exclude mode selects every typed message.
		StringTokenizer st = new StringTokenizer(attr);
		while (st.hasMoreTokens()) {
			String type = st.nextToken();
			msgTypes.add(type);

		}

    }
	
	public String toString() {
		return (include ? "include" : "exclude") + " " + msgTypes;
	}
}
