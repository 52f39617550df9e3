/*
 * Per-message-type flags that say whether a message is exposed and whether it is processed
 * internally. Both flags start as true.
 */
package com.melnebex.fix.configuration;

import java.io.Serializable;

public class MessageProcessingInfo implements Serializable {

	private String messType;
	private boolean exposed = true;
	private boolean internalProcessingEnabled = true;

	public MessageProcessingInfo(String messType) {
		super();
		this.messType = messType;
	}

	public String getMessType() {
		return messType;
	}
	public boolean isExposed() {
		return exposed;
	}
	public boolean isInternalProcessingEnabled() {
		return internalProcessingEnabled;
	}
	public void setExposed(boolean exposed) {
		this.exposed = exposed;
		// A message that is not exposed must still be processed internally, so hiding it forces
		// that flag back on. Exposing a message leaves the flag as it is.
		if (! exposed) {
			setInternalProcessingEnabled(true);
		}
	}
	public void setInternalProcessingEnabled(boolean internal) {
		this.internalProcessingEnabled = internal;
	}
}
