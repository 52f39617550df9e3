/*
 * Tests FixLoginCallbackHandler against a logon message that carries the user ID in tag 553, the
 * password in tag 554 and a value in custom tag 10000. A single handle call over all five
 * supported callback types must fill each callback from the message or the connection point. An
 * unsupported callback type must raise UnsupportedCallbackException.
 */
package com.melnebex.fix.security.auth.login;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.fix.message.LogonMessage;
import com.melnebex.fix.message.Message;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import junit.framework.TestCase;

public class FixLoginCallbackHandlerTestCase extends TestCase  {
	private FixLoginCallbackHandler handler;
	private IConnectionPoint connPt;
	private Message logonMessage;
	private String username;
	private String password;
	private int tag;
	private String value;
	private String errorMsg;
	
	protected void setUp() throws Exception {
		connPt = new ConnectionPoint(new Party("them"), new Party("us"));
		logonMessage = new LogonMessage();
		username = "harry";
		logonMessage.setValue(553, username);
		password = "password";
		logonMessage.setValue(554, password);
		// A tag outside 553 and 554 checks the generic TagValueCallback lookup rather than the
		// name or password paths.
		tag = 10000;
		value = "SomeValue";
		logonMessage.setValue(tag, value);
		
		errorMsg = "error message";
		
		handler = new FixLoginCallbackHandler(connPt, logonMessage);
		
		
	}
	
	public void testAllCallbacks() throws Exception
	{
		NameCallback nc = new NameCallback("Name");
		PasswordCallback pc = new PasswordCallback("Password", false /* don't echo */);
		TextOutputCallback toc = new TextOutputCallback(TextOutputCallback.ERROR, errorMsg);
		TagValueCallback tc = new TagValueCallback(tag);
		ConnectionPointCallback cpc = new ConnectionPointCallback();
		
		// All five types go in one array, so the test checks that handle processes every element
		// in a single pass.
		Callback cbs[] = {nc, pc, toc, tc, cpc};
		handler.handle(cbs);
		
		assertEquals(username, nc.getName());
		assertEquals(password, new String(pc.getPassword()));
		// The first read returns the TextOutputCallback text; the second returns null because
		// getOutputMessage clears the message once it is read.
		assertEquals(errorMsg, handler.getOutputMessage());
		assertNull(handler.getOutputMessage());
		assertEquals(tag, tc.getTag());
		assertEquals(value, tc.getValue());
		assertEquals(connPt, cpc.getConnectionPoint());
		
		// Test an unsupported callback type
		TextInputCallback ic = new TextInputCallback("Prompt");
		// TextInputCallback matches none of the handler's instanceof branches, so it reaches the
		// final else and throws.
		Callback cba[] = {ic};
		
		boolean exceptionThrown = false;
		try {
			handler.handle(cba);
		} 
		catch (UnsupportedCallbackException e) {
			exceptionThrown = true;
		}
		assertTrue(exceptionThrown);
	}
	
	
}
