package com.melnebex.fix.message;

import java.util.Hashtable;
import java.util.List;

/**
 * This interface was designed in order to be able to transform message to objects 
 * or objects to message when not using databinding from Java to FIX or XML as intermediate
 * step. This would allow direct transformation in those scenarios where performance 
 * is an issue.
 *
 */
public interface ITransformer {
	
	/**
	 * Every method below declares only unchecked exceptions, so callers need not catch them. The
	 * list methods let one object map to several messages, and several messages map to several
	 * objects.
	 */
	public static final String TRANSFORMER_CLASS = "transformer";
	
	//object initialization 
	public void setAttributes(Hashtable attributes) throws Exception ;
	
	//---------------------------obj2msg-------------------
	
	/**
	 * fix Messages from received Object (it is possible to receive mulitple msgs for 
	 * a single object) 
	 */
	public List toMessageList(Object obj) 
			throws UnsupportedOperationException;

	/**
	 * fix Message from an Object
	 */
	public Message toMessage(Object obj) 
			throws IllegalArgumentException, UnsupportedOperationException;

	//---------------------------msg2obj-------------------
	
	/**
	 * single Object from an array of messages
	 */
	public Object toObject(Message[] msgs) 
			throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * objects from an array of messages
	 */
	public List toObjectList(Message[] msgs) 
			throws UnsupportedOperationException ;

	/**
	 * single object from a single message
	 */
	public Object toObject(Message msg) 
			throws IllegalArgumentException, UnsupportedOperationException;
	
}
