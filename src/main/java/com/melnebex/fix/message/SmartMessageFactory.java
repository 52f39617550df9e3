package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.util.FIXVersion;
import com.melnebex.util.collection.ITagStringPairs;
import com.melnebex.util.collection.SmallIntSet;
import com.melnebex.util.collectiontyped.TagStringPairs;
import com.melnebex.util.data.ITagStringPair;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class <code>SmartMessageFactory</code> "auto-magically" fills in some fields in messages based
 * on fields in supplied reference messages that are commonly used in many different message types.
 * Also, if possible, this code picks the correct values for the <code>ExecType[150]</code> and
 * <code>OrdStatus[39]</code> fields, depending on the protocol version.
 */
@SuppressWarnings("unchecked") // no point in messing with the raw types
public class SmartMessageFactory
    extends MessageFactory
    implements ISmartMessageFactory {

    /**
     * Fields copied from an order into execution reports.
     */
    private static SmallIntSet executionReportCommonTagSet =
        new SmallIntSet(new int[]
            {
                1, 6, 109, 14,
                76, 37, 38, 40,
                44, 54, 99, 58,
                55
            });

    private Map msgIDMap;

    /**
     * A higher number means the status wins in computeOrdStatus and computeTradeCancelOrdStatus.
     * Statuses of equal rank ("A", "8", "0" at 2; "C", "4" at 5) never beat each other. Any status
     * not listed ranks 0.
     */
    private static Map ordStatusPrecedenceMap = new HashMap();

    static {
        ordStatusPrecedenceMap.put("D", Integer.valueOf(1));
        ordStatusPrecedenceMap.put("A", Integer.valueOf(2));
        ordStatusPrecedenceMap.put("8", Integer.valueOf(2));
        ordStatusPrecedenceMap.put("0", Integer.valueOf(2));
        ordStatusPrecedenceMap.put("5", Integer.valueOf(3));
        ordStatusPrecedenceMap.put("1", Integer.valueOf(4));
        ordStatusPrecedenceMap.put("C", Integer.valueOf(5));
        ordStatusPrecedenceMap.put("4", Integer.valueOf(5));
        ordStatusPrecedenceMap.put("9", Integer.valueOf(6));
        ordStatusPrecedenceMap.put("7", Integer.valueOf(7));
        ordStatusPrecedenceMap.put("2", Integer.valueOf(8));
        ordStatusPrecedenceMap.put("B", Integer.valueOf(9));
        ordStatusPrecedenceMap.put("3", Integer.valueOf(10));
        ordStatusPrecedenceMap.put("E", Integer.valueOf(11));
        ordStatusPrecedenceMap.put("6", Integer.valueOf(12));
    }

    /**
     * Tolerance used when comparing quantities.
     */
    private static final double EPSILON = 0.000001D;

    /**
     * HandlInst, Side, OrdType and Symbol are carried into a Cancel/Replace Request.
     */
    private static final SmallIntSet ORDER_REPLACE_TAG_SET =
        new SmallIntSet(new int[] { 21, 54, 40, 55 });

    /**
     * The FIX protocol version in use.
     */
    private FIXVersion fixVersion;

    /**
     * Creates the map of message types and the tags that hold the identifier of such a message.
     *
     * @return A map with the message types as the keys and the relevant id tags as the values.
     */
    private Map createMsgIDMap() {
        // The keys are MsgTypes and the values are the tags holding that message's own identifier,
        // used for BusinessRejectRefID.
        HashMap map = new HashMap();
        map.put("6", new Integer(23));
        map.put("7", new Integer(2));
        map.put("B", new Integer(148));
        map.put("C", new Integer(164));
        map.put("9", new Integer(11));
        map.put("P", new Integer(70));
        map.put("N", new Integer(66));
        map.put("Q", new Integer(17));
        if (isFIX44_OrLater()) {
            map.put("T", new Integer(777));
        } else {
            map.put("T", new Integer(162));
        }
        map.put("W", new Integer(262));
        map.put("X", new Integer(262));
        map.put("Y", new Integer(262));
        map.put("b", new Integer(117));
        map.put("d", new Integer(322));
        map.put("f", new Integer(324));
        map.put("h", new Integer(335));
        map.put("r", new Integer(37));
        map.put("w", new Integer(322));
        map.put("y", new Integer(322));
        map.put("AA", new Integer(322));
        map.put("AG", new Integer(131));
        map.put("AH", new Integer(644));
        map.put("AI", new Integer(117));
        map.put("p", new Integer(513));
        map.put("AE", new Integer(571));
        map.put("AU", new Integer(664));
        map.put("l", new Integer(390));
        map.put("m", new Integer(66));
        map.put("AQ", new Integer(568));
        map.put("AR", new Integer(571));
        map.put("AM", new Integer(721));
        map.put("AO", new Integer(721));
        map.put("AP", new Integer(721));
        map.put("AW", new Integer(833));
        map.put("AZ", new Integer(904));
        map.put("BG", new Integer(909));
        map.put("8", new Integer(17));
        map.put("AB", new Integer(11));
        map.put("AC", new Integer(11));
        map.put("AD", new Integer(568));
        map.put("AF", new Integer(584));
        map.put("AJ", new Integer(693));
        map.put("AK", new Integer(664));
        map.put("AL", new Integer(721));
        map.put("AN", new Integer(710));
        map.put("AS", new Integer(755));
        map.put("AT", new Integer(70));
        map.put("AU", new Integer(664));
        map.put("AV", new Integer(791));
        map.put("AX", new Integer(894));
        map.put("AY", new Integer(902));
        map.put("BB", new Integer(909));
        map.put("BH", new Integer(777));
        map.put("c", new Integer(320));
        map.put("D", new Integer(11));
        map.put("e", new Integer(324));
        map.put("E", new Integer(66));
        map.put("F", new Integer(11));
        map.put("g", new Integer(335));
        map.put("G", new Integer(11));
        map.put("H", new Integer(11));
        map.put("i", new Integer(117));
        map.put("J", new Integer(70));
        map.put("k", new Integer(391));
        map.put("K", new Integer("66"));
        map.put("L", new Integer(66));
        map.put("M", new Integer(66));
        map.put("N", new Integer(66));
        map.put("o", new Integer(513));
        map.put("q", new Integer(11));
        map.put("R", new Integer(131));
        map.put("s", new Integer(548));
        map.put("S", new Integer(117));
        map.put("t", new Integer(548));
        map.put("u", new Integer(548));
        map.put("v", new Integer(320));
        map.put("V", new Integer(262));
        map.put("x", new Integer(320));
        map.put("z", new Integer(320));
        map.put("Z", new Integer(131));
        map.put("a", new Integer("649"));
        return map;
    }

    /**
     * Create an instance of the message factory using the default (4.1) protocol version.
     */
    public SmartMessageFactory() {
        this((String) null);
    }

    /**
     * Create an instance of the message factory using the required protocol version.
     *
     * @param ver the protocol version.
     */
    public SmartMessageFactory(FIXVersion ver) {
        // fixVersion must be assigned before createMsgIDMap runs, because the Settlement
        // Instructions ("T") entry is chosen by isFIX44_OrLater, which reads fixVersion.
        fixVersion = ver;
        msgIDMap = createMsgIDMap();
    }

    /**
     * Create an instance of the message factory using the required protocol version.
     *
     * @param ver the protocol version; 4.1 if null.
     */
    public SmartMessageFactory(String ver) {
        this(new FIXVersion((ver != null) ? ver : "4.1"));
    }

    /**
     * Gets the FIX version that is in use. This is a legacy interface.
     *
     * @return Returns the version in use.
     */
    public String getFIXVersion() {
        return getFIXProtocolVersion().getVersion();
    }

    /**
     * Gets the FIX version that is in use.
     *
     * @return Returns the version in use.
     */
    public FIXVersion getFIXProtocolVersion() {
        return fixVersion;
    }

    /**
     * True if the protocol version is <code>FIX 4.1</code> or later.
     */
    protected boolean isFIX41_OrLater() {
        return getFIXProtocolVersion().compareTo(FIXVersion.FIX_4_1) >= 0;
    }

    /**
     * True if the protocol version is <code>FIX 4.2</code> or later.
     */
    protected boolean isFIX42_OrLater() {
        return getFIXProtocolVersion().compareTo(FIXVersion.FIX_4_2) >= 0;
    }

    /**
     * True if the protocol version is <code>FIX 4.3</code> or later.
     */
    protected boolean isFIX43_OrLater() {
        return getFIXProtocolVersion().compareTo(FIXVersion.FIX_4_3) >= 0;
    }

    /**
     * True if the protocol version is <code>FIX 4.4</code> or later.
     */
    protected boolean isFIX44_OrLater() {
        return getFIXProtocolVersion().compareTo(FIXVersion.FIX_4_4) >= 0;
    }

    /**
     * Compute correct value for Order Status.
     *
     * @param currentOrdStatus order status derived from the quantities
     * @param execType         requested order status
     * @return the correct OrdStatus value
     */
    private static String computeOrdStatus(String currentOrdStatus,
        String execType) {

        // Pending Replace ranks 11, so it would beat New, Partially Filled, Filled and Replaced on
        // precedence alone. This branch lets those later statuses take over instead.
        if ("E".equals(currentOrdStatus)
            && ("0".equals(execType) || "1".equals(execType)
                || "2".equals(execType) || "5".equals(execType))) {
            return execType; // on this case we will return the latest order status for this order
        } else if ("6".equals(currentOrdStatus) && ("4".equals(execType) || "5".equals(execType))) {
            return execType; // on this case we will return the latest order status for this order
        } else if (getOrdStatusPrecedence(currentOrdStatus) > getOrdStatusPrecedence(
                    execType)) {
            return currentOrdStatus;
        }
        return execType;
    }

    /**
     * Compute OrdStatus for Trade Cancel
     */
    private static String computeTradeCancelOrdStatus(String lastOrdStatus, String newOrdStatus)
    {
        String ordStatus = newOrdStatus;

        if (lastOrdStatus == null)
        {
            ordStatus = newOrdStatus;
        }
        else
        {
            // New, Partially Filled and Filled never override the new status
            if (lastOrdStatus.equals("0")
                    || lastOrdStatus.equals("1")
                    || lastOrdStatus.equals("2"))
            {
                ordStatus = newOrdStatus;
            }
            else if (getOrdStatusPrecedence(lastOrdStatus) > getOrdStatusPrecedence(newOrdStatus))
            {
                ordStatus = lastOrdStatus;
            }
        }
        return ordStatus;
    }

    /**
     * Compute OrdStatus from the CumQty and OrderQty of the given order.
     */
    private static String computeOrdStatusFromCumQty(ITagStringPairs order) {
        // A missing or unparsable CumQty counts as 0, so the result is New.
        double cumQty = 0.0D;
        String strValue = order.getValue(14);
        try {
            if (strValue != null) {
                cumQty = Double.parseDouble(strValue);
            }
        } catch (NumberFormatException nfe) {}

        // An unparsable OrderQty counts as 0, so any non-zero CumQty yields Filled.
        double orderQty = 0.0D;
        strValue = order.getValue(38);
        try {
            if (strValue != null) {
                orderQty = Double.parseDouble(strValue);
            }
        } catch (NumberFormatException e) {}

        return computeOrdStatusFromCumQty(cumQty, orderQty);
    }

    /**
     * Compute OrdStatus from the given quantities.
     *
     * @param cumQty is the cumQty of the order
     * @param orderQty is the order quantity of the order
     * @return New, Partially Filled or Filled
     */
    private static String computeOrdStatusFromCumQty(double cumQty, double orderQty) {
        // Examples: cumQty 0.0000005 gives "0"; 50 of 100 gives "1"; 99.9999995 of 100 gives "2",
        // because adding EPSILON reaches 100. Any non-zero cumQty with orderQty 0 gives "2".
        String ordStatus;
        if (Math.abs(cumQty) < EPSILON) {
            ordStatus = "0";
        } else if ((cumQty + EPSILON) < orderQty) {
            ordStatus = "1";
        } else {
            ordStatus = "2"; // may be filled if already overfilled
        }
        return ordStatus;
    }

    /**
     * Copy the common Execution Report fields from an Order.
     *
     * @param order is the original order
     * @param er    is the Execution Report message
     */
    private void copyERFieldsFromOrder(ITagStringPairs order, Message er) {
        TagStringPairs.copyByTagSet(executionReportCommonTagSet, order, er);

        // AllocID(211)? No: tags 211 and 151 are copied only from FIX 4.1 on. Tag 198 is copied
        // for every version.
        if (isFIX41_OrLater()) {
            TagStringPairs.copyByTag(211, order, er);
            TagStringPairs.copyByTag(151, order, er);
        }
        TagStringPairs.copyByTag(198, order, er);
    }

    /**
     * Copy the Execution Report fields from a Request, including ClOrdID and OrigClOrdID.
     *
     * @param order is the original order (or sometime spoofed)
     * @param r     is the Execution Report message
     */
    private void copyERFieldsFromRequest(ITagStringPairs order, Message r) {
        // A null order copies nothing at all. ClOrdID always comes on top of the common set, and
        // OrigClOrdID only from FIX 4.1 on.
        if (order != null) {
            copyERFieldsFromOrder(order, r);
            TagStringPairs.copyByTag(11, order, r);
            if (isFIX41_OrLater())
            {
                TagStringPairs.copyByTag(41, order, r);
            }
        }
    }

    /**
     * Copy the sender/target identification pairs, optionally swapped, to construct the reply message.
     *
     * @param msg     is the message that we are using a source to build the ack.
     * @param ack     is the ack message
     * @param swapTag To swap or not to swap tags.
     */
    public void copySenderTargetIDs(ITagStringPairs msg, ITagStringPairs ack, boolean swapTag) {
        copySwap(msg, ack, swapTag, 49, 56);
        copySwap(msg, ack, swapTag, 50, 57);
        copySwap(msg, ack, swapTag, 142, 143);
        copySwap(msg, ack, swapTag, 115, 128);
        copySwap(msg, ack, swapTag, 116, 129);
        copySwap(msg, ack, swapTag, 144, 145);
    }

    /**
     * With swapTag, the value of tag1 lands in tag2 and the reverse. Only non-null values are
     * written, so an absent source field leaves the ack's value as it was. msg and ack must be
     * different objects when swapping, or the second read sees the value just written.
     */
    private void copySwap(ITagStringPairs msg, ITagStringPairs ack, boolean swapTag, int tag1, int tag2) {
        String val = msg.getValue(tag1);
        if (val != null) {
            ack.setValue(swapTag ? tag2 : tag1, val);
        }
        val = msg.getValue(tag2);
        if (val != null) {
            ack.setValue(swapTag ? tag1 : tag2, val);
        }
    }

    /**
     * Create an amend or cancel acknowledgement Execution Report.
     *
     * @param request optional request
     * @param order   order
     * @param eType   exec type
     * @param ordStat ordStatus, required only for FIX 4.3 and later
     * @param text    ExecID
     */
    private Message createAmendOrCancelAck(ITagStringPairs request, ITagStringPairs order, String eType,
        String ordStat, String text) {
        return createAmendOrCancelAck(request, order, eType, ordStat, text, null, null, null);
    }

    /**
     * Create an amend or cancel acknowledgement Execution Report.
     *
     * @param request   optional request
     * @param order     order
     * @param eType     exec type
     * @param ordStat   ordStatus, required only for FIX 4.3 and later
     * @param text      ExecID
     * @param avgPx     average fill price, if any
     * @param cumQty    cumulative filled quantity, if any
     * @param leavesQty leaves quantity
     */
    private Message createAmendOrCancelAck(ITagStringPairs request, ITagStringPairs order, String eType,
        String ordStat, String text, String avgPx, String cumQty, String leavesQty) {
        Message er = createMessage("8");
        // ExecTransType exists only before FIX 4.3; "0" is New.
        if (!isFIX43_OrLater()) {
            er.setField(20, "0"); // ExecTransType
        }

        // ExecType exists only from FIX 4.1.
        if (isFIX41_OrLater()) {
            er.setField(150, eType);
        }

        er.setField(17, text);
        // With no request, the order supplies the ClOrdID and OrigClOrdID. Otherwise the order's
        // common fields are copied first, and the request's copy overwrites every tag the two
        // share.
        if (request == null) {
            copyERFieldsFromRequest(order, er);
        } else {
            copyERFieldsFromOrder(order, er);
            copyERFieldsFromRequest(request, er);
        }
        // An explicit cumQty argument overrides the order's CumQty, both for the status
        // computation and for tag 14 below.
        String cumQtyStr = (cumQty == null) ? order.getValue(14) : cumQty;
        double cumQtyNum = (cumQtyStr == null) ? 0.0D : Double.parseDouble(cumQtyStr);
        String strValue = order.getValue(38);
        double orderQty = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
        String requestQtyStr = (request == null) ? null : request.getValue(38);
        double requestQty = (requestQtyStr == null) ? 0.0D : Double.parseDouble(requestQtyStr);
        // This counts as an amend only when ExecType is Replaced ("5") and the request's OrderQty
        // differs from the order's by more than EPSILON. A missing request OrderQty never counts
        // as an amend.
        boolean isAmend = false;
        if ((requestQtyStr != null) && (Math.abs(requestQty - orderQty) > EPSILON)
            && "5".equals(eType)) {
            isAmend = true;
        }

        // LeavesQty is chosen in this order: the amended calculation, then the explicit leavesQty,
        // then any value already copied from the order or request, and last the full OrderQty.
        if (isFIX41_OrLater()) {
            if (isAmend) {
                // set Leaves Qty based on current orig CumQty, requested OrderQty
                er.setField(151, Math.max(requestQty - cumQtyNum, 0.0D));
            } else if (leavesQty != null) {
                er.setField(151, leavesQty);
            } else if (!er.hasField(151)) {
                // primarily for Cancel or Cancel Reject
                er.setField(151, orderQty);
            }
        }

        String ordStatus;
        if (isAmend) {
            // new quantity determines new order status if PARTIALLY_FILLED or FILLED
            ordStatus = computeOrdStatusFromCumQty(cumQtyNum, requestQty);
        } else {
            ordStatus = computeOrdStatusFromCumQty(cumQtyNum, orderQty);
        }

        // A null ordStat ranks 0, and every quantity-derived status ranks at least 2, so the
        // derived status is used. Cancel acks pass "4" (rank 5): a Filled order stays "2", but New
        // or Partially Filled becomes "4".
        er.setField(39, computeOrdStatus(ordStatus, ordStat));
        // When avgPx or cumQty is not given, the value copied from the order is kept, and "0" is
        // written only if the order had none.
        if (avgPx == null) {
            setDefaultValue(er, 6, "0");
        } else {
            er.setField(6, avgPx);
        }

        if (cumQty == null) {
            setDefaultValue(er, 14, "0");
        } else {
            er.setField(14, cumQty);
        }

        // From FIX 4.2 on, LastPx and LastShares are always written as 0. Earlier versions fill
        // them only when absent.
        if (isFIX42_OrLater()) {
            er.setField(31, 0);
            er.setField(32, 0);
        } else {
            setDefaultValue(er, 31, "0");
            setDefaultValue(er, 32, "0");
        }

        return er;
    }

    /**
     * create Advertisement message (35=7) with new Advertisement ID referring to the given one.
     */
    private Message createAdvertisementCancelOrReplace(ITagStringPairs request, String id, String adType) {
        Message msg = createMessage("7");
        // The new AdvId is the given id, and AdvRefID points at the request's AdvId.
        msg.setStringFieldValue("2", id);
        msg.setStringFieldValue("3", request.getValue(2));
        msg.setStringFieldValue("5", adType);
        int[] tagArray = { 4, 128, 129,
            145, 30, 44, 53,
            58, 149,
            55 };
        SmallIntSet tagSet = new SmallIntSet(tagArray);
        TagStringPairs.copyByTagSet(tagSet, request, msg);
        return msg;
    }

    /**
     * create Advertisement Cancel message with new Advertisement ID.
     */
    @Override
    public Message createAdvertisementCancel(ITagStringPairs request, String id) {
        return createAdvertisementCancelOrReplace(request, id,
                "C");
    }

    /**
     * create Advertisement Replace message with new Advertisement ID.
     */
    @Override
    public Message createAdvertisementReplace(ITagStringPairs request, String id) {
        return createAdvertisementCancelOrReplace(request, id,
                "R");
    }

    /**
     * create an amend acknowledgement message (35=8) with OrdStatus Replaced. Not supported for
     * FIX 4.3 and later.
     */
    @Override
    public Message createAmendAck(ITagStringPairs request, ITagStringPairs order, String id) {
        if (isFIX43_OrLater()) {
            throw new UnsupportedOperationException(
                    "An OrdStatus must be supplied if using FIX 4.3 or later.");
        }

        // Before FIX 4.3, OrdStatus Replaced ("5") is passed as the requested status.
        return createAmendAck(request, order, "5", id);
    }

    /**
     * create an amend acknowledgement message (35=8).
     *
     * @param ordStatus order status for 4.3 and later.
     * @param text      ExecID
     */
    @Override
    public Message createAmendAck(ITagStringPairs request, ITagStringPairs order, String ordStatus, String text) {
        return createAmendOrCancelAck(request, order, "5", ordStatus, text);
    }

    /**
     * create a pending amend acknowledgement message (35=8).
     */
    @Override
    public Message createPendingAmendAck(ITagStringPairs request, ITagStringPairs order, String id) {
        // "6" and "E" are passed as both ExecType and OrdStatus and outrank every quantity-derived
        // status. For example, 30 of 100 filled still reports "E".
        String stat = "6";
        if (isFIX42_OrLater()) {
            stat = "E";
        }
        return createAmendOrCancelAck(request, order, stat, stat, id);
    }

    /**
     * Create a business message reject message (35=j) for the given base message.
     *
     * @param msg    is the (bad) message that we generated the reject for.
     * @param reason Business Reject Reason
     * @param text   is the text associated with the reject
     */
    @Override
    public Message createBusinessReject(ITagStringPairs msg, String reason, String text) {
        return createBusinessReject(msg, reason, text, -1);
    }

    /**
     * Create a business message reject message (35=j) for the given base message.
     *
     * @param msg    is the (bad) message that we generated the reject for.
     * @param reason Business Reject Reason
     * @param text   is the text associated with the reject
     * @param refSeq referenced tag, set only if positive
     */
    @Override
    public Message createBusinessReject(ITagStringPairs msg, String reason, String text, int refSeq) {
        String msgSeqNo = msg.getValue(34);
        String msgType = msg.getValue(35);
        // Unknown or null MsgTypes fall back to MsgSeqNum (34), so BusinessRejectRefID then
        // carries the sequence number.
        int idTag = getIDTag(msgType);
        String msgID = msg.getValue(idTag);
        Message reject = new BusinessMessageRejectMessage();
        if (msgSeqNo != null) {
            reject.setField(45, msgSeqNo);
        }
        reject.setField(372, msgType);
        if (msgID != null) {
            reject.setField(379, msgID);
        }
        reject.setField(380, reason);
        if (text != null) {
            reject.setField(58, text);
        }

        // The short overload passes -1, so RefTagID is omitted.
        if (refSeq > 0) {
            reject.setField(371, refSeq);
        }

        return reject;
    }

    /**
     * create a cancel acknowledgement message (35=8 with ExecType=Canceled).
     */
    @Override
    public Message createCancelAck(ITagStringPairs request, ITagStringPairs order, String id) {
        return createAmendOrCancelAck(request, order, "4",
            "4", id);
    }

    /**
     * create a cancel acknowledgement message (35=8 with ExecType=Canceled).
     *
     * @param avgPx     average fill price
     * @param cumQty    cumulative fill quantity
     * @param leavesQty leaves quantity
     */
    @Override
    public Message createCancelAck(ITagStringPairs request, ITagStringPairs order, String clOrdID, String avgPx,
        String cumQty, String leavesQty) {
        return createAmendOrCancelAck(request, order, "4",
            "4", clOrdID, avgPx, cumQty, leavesQty);
    }

    /**
     * create cancel reject for given cancel request
     *
     * @param cancel is the original cancel request
     * @param order  is the order to which the cancel applies - may be null
     * @param reason is the reject reason; before FIX 4.2 only "0" or "1" are used
     * @param text   is the reject message
     */
    @Override
    public Message createCancelReject(ITagStringPairs cancel, ITagStringPairs order, String reason, String text) {
        Message rj = createMessage("9");
        TagStringPairs.copyByTag(11, cancel, rj);
        if (isFIX41_OrLater()) {
            TagStringPairs.copyByTag(41, cancel, rj);
        }

        // With no order, the OrderID is "NONE" and, from FIX 4.1, OrdStatus is Rejected.
        if (order == null) {
            // we are going to spoof an order ID - yuck!
            rj.setField(37, "NONE");
            if (isFIX41_OrLater()) {
                rj.setField(39, "8");
            }
        } else {
            TagStringPairs.copyByTag(37, order, rj);
            if (isFIX41_OrLater()) {
                // The status comes only from the order's quantities; the order's own OrdStatus is
                // not consulted.
                rj.setField(39, computeOrdStatusFromCumQty(order));
            }
        }

        // CxlRejResponseTo is "1" only when the cancel's MsgType is "F". Anything else, including
        // a missing MsgType, gets "2".
        if (isFIX42_OrLater()) {
            // CxlRejResponseTo: 1 for a cancel request, 2 for a cancel/replace request
            String rType = "2";
            if ("F".equals(cancel.getValue(35))) {
                rType = "1";
            }
            rj.setField(434, rType);
        }

        if (reason != null) {
            // Before FIX 4.2, reasons other than "0" and "1" are dropped without setting tag 102.
            if (!isFIX42_OrLater()) {
                if (("0".equals(reason)) || ("1".equals(reason))) {
                    rj.setField(102, reason);
                }
            } else {
                rj.setField(102, reason);
            }
        }
        rj.setField(58, text);
        return rj;
    }

    /**
     * create a "Don't Know Trade" message.
     *
     * @param er     execution report
     * @param reason reason for reject
     * @param text   text
     */
    @Override
    public Message createDontKnowTrade(ITagStringPairs er, String reason, String text) {
        Message dkr = createMessage("Q");
        int[] dkTagArray = { 37, 17, 54,
            55, 65, 48, 22,
            38, 32, 31
        };
        SmallIntSet dkTagSet = new SmallIntSet(dkTagArray);
        TagStringPairs.copyByTagSet(dkTagSet, er, dkr);
        dkr.setField(127, reason);
        // Empty text is treated like null and omitted.
        if ((text != null) && (text.length() > 0)) {
            dkr.setField(58, text);
        }
        return dkr;
    }

    /**
     * create a fill message for an order with the given AvgPx and CumQty; LeavesQty is
     * calculated from the order's OrderQty.
     *
     * @param order   is the order that was had qty executed against it.
     * @param qty     is the qty executed.
     * @param price   is the price executed.
     * @param eid     is the EXEC ID
     * @param avgPx   Average Price to be set
     * @param cumQty  Cumulative Qty to be set
     */
    @Override
    public Message createFill(ITagStringPairs order, double qty, double price, String eid, double avgPx, double cumQty) {
        Message f = createMessage("8");
        if (!isFIX43_OrLater()) {
            f.setField(20, "0");
        }

        f.setField(17, eid);
        // This must run before the quantity fields below. The copy brings the order's own CumQty,
        // AvgPx and LeavesQty, which the later setField calls overwrite.
        copyERFieldsFromOrder(order, f);
        f.setField(32, qty);
        f.setField(31, price);

        double orderQty = 0.0D;

        try {
            if (order.getValue(38) != null) {
                orderQty = Double.parseDouble(order.getValue(38));
            }
        } catch (NumberFormatException e) {
            // perhaps an error should be logged
        }

        double leavesQty = 0.0D;

        // For example, an order of 100 with cumQty 60 gives LeavesQty 40 and status "1". cumQty
        // 120 gives 0 and status "2". OrderQty of 0 or unparsable gives LeavesQty 0, and so
        // Filled.
        if (orderQty > 0.0D) {
            leavesQty = Math.max(orderQty - cumQty, 0.0D);
        }

        if (isFIX41_OrLater()) {
            f.setField(151, leavesQty);
        }

        f.setField(14, cumQty);
        f.setField(6, avgPx);

        String ordStatus;

        if (leavesQty > 0.0D) {
            ordStatus = "1";
        } else {
            ordStatus = "2";
        }

        f.setField(39, ordStatus);

        // ExecType Trade from FIX 4.3 on
        if (isFIX41_OrLater()) {
            // From FIX 4.3 ExecType is Trade ("F"). In 4.1 and 4.2 it mirrors OrdStatus.
            f.setField(150, (isFIX43_OrLater()) ? "F" : ordStatus);
        }

        return f;
    }

    /**
     * create a fill message for an order. AvgPx and CumQty are computed from the order's values
     * and the new fill.
     *
     * @param order is the order that was had qty executed against it.
     * @param fillQty     is the additional qty executed.
     * @param fillPrice   is the additional price executed.
     * @param execID    is the EXEC ID
     */
    @Override
    public Message createFill(ITagStringPairs order, double fillQty, double fillPrice, String execID) {
        String strCumQty = order.getValue(14);
        double oldCumQty = strCumQty == null ? 0.0D : Double.parseDouble(strCumQty);

        double newCumQty = oldCumQty + fillQty;

        String strValue = order.getValue(6);
        double oldAvgPx = strValue == null ? 0.0D : Double.parseDouble(strValue);

        // This is the weighted average: 100 at 10.0 plus a fill of 50 at 13.0 gives (1000 + 650) /
        // 150 = 11.0. A zero total gives 0 instead of dividing by zero.
        double avgPx = newCumQty == 0.0D ? 0.0D : (oldCumQty * oldAvgPx + fillQty * fillPrice) / newCumQty;
        return createFill(order, fillQty, fillPrice, execID, avgPx, newCumQty);
    }

    /**
     * Common code for acking order messages: with slight difference between pending ack and ack.
     *
     * @see SmartMessageFactory#createPendingOrderAck
     * @see SmartMessageFactory#createOrderAck
     */
    private Message createOrderAckCommon(String execType, String ordStat, ITagStringPairs order, String orderID,
        String execID) {
        Message er = createMessage("8");
        if (isFIX41_OrLater()) {
            er.setField(150, execType);
        }
        er.setField(39, ordStat);
        if (!isFIX43_OrLater()) {
            er.setField(20, "0");
        }
        er.setField(37, orderID);
        er.setField(17, execID);
        copyERFieldsFromRequest(order, er);
        if (isFIX41_OrLater()) {
            // LeavesQty is the order's full OrderQty string, since nothing is filled yet.
            er.setField(151, order.getValue(38));
        }
        er.setField(14, 0);
        er.setField(32, 0);
        er.setField(31, 0);
        er.setField(6, 0);
        return er;
    }

    /**
     * Create a pending order ack.
     *
     * @param order   is the order being acknowledged
     * @param orderID is our order ID
     * @param execID  is our exec ID
     */
    @Override
    public Message createPendingOrderAck(ITagStringPairs order, String orderID, String execID) {
        return createOrderAckCommon("A", "A", order,
            orderID, execID);
    }

    /**
     * Create an order ack.
     *
     * @param order    is the order being acknowledged
     * @param orderID  is our order ID
     * @param execID   is our exec ID
     */
    @Override
    public Message createOrderAck(ITagStringPairs order, String orderID, String execID) {
        String exType = "0";
        String stat = "0";
        return createOrderAckCommon(exType, stat, order, orderID, execID);
    }

    /**
     * Create order reject.
     *
     * @param order    is the order for which we are doing this.
     * @param reason   is optional.
     * @param text     is (optional) text.
     * @param execID   is our exec ID
     */
    @Override
    public Message createOrderReject(ITagStringPairs order, String reason, String text, String execID) {
        Message r = createMessage("8");
        if (isFIX41_OrLater()) {
            r.setField(150, "8");
        }
        r.setField(39, "8");
        if (!isFIX43_OrLater()) {
            r.setField(20, "0");
        }
        // The order was not accepted, so the OrderID is "NONE" and LeavesQty is 0.
        r.setField(37, "NONE");
        r.setField(17, execID);
        copyERFieldsFromOrder(order, r);
        TagStringPairs.copyByTag(11, order, r);
        if (reason != null) {
            r.setField(103, reason);
        }
        if (text != null) {
            r.setField(58, text);
        }
        if (isFIX41_OrLater()) {
            r.setField(151, 0);
        }
        setDefaultValue(r, 14, "0");
        setDefaultValue(r, 6, "0");
        r.setField(31, 0);
        r.setField(32, 0);
        return r;
    }

    /**
     * create an order status message (35=8) with the given status. If the ClOrdID of the request
     * differs from the order's, the order's is used as ClOrdID and the request's as OrigClOrdID.
     *
     * @param request is the order status request that we are replying to.
     * @param order   is the order on which we are getting status.
     * @param ordStatus is the current order status.
     */
    @Override
    public Message createOrderStatus(ITagStringPairs request, ITagStringPairs order, String ordStatus) {
        String reqID = (request == null) ? null : request.getValue(11);
        Message status = createMessage("8");
        if (!isFIX43_OrLater()) {
            status.setField(20,
                "3");
        }
        if (ordStatus != null) {
            // ExecType mirrors OrdStatus only in FIX 4.1 and 4.2. From 4.3 it is always "I", even
            // when ordStatus is null.
            if (isFIX41_OrLater() && !isFIX43_OrLater()) {
                status.setField(150, ordStatus);
            }
            status.setField(39, ordStatus);
        }
        if (isFIX43_OrLater()) {
            status.setField(150,
                "I");
        }
        // From FIX 4.1, when the order's ClOrdID differs from the request's, the order's becomes
        // ClOrdID and the request's becomes OrigClOrdID. Before 4.1 the request's is always used.
        if (reqID != null) {
            String ordID = reqID;
            String origID = null; // null/off by default
            String cancelID = order.getValue(11);

            // has the ClOrdID changed since the request - this is not the
            // default situation
            if ((cancelID != null) && (!reqID.equals(cancelID)) && isFIX41_OrLater()) {
                ordID = cancelID;
                origID = reqID;
            }
            status.setField(11, ordID);
            if (origID != null) {
                status.setField(41, origID);

            }
        }

        status.setField(17, "0");
        // The common tag set holds neither ClOrdID nor OrdStatus, so the values set above survive
        // this copy.
        copyERFieldsFromOrder(order, status);

        return status;
    }

    /**
     * create an order status message (35=8) using the order's current status.
     *
     * @param request is the order status request that we are replying to.
     * @param order   is the order on which we are getting status.
     */
    @Override
    public Message createOrderStatus(ITagStringPairs request, ITagStringPairs order) {
        // A null OrdStatus on the order leaves tag 39 out.
        return createOrderStatus(request, order, order.getValue(39));
    }

    /**
     * create an "Order Status Reject" from a given Order Status Request.
     *
     * @param request used to build reject (using OrderID, ClOrdID)
     * @param reason  reject text
     */
    @Override
    public Message createOrderStatusReject(ITagStringPairs request, String reason) {
        Message er = createMessage("8");
        if (isFIX41_OrLater()) {
            // ExecType is "I" from FIX 4.3 and "8" in 4.1 and 4.2.
            er.setField(150,
                (isFIX43_OrLater()) ? "I"
                                    : "8");
        }

        er.setField(39, "8");
        if (!isFIX43_OrLater()) {
            er.setField(20,
                "3");
        }
        er.setField(37, "NONE");
        er.setField(17, "0");
        copyERFieldsFromOrder(request, er);
        TagStringPairs.copyByTag(11, request, er);
        // OrdRejReason is always "5" here.
        er.setField(103,
            "5");
        er.setField(58, reason);
        if (isFIX41_OrLater()) {
            er.setField(151, 0);
        }
        setDefaultValue(er, 14, "0");
        setDefaultValue(er, 6, "0");
        return er;
    }

    /**
     * accept the message and create a reject response for the specified bad session field.
     */
    @Override
    public Message createReject(ITagStringPairs m, int badID, String reason, String text) {
        String msgSeqNo = m.getValue(34);
        String msgType = m.getValue(35);
        Message reject = new RejectMessage();
        if (msgSeqNo != null) {
            reject.setField(45, msgSeqNo);
        }
        if (text != null) {
            reject.setField(58, text);
        }

        // reference fields exist from FIX 4.2 on
        if (isFIX42_OrLater()) {
            if (badID > 0) {
                reject.setField(371, badID);
            }
            if (msgType != null) {
                reject.setField(372, msgType);
            }
            if (reason != null) {
                reject.setField(373, reason);
            }
        }
        return reject;
    }

    /**
     * accept the message and create a reject response for the missing field.
     */
    @Override
    public Message createRejectMissingField(ITagStringPairs m, int badID) {
        // For example, badID 44 gives the text "Missing required field - 44" with reason "1".
        return createReject(m,
            badID,
            "1",
            "Missing required field - " + badID);
    }

    /**
     * @param request is the original Security Definition Request
     * @param secID   is a unique identifier for the definition
     * @param result  is the result of trying to define
     */
    @Override
    public Message createSecurityDefinition(ITagStringPairs request, String secID, String result) {
        Message sd = createMessage("d");
        if (request != null) {
            // copy from appropriate components of request.
            TagStringPairs.copyByTag(320, request, sd);
            sd.setField(322, secID);

            sd.setField(323, result);

        }
        return sd;
    }

    /**
     * @param request   is the original Security List Request
     * @param secID     is a unique identifier for the definition
     * @param result    is the result of doing the thing
     * @param securities is a list of securities - enter null for none
     * @param noMatch   is the (optional) text
     */
    @Override
    public Message createSecurityDefinition(ITagStringPairs request, String secID, String result, ITagStringPairs[] securities,
        String noMatch) {
        // copy from appropriate components of request
        Message sd = createSecurityDefinition(request, secID, result);
        // TotalNumSecurities is 0 for a null array. The repeating group below is written only for
        // a non-empty one.
        if (securities != null) {
            sd.setField(393, securities.length);
        } else {
            sd.setField(393, 0);
        }

        TagStringPairs.copyByTag(55, request, sd);
        TagStringPairs.copyByTag(65, request, sd);
        TagStringPairs.copyByTag(48, request, sd);
        TagStringPairs.copyByTag(22, request, sd);
        TagStringPairs.copyByTag(167, request, sd);
        TagStringPairs.copyByTag(207, request, sd);
        TagStringPairs.copyByTag(336, request, sd);
        TagStringPairs.copyByTag(15, request, sd);

        if (noMatch != null) {
            sd.setField(58, noMatch);
        }
        if ((securities != null) && (securities.length > 0)) {
            // create new group, mapping instrument tags to their underlying counterparts
            sd.setField(146, securities.length);
            for (int i = 0; i < securities.length; ++i) {
                for (Iterator iter = securities[i].iterator(); iter.hasNext(); ) {
                    ITagStringPair pair = (ITagStringPair) iter.next();
                    int tag = pair.getTag();
                    // Instrument tags are renamed to their underlying counterparts: 22 to 305, 48
                    // to 309, 55 to 311, 167 to 310, 207 to 308. Other tags pass through
                    // unchanged.
                    switch (tag) {
                    case 22:
                        tag = 305;
                        break;
                    case 48:
                        tag = 309;
                        break;
                    case 55:
                        tag = 311;
                        break;
                    case 167:
                        tag = 310;
                        break;
                    case 207:
                        tag = 308;
                        break;
                    default:
                        // NOOP
                    }

                    // addField appends rather than replaces, so each security contributes its own
                    // entries in array order.
                    Field f = new Field(tag, pair.getValue());
                    sd.addField(f);
                }
            }
        }
        return sd;
    }

    /**
     * @param request is the (optional) original Security Status Request
     */
    @Override
    public Message createSecurityStatus(ITagStringPairs request) {
        Message sd = createMessage("f");
        if (request != null) {
            // copy from appropriate components of request.
            TagStringPairs.copyByTag(324, request, sd);
            TagStringPairs.copyByTag(55, request, sd);
        }
        return sd;
    }

    /**
     * @param request is the (optional) original Trading Session Status Request
     * @param trdStat is the current session status
     */
    @Override
    public Message createTradingSessionStatus(ITagStringPairs request, int trdStat) {
        Message sd = createMessage("h");
        if (request != null) {
            // copy from appropriate components of request.
            TagStringPairs.copyByTag(335, request, sd);
            TagStringPairs.copyByTag(336, request, sd);
            TagStringPairs.copyByTag(338, request, sd);
            TagStringPairs.copyByTag(339, request, sd);
        }

        sd.setField(340, trdStat);

        return sd;
    }

    /**
     * craft a quote cancel for the given information
     *
     * @param request is the original message requesting the cancel.
     * @param quoteID for which we want to cancel
     * @param requestType for the cancel message
     * @return completed message
     */
    @Override
    public Message createQuoteCancel(ITagStringPairs request, String quoteID, int requestType) {
        Message qc = createMessage("Z");
        qc.setField(298, requestType);
        qc.setField(117, quoteID);

        if (request != null) {
            TagStringPairs.copyByTag(131, request, qc);
            // NoQuoteEntries is set to 1 only when a request is supplied; the single entry's
            // instrument fields come from it.
            qc.setField(295, 1);
            TagStringPairs.copyByTag(55, request, qc);
            TagStringPairs.copyByTag(311, request,
                qc);
            TagStringPairs.copyByTag(167, request,
                qc);
        }

        return qc;
    }

    /**
     * generate a quote message with the given QuoteID.
     */
    @Override
    public Message createQuote(ITagStringPairs msg, String quoteID) {
        Message quote = createMessage("S");
        quote.setField(117, quoteID);
        TagStringPairs.copyByTag(131, msg, quote);
        TagStringPairs.copyByTag(15, msg, quote);
        return quote;
    }

    /**
     * give a quote a thumbs-up or thumbs-down using QuoteAck Message.
     */
    @Override
    public Message createQuoteAcknowledgement(ITagStringPairs request, String status, String text) {
        Message qa = createMessage("b");

        TagStringPairs.copyByTag(131, request, qa);

        // QuoteID is optional, but we don't see much point in not using
        // (if it exists)
        TagStringPairs.copyByTag(117, request, qa);

        qa.setField(297, status);
        qa.setField(58, text);
        return qa;
    }

    /**
     * generates a Quote Request Reject for the given status/message; before FIX 4.3 a rejecting
     * Quote Acknowledgement is created instead.
     */
    @Override
    public Message createQuoteRequestReject(ITagStringPairs request, String rejectedStatus, String reason) {
        Message qrr;
        if (isFIX43_OrLater()) {
            qrr = createMessage("AG");

            TagStringPairs.copyByTag(131, request, qrr);
            TagStringPairs.copyByTag(644, request, qrr);
            try {
                int statusValue = Integer.parseInt(rejectedStatus);
                // For example, status "9" becomes "1" under FIX 4.3 but stays "9" from FIX 4.4 on.
                if (statusValue >= 7 && !isFIX44_OrLater()) // reasons from 7 on are mapped to 1 before FIX 4.4
                {
                    qrr.setField("300", "1");
                } else {
                    qrr.setField("300", rejectedStatus);
                }
            } catch (Exception nfe) {
                // Really, this will not happen but we don't want to kill anything so...
            }
            TagStringPairs.copyByTag(146, request, qrr);
            try
            {
                // A missing or non-numeric NoRelatedSym raises NumberFormatException, which skips
                // the indexed Symbol copy. Only entries with a Symbol are written.
                int nr = Integer.parseInt(request.getValue(146));
                if (nr > 0)
                {
                    for (int i = 0; i < nr; ++i)
                    {
                        String symbol = request.getValue(55, i);
                        if (symbol != null)
                        {
                            qrr.setValue(55, i, symbol);
                        }
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                // no repeating group - likely single symbol
            }
            qrr.setField(58, reason);
        } else {
            // Before FIX 4.3 the reject is a Quote Acknowledgement with status "5".
            qrr = createQuoteAcknowledgement(request,
                                             "5", reason);
        }

        return qrr;
    }

    /**
     * generate a new order message with the given ClOrdID.
     *
     * @param msg     is the message we are replying to.
     * @param clOrdID is the ClOrdID tag.
     */
    @Override
    public Message createOrder(ITagStringPairs msg, String clOrdID) {
        Message order = createMessage("D");
        order.setField(11, clOrdID);
        int[] orderTagArray = {
            1, 44, 40,
            54, 23, 117,
            15, 55
        };

        // OrdType D for a previously quoted order, E for a previously indicated order
        if (msg.getValue(117) != null) {
            order.setField(40, "D");
        } else if (msg.getValue(23) != null) {
            order.setField(40, "E");
        }

        SmallIntSet orderTags = new SmallIntSet(orderTagArray);
        TagStringPairs.copyByTagSet(orderTags, msg, order);
        return order;
    }

    /**
     * create a new Order Cancel Request Message based on a given order.
     *
     * @param spoofMsg   is what we will try and "spoof" as a cancellation.
     * @param clOrdIDOut is the new clOrdID
     */
    @Override
    public Message createOrderCancel(ITagStringPairs spoofMsg, String clOrdIDOut) {
        // we are going to set the orig clOrdID (the one of input message),
        // set our new one
        Message cancel = createMessage("F");
        // The source's ClOrdID becomes OrigClOrdID, so the cancel refers to it under the new
        // ClOrdID.
        cancel.setField(41, spoofMsg.getValue(11));
        cancel.setField(11, clOrdIDOut);

        int[] tags = { 60, 54, 55 };
        SmallIntSet tSet = new SmallIntSet(tags);
        TagStringPairs.copyByTagSet(tSet, spoofMsg, cancel);
        return cancel;
    }

    /**
     * generate a synthetic order done message (35=8 with OrdStatus Done for Day).
     *
     * @param order   underlying order object
     * @param index   is the exec ID
     */
    @Override
    public Message createOrderDone(ITagStringPairs order, String index) {
        Message od = createMessage("8");
        if (!isFIX43_OrLater()) {
            od.setField(20,
                "0");
        }

        od.setField(17, index);
        copyERFieldsFromOrder(order, od);
        TagStringPairs.copyByTag(11, order, od);
        // Both OrdStatus and ExecType are Done for Day ("3").
        od.setField(39, "3");
        if (isFIX41_OrLater()) {
            od.setField(150, "3");
        }

        od.setField(31, "0");
        od.setField(32, "0");
        return od;
    }

    /**
     * When given a message and a new ClOrdID, return an Order Cancel Replace Request Message.
     *
     * @param spoofMsg   - the message that we spoofed as an order.
     * @param clOrdIDOut - our new order ID
     */
    @Override
    public Message createOrderReplace(ITagStringPairs spoofMsg, String clOrdIDOut) {
        // same deal here as with cancels - we are setting the
        // orig clOrdID to what's in the input message
        Message replace = createMessage("G");

        String orderID = spoofMsg.getValue(11);
        replace.setField(41, orderID);
        replace.setField(11, clOrdIDOut);
        TagStringPairs.copyByTagSet(ORDER_REPLACE_TAG_SET, spoofMsg, replace);
        if (isFIX42_OrLater()) {
            // TransactTime is stamped with the current time from FIX 4.2 on.
            replace.setField(60, (new Date()), false);
        }
        return replace;
    }

    /**
     * Create a trade cancel or trade correct execution report.
     *
     * @param order        order to which the cancelled or corrected fill applies
     * @param cause        is the fill being cancelled or corrected
     * @param fillQty      is the corrected fill Qty
     * @param fillPrice    is the corrected fill price
     * @param index        is the exec ID
     * @param avgPx        is the new average price
     * @param cumQty       is the new cumulative quantity
     * @param reportStatus is the ExecTransType used before FIX 4.3
     * @param type         is the ExecType used from FIX 4.3 on
     */
    private Message createFillCancelCorrect(ITagStringPairs order, ITagStringPairs cause, double fillQty,
        double fillPrice, String index, double avgPx, double cumQty, String reportStatus, String type) {
        Message execReport = createMessage("8");
        if (!isFIX43_OrLater()) {
            execReport.setField(20, reportStatus);
        }

        execReport.setField(17, index);
        // ExecRefID points at the execution being cancelled or corrected.
        execReport.setField(19, cause.getValue(17)); // ExecRefID
        int[] erTagArray = {
            11, 41, 1,
            109, 76, 37,
            38, 40, 211,
            44, 198, 54,
            99, 55
        };
        SmallIntSet erTagSet = new SmallIntSet(erTagArray);

        // The cause's fields are copied first, and then the order's ClOrdID overwrites the
        // cause's. Keep this order.
        TagStringPairs.copyByTagSet(erTagSet, cause, execReport);

        // pull the order ID if there
        TagStringPairs.copyByTag(11, order, execReport);

        execReport.setField(32, fillQty);
        execReport.setField(31, fillPrice);

        double orderQty = 0.0D;

        try {
            if (order.getValue(38) != null) {
                orderQty = Double.parseDouble(order.getValue(38));
            }
        } catch (NumberFormatException e) {
            // perhaps an error should be logged
        }

        double leavesQty = 0.0D;

        if (orderQty > 0.0D) {
            leavesQty = Math.max(orderQty - cumQty, 0.0D);
        }

        if (isFIX41_OrLater()) {
            execReport.setField(151, leavesQty);
        }

        execReport.setField(14, cumQty);
        execReport.setField(6, avgPx);

        String ordStatus;

        // Exact comparison. Cancelling every fill (cumQty 0 against 100) gives leaves 100 and New.
        // An unparsable or zero OrderQty gives 0 == 0, which is also New.
        if (leavesQty == orderQty) {
            ordStatus = "0";
        } else if ((leavesQty < orderQty) && (leavesQty > 0.0D)) {
            ordStatus = "1";
        } else {
            ordStatus = "2";
        }

        // The quantity status is reconciled with the OrdStatus carried by the order argument,
        // which callers pass as the last fill.
        execReport.setField(39, computeTradeCancelOrdStatus(order.getValue(39), ordStatus));

        // Before FIX 4.3, ExecType is always "1", and ExecTransType (20) tells cancel ("1") from
        // correct ("2").
        if (!isFIX43_OrLater()) {
            type = "1";
        }

        if (isFIX41_OrLater()) {
            execReport.setField(150, type);
        }

        return execReport;
    }

    /**
     * Create a fill cancel. The new cumulative quantity and average price are computed from the
     * last fill's CumQty and AvgPx and the cancelled execution's LastShares and LastPx.
     *
     * @param lastFill the last trade correction (or fill message)
     * @param ordMsg   the exec message being cancelled
     * @param execId   the internal exec id to set
     * @return the trade cancel exec message
     */
    @Override
    public Message createFillCancel(ITagStringPairs lastFill, ITagStringPairs ordMsg, String execId) {
        String strValue = lastFill.getValue(14);
        double incomingCumQty = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
        strValue = lastFill.getValue(6);
        double incomingAvgPx = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
        double totCumSharePrice = incomingCumQty * incomingAvgPx;

        strValue = ordMsg.getValue(32);
        double execShares = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
        strValue = ordMsg.getValue(31);
        double execPrice = (strValue == null) ? 0.0D : Double.parseDouble(strValue);
        double execSharePrice = execShares * execPrice;

        // For example, a last fill with CumQty 100 at AvgPx 10.5 (1050) minus a cancelled 40 at 12
        // (480) leaves 60 at 570 / 60 = 9.5. Cancelling as much as CumQty or more clamps both
        // values to 0.
        double newCumQty = incomingCumQty - execShares;
        double newAvgPx = 0.0D;
        if (newCumQty <= 0.0D) {
            newCumQty = 0.0D;
        } else {
            newAvgPx = (totCumSharePrice - execSharePrice) / newCumQty;
        }
        return createFillCancel(lastFill, ordMsg, execId, newAvgPx, newCumQty);
    }

    /**
     * Create a fill cancel; the caller is responsible for the correct cumQty and avgPx.
     * @param lastFill the last trade correction (or fill message)
     * @param ordMsg the exec message being cancelled
     * @param execId the internal exec id to set
     * @param avgPx the new average price
     * @param cumQty the new cumulative quantity (e.g. 0 if no fills remain)
     * @return the trade cancel exec message
     */
    @Override
    public Message createFillCancel(ITagStringPairs lastFill, ITagStringPairs ordMsg, String execId, double avgPx, double cumQty) {
        // A cancel reports zero LastShares and LastPx. From FIX 4.3 it is ExecType "H"; before
        // that it is ExecTransType "1".
        return (isFIX43_OrLater())
                ? createFillCancelCorrect(lastFill, ordMsg, 0.0D, 0.0D, execId, avgPx, cumQty, null, "H")
                : createFillCancelCorrect(lastFill, ordMsg, 0.0D, 0.0D, execId, avgPx, cumQty, "1", null);
    }

    /**
     * Create a fill correction; the caller is responsible for the correct cumQty and avgPx.
     *
     * @param lastFill the last fill or trade correct message.
     * @param ordMsg   the exec message being corrected
     * @param shFilled number of share filled
     * @param shPrice  the price of the filled shares
     * @param execId   the internal exec id to set
     * @param avgPx    the new average price
     * @param cumQty   the new cumulative quantity
     * @return the trade correct exec message
     */
    @Override
    public Message createFillCorrect(ITagStringPairs lastFill, ITagStringPairs ordMsg,
                                     double shFilled, double shPrice, String execId, double avgPx, double cumQty) {
        // From FIX 4.3 a correction is ExecType "G"; before that it is ExecTransType "2".
        return (isFIX43_OrLater())
                ? createFillCancelCorrect(lastFill, ordMsg, shFilled, shPrice, execId, avgPx, cumQty, null, "G")
                : createFillCancelCorrect(lastFill, ordMsg, shFilled, shPrice, execId, avgPx, cumQty, "2", null);
    }

    /**
     * Create a Indication of Interest Cancel or Replace Message.
     *
     * @param request is the original message requesting the IOICancel or Replace.
     * @param id      identifies the IOI
     * @param adType  IOI transaction type
     * @return completed message
     */
    private Message createIOICancelOrReplace(ITagStringPairs request, String id, String adType) {
        Message msg = createMessage("6");
        // The new IOIid is the given id, and IOIRefID points at the request's IOIid.
        msg.setStringFieldValue("23", id);
        msg.setStringFieldValue("26", request.getValue(23));
        msg.setStringFieldValue("28", adType);

        int[] tagArray = { 128, 129, 145,
            27, 44, 130,
            54, 25, 58,
            149, 62, 55
        };
        SmallIntSet tagSet = new SmallIntSet(tagArray);
        TagStringPairs.copyByTagSet(tagSet, request, msg);
        return msg;
    }

    /**
     * Create a Indication of Interest Cancel Message.
     *
     * @param request is the original message requesting the IOICancel.
     * @param id      is the proposed cancel message ID
     * @return completed message
     */
    @Override
    public Message createIOICancel(ITagStringPairs request, String id) {
        return createIOICancelOrReplace(request, id,
                "C");
    }

    /**
     * Create a Indication of Interest Replace Message.
     *
     * @param request is the original message requesting the IOIReplace.
     * @param id      is the proposed replace message ID
     * @return completed message
     */
    @Override
    public Message createIOIReplace(ITagStringPairs request, String id) {
        return createIOICancelOrReplace(request, id,
                "R");
    }

    /**
     * Sending a Market Data Request Reject to the requesting entity.
     *
     * @param request is the MarketDataRequest
     * @param reason  is the Market Data Request Reject Reason
     * @param text    is any "free text"
     */
    @Override
    public Message createMarketDataRequestReject(ITagStringPairs request, String reason, String text) {
        Message mdr = createMessage("Y");
        if (reason != null) {
            mdr.setField(281, reason);
        }

        if (text != null) {
            mdr.setField(58, text);
        }
        TagStringPairs.copyByTag(262, request, mdr);
        return mdr;
    }

    /**
     * create individual order rejects for the orders of the given list status message.
     *
     * @param srcMsg incoming message from which orders must be rejected
     * @see Message#getIntegerFieldValue(int)
     */
    @Override
    public Message[] createOrderRejectsFromListStatus(Message srcMsg) throws MessageException {
        // The reject array is sized by NoOrders (73), and the loop below stops at that count.
        int noList = srcMsg.getIntegerFieldValue(73);
        String listID = srcMsg.getStringFieldValue(66);
        Message[] rejs = new Message[noList];

        // Repeating group fields that define order fields
        String[] orderBlockFields = {
            "11",
            "526",
            "14",
            "39",
            "636",
            "151",
            "84",
            "6",
            "103",
            "58",
            "354",
            "355"
        };

        String[] nestedGroupFields = { // No nested fields
        };

        MessageFields bigBody = srcMsg.getFieldObjects();
        RepeatedGroupIterator rgi = new RepeatedGroupIterator(
            bigBody.iterator(),
            Arrays.asList(orderBlockFields),
            Arrays.asList(nestedGroupFields));

        int i = 0;
        for (; rgi.hasNext() && (i < rejs.length); ++i) {
            List lfields = (List) rgi.next();
            Iterator lit = lfields.iterator();
            TagStringPairs details = new TagStringPairs();

            while (lit.hasNext()) {
                Field f = (Field) lit.next();
                details.setValue(f.getTagAsInt(), f.getStringFieldValue());
            }

            // Each reject gets reason "8" and no text. ExecIDs are 1-based, e.g. list "L1", third
            // group gives "L1-reject-order-3".
            rejs[i] = createOrderReject(
                    details,
                    "8",
                    null,
                    listID + "-reject-order-" + (i + 1));
        }

        // Groups left over after NoOrders rejects, or fewer groups than NoOrders, raise MessageException 600.
        if (rgi.hasNext() || (i < rejs.length)) {
            throw new MessageException(
                600,
                "Repeating groups != noOrders(" + rejs.length
                + ") field for List Status Message");
        }

        return rejs;
    }

    /**
     * Remove the standard header fields BeginString, BodyLength, SenderCompID, TargetCompID,
     * MsgSeqNum and SendingTime.
     *
     * @param srcMsg a message
     * @return as per function description
     */
    @Override
    public Message removeHeaderFields(ITagStringPairs srcMsg) {
        int[] exceptions = {
            // Standard Header Fields
            8, 9, 49, 56, 34, 52
        };

        return removeFields(srcMsg, exceptions);
    }

    /**
     * create a order-list-element message corresponding to the given fields. The ClOrdID is put
     * first, followed by the ListSeqNo; header fields, MsgType, ListID and ListStatusType are
     * removed.
     *
     * @param seqNum  a sequential number for the order -- starts at 0
     * @param srcMsg The message to create output from.
     */
    @Override
    public Message createOrderListElement(int seqNum, ITagStringPairs srcMsg) {
        Message listElem = new Message();
        String clOrdId = srcMsg.getValue(11);

        // Without a ClOrdID no element is built and the caller gets null.
        if (clOrdId == null) // can't really do it without this
        {
            return null;
        }

        listElem.addField(new Field(11, clOrdId));
        // The pre-increment makes ListSeqNo one-based: seqNum 0 is written as 1.
        listElem.addField(new Field(67, ++seqNum));
        for (Iterator iter = srcMsg.iterator(); iter.hasNext(); ) {
            ITagStringPair tsp = (ITagStringPair) iter.next();
            // ClOrdID is skipped here because it was already added first.
            if (tsp.getTag() != 11) {
                listElem.addField(new Field(tsp.getTag(), tsp.getValue()));
            }
        }

        // remove unwanted fields
        listElem = removeHeaderFields(listElem);
        // Tags 35, 160 and 401 are also stripped after the header fields.
        int[] exceptions = {
            // Unwanted body Fields
            35, 160, 401
        };

        return removeFields(listElem, exceptions);
    }

    /**
     * create a User Response message (35=BF) for the given user request.
     *
     * @param request     is the user request message.
     * @param affirmation is the user status
     * @param reason      is the user status text
     * @return completed message
     */
    @Override
    public Message createUserResponse(ITagStringPairs request, String affirmation, String reason) {
        Message msg = new Message("BF");
        msg.setValue(923, request.getValue(923));
        msg.setValue(553, request.getValue(553));
        msg.setValue(926, affirmation);
        msg.setValue(927, reason);
        return msg;
    }

    /**
     * copy all fields except the ones whose tags are listed in the exception array.
     */
    private Message removeFields(ITagStringPairs srcMsg, int[] exceptions) {
        Message res = new Message();

        boolean rejected = false;
        for (Iterator iter = srcMsg.iterator(); iter.hasNext(); ) {
            rejected = false;
            ITagStringPair tsp = (ITagStringPair) iter.next();

            // check list of fields to reject.
            for (int i = 0; (i < exceptions.length) && !rejected; i++) {
                rejected = (tsp.getTag() == exceptions[i]);
            }
            if (!rejected) {
                res.add(tsp);
            }
        }
        return res;
    }

    /**
     * get the ID Tag according to the MsgType; MsgSeqNum if none is known.
     */
    private int getIDTag(String msgType) {
        int tag = 34;

        // A null msgType is looked up like any other key and falls back to MsgSeqNum.
        Integer id = (Integer) msgIDMap.get(msgType);
        if (id != null) {
            tag = id.intValue();
        }
        return tag;
    }


    /**
     * Gets the precedence of the given order status.
     *
     * @param ordStatus is the one to use.
     * @return defined precedence - if one is found, otherwise 0.
     */
    private static int getOrdStatusPrecedence(String ordStatus) {
        Integer rst = (Integer) ordStatusPrecedenceMap.get(ordStatus);
        // Unknown and null statuses rank 0, below every listed status.
        return (rst == null) ? 0 : rst.intValue();
    }


    /**
     * Sets the value only if the tag has no value yet.
     */
    private static void setDefaultValue(ITagStringPairs m, int tag, String val) {
        // An existing value is kept, even one copied from a reference message.
        if (m.getValue(tag) == null) {
            m.setValue(tag, val);
        }
    }
}
