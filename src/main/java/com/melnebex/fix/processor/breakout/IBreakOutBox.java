package com.melnebex.fix.processor.breakout;

import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.service.IService;

import java.util.List;
import java.util.Map;

public interface IBreakOutBox extends IComponent, IService
{

	/**
	 * Single-reason form; the id is supplied by the caller.
	 */
	public void breakOut( IFIXMessageProcessor messageProcessor, Message data, String reason, int id ) throws Exception;

	/**
	 * for two use cases
	 * 
	 * <pre>
	 *   1 - single reason
	 *       store.breakOut(processor, message, reason, [id]); 
	 * 
	 *   2 - multiple reasons
	 *       store.breakOut(processor, message, reasons); 
	 * </pre>
	 * 
	 * @param messageProcessor
	 * @param data
	 * @param reasons
	 */
	public void breakOut( IFIXMessageProcessor messageProcessor, Message data, List reasons ) throws Exception;

	public void breakOut( IFIXMessageProcessor messageProcessor, Message data, List outgoing, Map outgoingChanges ) throws Exception;

	public boolean breakOutIfRelated( IFIXMessageProcessor messageProcessor, Message data ) throws Exception;

	public boolean breakOutIfRelated( IFIXMessageProcessor messageProcessor, Message data, Map outgoingChanges ) throws Exception;

	/**
	 * The reject variants below keep the message out of the message processor; this one is the
	 * accepting counterpart.
	 */
	public void breakIn( BrokenOutMessageData data, boolean allowSend, String user, String reason ) throws Exception;

	/**
	 * Does a reject, no sending message, no re-entry to the message processor
	 */
	public void breakInReject( BrokenOutMessageData data, Message message, String user, String reason ) throws Exception;

	/**
	 * Does a reject, if request then a message is sent, regardless the message
	 * cannot be reentered into the message processor.
	 */
	public void breakInReject( BrokenOutMessageData data, boolean doSend, Message message, String user, String reason ) throws Exception;

	/**
	 * Holds the messages currently broken out.
	 */
	public List getMessages();

	/**
	 * this registers the message processor for use with message cancellation
	 * 
	 * @param processor
	 */
	public void registerMessageProcessor( IFIXMessageProcessor processor );

	/**
	 * Counterpart of registerMessageProcessor.
	 */
	public void unregisterProcessor( IFIXMessageProcessor processor );

	public List getMessageProcessors();

}
