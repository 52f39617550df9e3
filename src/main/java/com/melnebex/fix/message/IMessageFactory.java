package com.melnebex.fix.message;

import com.melnebex.util.data.NameValue;

/**
 * This interface provides two main services. First, it is a common interface for the factory. Second it can be passed
 * objects that can create fields from any custom input the objects would be composed of
 */
public interface IMessageFactory {
	
	/**
 	*	Creates a new Message from parameters and auto-populates any header fields based on attributes.
 	*
 	*	@param	msg	A view of this message as a set of string tag/value pairs that
 	*			the factory may interpret as it sees fit.
	*	@return	A new message already populated with the agreed upon header tags
 	*/
	Message createMessage(NameValue[] msg);
	
	/**
	 * Constructs a "blank" Message based on the given message type
	 * @param msgType the message type to create the message upon
	 * @return a Message of the given type
	 */
	Message createMessage(String msgType);


	/**
	 * This method should always return a MessageFields instance. It is componented based
	 * to allow factories to provide different implementations of MessageFields that allow
	 * for customization of sorting, etc to suit the needs of the client
	 */
	MessageFields createMessageFields();

	/**
	 * This method should always return a Field instance. This factory method exists because it
	 * may be desirable to ensure ALL Field(s) instantiated by the system are in fact a different
	 * Field (to allow polymorpism)
	 */
	Field createField(String tag, String value);

}
