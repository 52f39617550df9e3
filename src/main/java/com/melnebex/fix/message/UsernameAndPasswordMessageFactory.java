package com.melnebex.fix.message;

import java.util.Properties;

/**
 * Extends MessageFactory and accepts Username and Password parameters
 * that can be used to customize messages created by this factory.  In 
 * particular, Login messages with this factory will automatically add
 * the Username and Password fields.
 * 
 */
public class UsernameAndPasswordMessageFactory extends MessageFactory
{
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_PASSWORD = "password";

	private String username;
	private String password;

	/**
	 * Create a factory with the specified username and password.
	 */
	public UsernameAndPasswordMessageFactory(String username, String password)
	{
		// This constructor accepts any values, null included. Only the Properties constructor
		// checks for missing ones.
		setUsername(username);
		setPassword(password);
	}

	/**
	 * This constructor grabs the Username and Password parameters out of the
	 * Properties.  A missing parameter will result in an Exception being 
	 * thrown.
	 */
	public UsernameAndPasswordMessageFactory(Properties props) throws Exception
	{
		String string = null;

		// Username is checked first, so when both are missing the exception names username.
		string = props.getProperty(ATTRIBUTE_USERNAME);
		if (string == null)
		{
			throw new Exception("Missing attribute: " + ATTRIBUTE_USERNAME);
		}
		setUsername(string);

		string = props.getProperty(ATTRIBUTE_PASSWORD);
		if (string == null)
		{
			throw new Exception("Missing attribute: " + ATTRIBUTE_PASSWORD);
		}
		setPassword(string);
	}

	/**
	 * Creates a new message with a call to super.createMessage() and
	 * then adds a Username and Password if the new message is a Login (A).
	 */
	public Message createMessage(String msgType)
	{
		Message msg = super.createMessage(msgType);

		// Only the exact type A gets the fields, and the constant-first equals also copes with a
		// null msgType. The values are read here, so later setter calls change subsequent Login
		// messages.
		if ("A".equals(msgType))
		{
			msg.setField("553", username);
			msg.setField("554", password);
		}
		return msg;
	}

	/**
	 * Set the username.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Set the password.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

}
