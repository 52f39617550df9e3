package com.melnebex.fix.security.auth.login;

import javax.security.auth.callback.Callback;

/**
 * A JAAS Callback that asks for the value of a tag in the logon message
 * under processing. The queried tag is given to the constructor and read with
 * {@link #getTag getTag}; the handler communicates the value via
 * {@link #setValue setValue}.
 */
public class TagValueCallback implements Callback {
	private int tag;

	/**
	 * Null until a handler sets it; FixLoginCallbackHandler sets null when
	 * the tag is absent from the logon message.
	 */
	private String value;

	/**
	 * @param tag the tag whose value is queried
	 */
	public TagValueCallback(int tag) {
		this.tag = tag;
	}

	/**
	 * Obtains the queried tag.
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * Obtains the value of the tag.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Assigns the value of the tag.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
