/*
 * Declares the smart-factory operations that build reply and follow-on FIX messages from the
 * tag/value pairs of earlier messages, on top of the blank-message and field creation methods
 * inherited from IMessageFactory. Almost every method takes one or more ITagStringPairs views of
 * the request, quote, fill or list being answered, plus identifiers or quantities the caller
 * supplies, and returns a new Message. Overloads differ only in how many values the caller passes
 * explicitly. createOrderRejectsFromListStatus is the only method declared to throw the checked
 * MessageException, so callers of every other method need no such handler.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.util.FIXVersion;
import com.melnebex.util.collection.ITagStringPairs;

/**
 * This interface provides for two main services. First, it is a common interface for the
 * smart factory. Second it can be passed objects that posses the fields necessary for this
 * factory to take their input fields and generate new messages based upon some logic.
 */
public interface ISmartMessageFactory extends IMessageFactory {
	
	/**
	 * This form has no execId parameter, so any ExecID on the acknowledgement must come from the
	 * implementation; the next overload lets the caller pass one.
	 */
	Message createAmendAck(ITagStringPairs newOrderRequest, ITagStringPairs amendRequest,String orderID);

	Message createAmendAck(ITagStringPairs newOrderRequest, ITagStringPairs amendRequest,String orderID,String execId);

	Message createBusinessReject(ITagStringPairs msg, String reason, String text);

	/**
	 * refSeqNum is passed separately from msg, so the referenced sequence number need not be read
	 * from the rejected message's own fields.
	 */
	Message createBusinessReject(ITagStringPairs msg, String reason, String text, int refSeqNum);

	Message createCancelAck(ITagStringPairs newOrderRequest, ITagStringPairs cancelRequest,	String orderID);

	/**
	 * Beyond the shorter form, this takes execId, execType and ordStatus as plain strings, so the
	 * caller chooses the execution values on the acknowledgement.
	 */
	Message createCancelAck(ITagStringPairs newOrderRequest, ITagStringPairs cancelRequest,	String orderID,String execId,
							String execType, String ordStatus);

	Message createOrderReject ( ITagStringPairs newOrderRequest,	String text,  String OrderID, String ExecId);
	
	Message createPendingOrderAck ( ITagStringPairs newOrderRequest, String OrderID, String ExecId);
	
	Message createFill(final ITagStringPairs orderRequest, final double lastShares, final double lastPx, 
					   final String execID, final double cumQty, final double avgPx);
	
	/**
	 * Unlike the six-argument form, no cumQty or avgPx is passed, so any cumulative quantity and
	 * average price must be worked out by the implementation.
	 */
	Message createFill(final ITagStringPairs orderRequest, final double lastShares, final double lastPx, String execID);

	Message createPendingAmendAck(ITagStringPairs newOrderRequest, ITagStringPairs amendRequest,	String orderID);

	Message createCancelReject(ITagStringPairs newOrderRequest, ITagStringPairs cancelRequest,	String orderID,String reason);

	Message createOrderAck(ITagStringPairs newOrderRequest, String orderID, String execID);
	
	Message createFillCancel(final ITagStringPairs newOrderRequest, final ITagStringPairs fill, final String orderID);

	/**
	 * This overload takes cumQty and leavesQty as doubles, so the caller supplies the quantities
	 * that stand after the cancelled fill.
	 */
	Message createFillCancel(final ITagStringPairs newOrderRequest, final ITagStringPairs fill, final String orderID, final double cumQty, final double leavesQty);

	Message createFillCorrect(final ITagStringPairs newOrderRequest, final ITagStringPairs fill, final double lastShares,  final double lastPx, final String newExecID, final double cumQty, final double avgPx);

	Message createDontKnowTrade(final ITagStringPairs fill, final String orderID, final String ExecID);

	Message createOrder(ITagStringPairs order,String tag);

	Message createOrderCancel(ITagStringPairs order,String tag);

	Message createOrderReplace(ITagStringPairs order,String tag);

	Message createQuoteCancel(ITagStringPairs quote,String tag, int type);
	
	Message createQuoteAcknowledgement(ITagStringPairs quote, String statusCode, String tag);
	
	Message createQuote(ITagStringPairs quote, String tag);

	Message createQuoteRequestReject(ITagStringPairs reject, String reason, String tag);

	Message createIOICancel(ITagStringPairs ioi, String tag);
	
	Message createIOIReplace(ITagStringPairs ioi, String tag);
	
	Message createSecurityDefinition(ITagStringPairs ioi, String secReqID, String secTextResp);
	
	/**
	 * security_list holds one ITagStringPairs per security, so a single definition reply can
	 * describe several securities.
	 */
	Message createSecurityDefinition(ITagStringPairs securityRequest, String secText, String secResponseID,
										ITagStringPairs[] security_list, String possResend);
	
	Message createSecurityStatus(ITagStringPairs ioi);
	
	Message createReject(final ITagStringPairs original, final int reason, final String text, final String rejectType);
	
	/**
	 * tag is an int here, while most other methods take tags as strings.
	 */
	Message createRejectMissingField(final ITagStringPairs original, final int tag);
	
	Message createAdvertisementCancel(ITagStringPairs ad, String tag);
	
	Message createAdvertisementReplace(ITagStringPairs ad, String tag);

        Message createMarketDataRequestReject(ITagStringPairs mdRequest, String reason, String tag);

	Message createOrderStatus(final ITagStringPairs execOrder, final ITagStringPairs order);

	Message createOrderStatus(final ITagStringPairs execOrder, final ITagStringPairs order, final String orderID);

	Message createOrderStatusReject(final ITagStringPairs order, final String orderID);

    FIXVersion getFIXProtocolVersion();
    
    /**
     * This method returns nothing, so any header IDs it copies can only show up in dest; inbound
     * tells it which direction the message travels.
     */
    void copySenderTargetIDs(ITagStringPairs orig, ITagStringPairs dest, boolean inbound);

    Message removeHeaderFields(ITagStringPairs message);
    
    Message createOrderListElement(int listSeqNo, ITagStringPairs fields);
    
    Message createOrderDone(final ITagStringPairs newOrderRequest, final String OrderID);
    
    Message createUserResponse(ITagStringPairs msg, String username, String text);
    
    Message createTradingSessionStatus(ITagStringPairs tradingSessionRequest, int statusCode);
    
    /**
     * One list status can yield several order rejects, hence the array result.
     */
    Message[] createOrderRejectsFromListStatus(Message listStatus) throws MessageException;
    
}
