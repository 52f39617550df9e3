package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.messaging.IMessageListener;
import com.melnebex.util.messaging.IMessageSource;
import com.melnebex.util.messaging.MessageEvent;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A component that processes FIX messages as part of a processor chain
 */
public interface IFIXMessageProcessor extends IComponent, IUsesConfigurationObject, IMessageSource,
	IMessageListener, Cloneable
{

    /**
     * Names of configuration children and attributes used when building processor chains.
     */
    public static final String PROCESSOR_SOURCE_CHILDREN = "sources";
    public static final String PROCESSOR_LISTENER_CHILDREN = "listeners";
    public static final String PROCESSOR_SELECTORS = "selectors";
    public static final String PROCESSOR_LISTENER_MESSAGE_TYPES = "msgTypes";

    /**
     * Redeclared as public, because Object.clone is protected and could not be called through this
     * interface otherwise.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * Instantiates new message processors with initial properties.
     * 
     * @param SourceOrListenerClass
     *            the source or listener class
     * @param parentMessageProcessor
     *            the parent message processor
     * @param processorList
     *            the list of processors
     * @param initialProperties
     *            the initial properties or null
     */
    public void createProcessorChain(Class SourceOrListenerClass,
	    IFIXMessageProcessor parentMessageProcessor, String processorList, Properties initialProperties)
	    throws Exception;

    /**
     * Instantiates new message processors with initial properties from a configuration element.
     * 
     * @param SourceOrListenerClass
     *            the source or listener class
     * @param processorListElement
     *            the configuration element
     */
    public void createProcessorChain(Class SourceOrListenerClass, Element processorListElement)
	    throws Exception;

    /**
     * Instantiates new message processors with initial properties from a configuration object.
     * 
     * @param SourceOrListenerClass
     *            the source or listener class
     * @param parentMessageProcessor
     *            the configuration object
     */
    public void createProcessorChain(Class SourceOrListenerClass,
	    IConfigurationObject parentMessageProcessor) throws Exception;

    public IFIXMessageProcessor[] getMessageProcessors(Class SourceOrListenerClass);

    public MessageProcessorListEntry[] getMessageProcessorEntries(Class SourceOrListenerClass);

    /**
     * The cloneProcessorList flag says whether the processor list is cloned when the link is set.
     */
    public void setLink(ILink link, IConnectionPoint cpTo, Class listenerOrSourceClass,
	    boolean cloneProcessorList);

    public void removeLink(ILink link);

    /**
     * When auto-forwarding is on, the base onEvent implementations forward every event after
     * handling it.
     */
    public boolean isAutoForwarding();

    public void setAutoForwarding(boolean t);

    /**
     * The buy-side flag decides the opposite side used for routing hints and listener lookup in
     * FIXSourceBase.
     */
    public boolean isBuySide();

    public void setBuySide(boolean empty);

    /**
     * @param fwd
     * @throws Exception
     */
    public void forwardEvent(MessageEvent fwd) throws Exception;

    public boolean isCompatibleProcessorChain(Class installedListenerClass,
	    IConfigurationObject likeProcessor);

    /**
     * @return Returns the sessionManager.
     */
    public ISessionManager getSessionManager();

    /**
     * @param sessionManager
     *            The sessionManager to set.
     */
    public void setSessionManager(ISessionManager sessionManager);

    /**
     * Whether message history is updated as messages are forwarded.
     */
    public boolean isUpdateMessageHistory();

    public void setUpdateMessageHistory(boolean flag);
}
