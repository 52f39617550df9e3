package com.melnebex.fix.security.auth.login;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.message.Message;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Handles the five callback types that are required to process a FIX
 * login:
 * <ul>
 * <li>{@link javax.security.auth.callback.NameCallback NameCallback}
 * - IN queried string represents the user ID to be logged in.
 * <li>{@link javax.security.auth.callback.PasswordCallback PasswordCallback} -
 * IN queried string - the password to be validated.
 * <li>{@link javax.security.auth.callback.TextOutputCallback TextOutputCallback}
 * - OUT queried string represents an error message to be returned to the caller.
 * <li>{@link TagValueCallback} - IN/OUT queried string representing a value in the
 * originating {@link com.melnebex.fix.message.LogonMessage LogonMessage}
 * under processing. The associated {@link TagValueCallback} class provides
 * access both to obtain the queried tag, and to communicate it's value.
 * <li>{@link ConnectionPointCallback} - OUT queried connection. Identifies the
 * ConnectionPoint for which the login attempt is in progress
 * </ul>
 */
public class FixLoginCallbackHandler implements CallbackHandler {
	/**
	 * Holds the message of the last TextOutputCallback handled. getOutputMessage reads it once and
	 * then clears it.
	 */
	private String outputMessage;
	private Message credentialMessage;
	private IConnectionPoint connectionPoint;
	
	
	/**
	 * Constructs a new callback handler. No explicit error handling capabilities are
	 * provided.
	 *
	 * @param	connectionPointRef The connection point this login attempt is for.
	 * @param	credentialMessageRef  Contains the credentials to be validated
	 */
	public FixLoginCallbackHandler(IConnectionPoint connectionPointRef, Message credentialMessageRef) {
		connectionPoint = connectionPointRef;
		credentialMessage = credentialMessageRef;
	}
	
	/**
	 * Obtains the credential message this handler handles.
	 */
	public Message getCredentialMessage() {
		return credentialMessage;
	}
	
	/**
	 * Allows the credential message to be set.
	 *
	 * @param	credentialMessageRef  Replaces any existing credential message
	 *						this handler handles.
	 */
	public void setCredentialMessage(Message credentialMessageRef) {
		credentialMessage = credentialMessageRef;
	}
	
	/**
	 * Callbacks are processed in array order. The first unsupported type throws, and callbacks
	 * earlier in the array stay filled. credentialMessage must be non-null for name, password and
	 * tag callbacks.
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			Callback callback = callbacks[i];
			
			// The user ID (FIX tag 553, Username).
			if (callback instanceof NameCallback) {
				NameCallback nc = (NameCallback) callback;
				// Null when tag 553 is absent from the credential message.
				String userID = credentialMessage.getValue(553);
				nc.setName(userID);
			// The password for userID (FIX tag 554, Password)
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback pc = (PasswordCallback) callback;
				String password = credentialMessage.getValue(554);
				// When tag 554 is absent, the PasswordCallback is left untouched, so getPassword
				// on it returns null.
				if (password != null) {
					// PasswordCallback takes a char array, so the string is copied character by
					// character.
					char[] chars = new char[password.length()];
					password.getChars(0, password.length(), chars, 0);
					pc.setPassword(chars);
				}
			}
			// Result reason text
			else if (callback instanceof TextOutputCallback) {
				TextOutputCallback toc = (TextOutputCallback) callback;
				// If the same array holds several TextOutputCallbacks, the last one wins.
				outputMessage = toc.getMessage();
			}
			// All other tags
			else if (callback instanceof TagValueCallback) {
				TagValueCallback cb = (TagValueCallback) callback;
				// Set to null when the requested tag is absent from the credential message.
				cb.setValue(credentialMessage.getValue(cb.getTag()));
			}
			else if (callback instanceof ConnectionPointCallback) {
				((ConnectionPointCallback) callback).setConnectionPoint(connectionPoint);
			}
			// Anything else isn't supported
			else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
	
	/**
	 * Assigned property may be a single error location text or a message to display
	 * to the user. The message is cleared once read. This method is not thread-safe.
	 * Errors in threaded environments may result.
	 * @return String
	 */
	public String getOutputMessage() {
		// Read-and-clear: a second call returns null until another TextOutputCallback is handled.
		String temp = outputMessage;
		outputMessage = null;
		return temp;
	}
}
