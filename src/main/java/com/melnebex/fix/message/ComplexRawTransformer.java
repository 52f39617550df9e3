/*
 * Delegates message conversion to one inner transformer chosen by configuration: setAttributes
 * reads the multiSession attribute and installs either a multi-session or a single-session raw
 * transformer. Every conversion and event method logs at debug level and forwards to that inner
 * transformer, so setAttributes must run first. Before it runs, the delegate is null and each
 * forwarding call fails. The event methods cast the delegate to the processor event interface,
 * which either choice must implement. The list and array conversions always throw
 * UnsupportedOperationException.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.processor.IMessageProcessorEventTransformer;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.MessageEvent;

import java.util.Hashtable;
import java.util.List;

public class ComplexRawTransformer implements ITransformer, IMessageProcessorEventTransformer {
    private static ILogger logger_ = LoggerManager.getLogger(ComplexRawTransformer.class);
    
    public static final String ATTRIBUTE_MULTI_SESSION = "multiSession";
    
    /**
     * Stays null until setAttributes succeeds, and every forwarding method dereferences it.
     */
    private ITransformer transformer_;

    /**
     * Constructs a Complex Raw Transformer.
     */
    public ComplexRawTransformer() {
        // The level check avoids building the log string when debug output is off.
        if (logger_.isDebugEnabled()) {
            logger_.debug("<init>() called");
        }
    }

    /**
     * Converts from user's POJO to Message instance.
     */
    public Message toMessage(Object userMessage) throws IllegalArgumentException {
        if (logger_.isDebugEnabled()) {
            logger_.debug("toMessage("+userMessage+") called");
        }
        // Any IllegalArgumentException from the delegate passes through unchanged.
        return transformer_.toMessage(userMessage);
    }

    /**
     * Converts from Message instance to user's POJO.
     */
    public Object toObject(Message message) throws IllegalArgumentException {
        if (logger_.isDebugEnabled()) {
            logger_.debug("toObject("+message+") called");
        }
        return transformer_.toObject(message);
    }

    /**
     * Unsupported, so callers must use the single-object conversions.
     */
    public List toMessageList(Object userMessage) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Method toMessageList() not yet implemented.");
    }

    public Object toObject(Message[] messages) throws IllegalArgumentException, UnsupportedOperationException {
        throw new UnsupportedOperationException("Method toObject() not yet implemented.");
    }

    public List toObjectList(Message[] messages) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Method toObjectList() not yet implemented.");
    }
    
    /**
     * Can be called again to replace the delegate, and a later call with a different flag switches
     * the transformer for all following calls.
     */
    public void setAttributes(Hashtable attributes) throws Exception {
        String errorMessage, attrValue;
        
        if (logger_.isDebugEnabled()) {
            logger_.debug("setAttributes("+attributes+") called");
        }
        
        // Retrieve the multi-session attribute.
        attrValue = (String)attributes.get(ATTRIBUTE_MULTI_SESSION);
        // A missing attribute is logged and rejected before any assignment, so the current
        // delegate stays as it was.
        if (attrValue==null) {
            errorMessage = "Failed to find attribute in configuration. attribute: "+ATTRIBUTE_MULTI_SESSION;
            logger_.error(errorMessage);
            throw new Exception(errorMessage);
        }
        
        try {
            // Boolean.valueOf yields true only for "true" in any letter case. Any other value,
            // such as "yes" or "1", selects the single-session transformer rather than failing.
            if (Boolean.valueOf(attrValue).booleanValue()) {
                transformer_ = new MultiSessionRawTransformer();
            }
            else {
                transformer_ = new SingleSessionRawTransformer();
            }
        }
        catch (Exception e) {
            errorMessage = "Expected a boolean for this attribute. attribute: "+ATTRIBUTE_MULTI_SESSION+" found value: '"+attrValue+"'";
            if (logger_.isDebugEnabled()) {
                logger_.error(errorMessage,e);
            }
            throw new Exception(errorMessage);
        }
    }

    /**
     * Called by a MessageProcessor instance, this method must format
     * a user message representing a connection status message.
     */
    public Object toConnectionStatusMessage(MessageEvent source, boolean connected) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("toConnectionStatusMessage("+source+", "+connected+") called");
        }
        // The cast throws ClassCastException if the delegate does not implement the processor
        // event interface.
        return ((IMessageProcessorEventTransformer)transformer_).toConnectionStatusMessage(source,connected);
    }

    /**
     * Called by a MessageProcessor instance, this method must format
     * a user message representing an exception.
     */
    public Object toExceptionMessage(MessageEvent source, Exception e) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("toExceptionMessage("+source+", "+e+") called");
        }
        // The exception is handed on as is, without wrapping.
        return ((IMessageProcessorEventTransformer)transformer_).toExceptionMessage(source,e);
    }

    /**
     * Called by a MessageProcessor instance, this method must format
     * a user message representing a reset.
     */
    public Object toResetMessage(MessageEvent source) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("toResetMessage("+source+") called");
        }
        return ((IMessageProcessorEventTransformer)transformer_).toResetMessage(source);
    }
}
