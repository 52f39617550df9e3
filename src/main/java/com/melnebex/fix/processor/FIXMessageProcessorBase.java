package com.melnebex.fix.processor;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.exception.BadDataException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.selector.ConfigSelectorFactory;
import com.melnebex.fix.selector.FIXMessageSelector;
import com.melnebex.fix.selector.XmlSelectorFactory;
import com.melnebex.util.collection.IClassInstanceFactory;
import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.configuration.ConfigurationObject;
import com.melnebex.util.configuration.IConfigurationObject;
import com.melnebex.util.configuration.IUsesConfigurationObject;
import com.melnebex.util.dataactive.AttributeUtility;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.IMessageListener;
import com.melnebex.util.messaging.IMessageSource;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ISelectableListenerEntry;
import com.melnebex.util.notification.ISelector;
import com.melnebex.util.notification.ListenerExceptionEntry;
import com.melnebex.util.notification.SelectableListenerEntry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base for FIX processors. It holds three child chains: index 0 for sources, 1 for
 * listeners and 2 for directed children. It also keeps separate buy and sell listener sets at
 * index 0 and 1.
 */
@SuppressWarnings("rawtypes")
public abstract class FIXMessageProcessorBase extends ComponentHelper implements IFIXMessageProcessor, IUsesConfigurationObject {
    protected static ILogger logger = LoggerManager.getLogger(FIXMessageProcessorBase.class);

    private transient Element attsElement = null;
    private transient boolean autoForwarding = true;
    private transient boolean buySide = true;
    private IConfigurationObject configuration = null;

    /**
     * Chains of processors downstream of this object: sources, listeners and
     * old-style "directed" children.
     */
    private transient List[] mpChains; // Our children
    /**
     * There is one set per side, index 0 for buy and 1 for sell. These sets hold the distinct
     * connection points that listeners registered with, and their count decides when party routing
     * turns on.
     */
    private transient Set[] notifyPoints;

    /**
     * Support buy or sell session listeners independently
     */
    private transient DefaultNotifySupport[] notifySupport;

    /**
     * Manages sessions for this FIX node(s)
     */
    private ISessionManager sessionManager;

    /**
     * Update message history as messages are forwarded?
     */
    private transient boolean updateMessageHistory = false;

    /**
     * Constructor.
     */
    public FIXMessageProcessorBase() {
        super();
        // init must run before any chain, listener set or point set is touched, because every
        // method indexes those arrays.
        init();
    }

    /**
     * Add a processor to one of our component chains.
     */
    @SuppressWarnings("unchecked")
    private void addChildProcessor(Class cls, IFIXMessageProcessor processor, List selectors) {
        List children = getChainProcessorList(cls);
        List childSelectors = null;
        // The list is copied because the XML builder keeps adding and removing selectors on one
        // shared list while it recurses. Without the copy, an entry would change after it was
        // stored. An empty or null list is stored as null.
        if (selectors != null && selectors.size() > 0) {
            childSelectors = new ArrayList(selectors);
        }
        children.add(new MessageProcessorListEntry(processor, childSelectors));
    }

    /**
     * Update history of message (optional)
     */
    protected void addMessageHistory(IMessage msg) {
        if (isUpdateMessageHistory()) {
            List history = msg.getHistory();
            if (history != null) {
                history.add(this);
            }
        }
    }

    /**
     * Add message listener. All message notifications should be received through a selectable
     * method. So this method should not be called. Use addMessageListenerEntry() instead.
     */
    public void addMessageListener(IMessageListener listener) {
        // This always throws. Listeners need a selector, because the selector's routing hint
        // decides whether they land in the buy or the sell set.
        throw new UnsupportedOperationException("FIXMessageProcessorBase.addMessageListener: Only selectable listeners are supported");
    }

    /**
     * Remove message listener.
     */
    public void removeMessageListener(IMessageListener listener) {
        // The listener is removed from both sides, since the caller does not say which side it was
        // registered on.
        notifySupport[0].removeListener(listener);
        notifySupport[1].removeListener(listener);
    }

    /**
     * Enable or disable party routing for a set of listeners
     */
    @SuppressWarnings("unchecked")
    private void setPartyRouting(DefaultNotifySupport notifySupport, boolean flag) {
        Iterator iter = notifySupport.getSelectableListenerEntries().iterator();
        while (iter.hasNext()) {
            ISelectableListenerEntry entry = (ISelectableListenerEntry) iter.next();
            ISelector selector = entry.getSelector();
            if (selector instanceof IHasOptionalPartyRouting) {
                ((IHasOptionalPartyRouting) selector).setEnablePartyRouting(flag);
            }
        }
    }

    /**
     * Add selectable message listener entry
     */
    public void addMessageListenerEntry(ISelectableListenerEntry entry) {
        DefaultNotifySupport notify = getNotifySupport(entry);
        notify.addSelectableListenerEntry(entry);

        ISelector selector = entry.getSelector();
        if (selector instanceof IHasOptionalPartyRouting) {
            IConnectionPoint ourPoint = ((IHasOptionalPartyRouting) selector).getConnectionPoint();
            Set nPoints = getNotifyPoints(entry);
            int size = nPoints.size();
            // Set.add returns false for a point that is already registered, so a duplicate point
            // changes nothing. The size is read before the add. For example, the first point (size
            // 0) turns nothing on, the second (size 1) turns on every entry, and a third (size 2)
            // turns on only its own selector.
            if (nPoints.add(ourPoint)) {
                logger.debug("Added party routing for " + ourPoint);

                // Once a second connection point is registered, enable party routing in all
                // selector entries for this notify support; later points only enable their own
                if (size == 1) {
                    setPartyRouting(notify, true);
                } else if (size > 1) {
                    ((IHasOptionalPartyRouting) selector).setEnablePartyRouting(true);
                }
            }
        }
    }

    /**
     * Remove selectable message listener entry
     */
    public void removeMessageListenerEntry(ISelectableListenerEntry entry) {
        getNotifySupport(entry).removeSelectableListenerEntry(entry);
    }

    /**
     * Get processor chain list
     */
    @SuppressWarnings("unchecked")
    private List getChainProcessorList(Class cls) {
        // Listener types map to index 1 and source types to index 0. Every other type, including
        // IFIXMessageProcessor.class, maps to index 2, the directed chain.
        List list;
        if (IFIXListener.class.equals(cls))
            list = mpChains[1];
        else if (IFIXSource.class.equals(cls))
            list = mpChains[0];
        else
            list = mpChains[2];
        return list;
    }

    /**
     * Get the chains key of a processor chain. This is used to update configuration.
     */
    private static String getChildrenChainKey(Class cls)
    {
        // Only the listener and source chains have a configuration key. Any other type is logged
        // and yields null.
        String key = null;

        if (IFIXListener.class.equals(cls))
            key = "listeners";
        else if (IFIXSource.class.equals(cls))
            key = "sources";
        else
        {
            logger.error("getChildrenChainKey: Unsupported processor chain " + cls);
        }

        return key;
    }

    /**
     * Get list of message listener entries. This should not be called. Use
     * getMessageListenerEntries(boolean) instead.
     */
    public List getMessageListenerEntries() {
        throw new UnsupportedOperationException("FIXMessageProcessorBase.getMessageListenerEntries: Separate buy and sell side lists");
    }

    /**
     * Return list of buy or sell side listener entries. These are listeners registered with
     * them via their selectors.
     */
    @SuppressWarnings("unchecked")
    public List getMessageListenerEntries(boolean buySide_) {
        return getNotifySupport(buySide_).getSelectableListenerEntries();
    }

    /**
     * Get connection points listener(s) so that we can perform party routing
     */
    private Set getNotifyPoints(boolean buySide_) {
        return notifyPoints[buySide_ ? 0 : 1];
    }

    /**
     * Get connection points listener(s) so that we can perform party routing
     */
    private Set getNotifyPoints(FIXRoutingHint rh) {
        return getNotifyPoints(rh.isBuySide());
    }

    /**
     * Get connection points listener(s) so that we can perform party routing
     */
    private Set getNotifyPoints(MessageEvent event) {
        // The message's routing hint must be a FIXRoutingHint, since its side selects the point
        // set.
        FIXRoutingHint rh = (FIXRoutingHint) event.getMessage().getRoutingHint();
        return getNotifyPoints(rh);
    }

    /**
     * Get connection points listener(s) so that we can perform party routing
     */
    private Set getNotifyPoints(ISelectableListenerEntry entry) {
        FIXMessageSelector selector = (FIXMessageSelector) entry.getSelector();
        return getNotifyPoints(selector.getFIXRoutingHint());
    }

    /**
     * Get notification support for buy or sell listeners
     */
    private DefaultNotifySupport getNotifySupport(boolean buySide_) {
        return notifySupport[buySide_ ? 0 : 1];
    }

    /**
     * Get notification support for buy or sell listeners
     */
    private DefaultNotifySupport getNotifySupport(FIXRoutingHint rh) {
        return getNotifySupport(rh.isBuySide());
    }

    /**
     * Get notification support for buy or sell listeners
     */
    private DefaultNotifySupport getNotifySupport(MessageEvent event) {
        // The message's routing hint must be a FIXRoutingHint, since its side chooses which
        // listener set is notified.
        FIXRoutingHint rh = (FIXRoutingHint) event.getMessage().getRoutingHint();
        return getNotifySupport(rh);
    }

    /**
     * Get notification support for buy or sell listeners
     */
    private DefaultNotifySupport getNotifySupport(ISelectableListenerEntry entry) {
        FIXMessageSelector selector = (FIXMessageSelector) entry.getSelector();
        return getNotifySupport(selector.getFIXRoutingHint());
    }

    /**
     * Notify listeners of receipt of a message.
     */
    protected List fireMessageEvent(MessageEvent event) {
        DefaultNotifySupport notify = getNotifySupport(event);
        // The party-routing check is requested only when this side has at least one selectable
        // entry.
        boolean checkPartyRouting = notify.getSelectableListenerEntries().size() > 0;
        return notify.fireNotify(event, checkPartyRouting ? 1 : 0);
    }

    /**
     * Fire on all buy or sell side listeners and throw first exception if one is thrown
     */
    @SuppressWarnings("unchecked")
    protected void fireMessageEventThrowException(MessageEvent event) throws Exception {
        // All listeners have already been notified by this point. Only the first recorded
        // exception is rethrown, and the rest are dropped.
        List excList = fireMessageEvent(event);
        if (excList != null) {
            throw ((ListenerExceptionEntry)excList.get(0)).getException();
        }
    }

    /**
     * Forward event to all listeners.
     */
    public void forwardEvent(MessageEvent event) throws Exception {
        fireMessageEventThrowException(event);
    }

    public abstract void onEvent(CSEventObject theEvent) throws Exception;

    /**
     * Configure instance with attributes from a configuration Node element.
     */
    public void setAttributes(Node node) throws Exception {
        // The node must be an Element. Each attribute is set on its own, and a failure is logged
        // so the remaining attributes are still applied.
        Element element = (Element)node;
        attsElement = element;

        NamedNodeMap atts = element.getAttributes();
        int atLen = atts.getLength();

        for (int ii = 0; ii < atLen; ii++) {
            Node att = atts.item(ii);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();
            if (attName != null && attValue != null) {
                try {
                    super.setAttribute(attName, attValue);
                } catch (Exception ex) {
                    logger.error("setAttributes: Failed to set attribute " + att, ex);
                }
            }
        }
    }

    /**
     * Set flag to control whether we call forwardEvent() after onEvent(). If true
     * then we automatically forward the event.
     */
    public void setAutoForwarding(boolean flag) {
        autoForwarding = flag;
    }

    /**
     * Clone this object.
     */
    @SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
        // init gives the copy its own chains, listener sets and point sets, so the shallow copy
        // shares none of them with this object.
        FIXMessageProcessorBase newObject = (FIXMessageProcessorBase)super.clone();
        newObject.init();
        setAttributes((Hashtable)this.getAttributes().clone());
        return newObject;
    }

    public boolean closeComponent() throws Exception{
	  	// This component is closed first, then each child and each selector that is a component.
	  	// Only open ones are closed, so a child reached twice is closed once.
	  	boolean isClosed = super.closeComponent();
	  	for (int i=0; i<mpChains.length; i++) {
	  		List chain = mpChains[i];

	  		for (Iterator itr=chain.iterator(); itr.hasNext(); ) {
	  			MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
	  			IFIXMessageProcessor u = chainEntry.processor;

	  			if(u.isComponentOpen()){
	  				u.closeComponent();
	  			}


    			List selectors = chainEntry.selectors;
    			if (selectors != null) {
    				Iterator it = selectors.iterator();
    	            while (it.hasNext()) {
    	                Object obj = it.next();
    	                if (obj instanceof IComponent) {
    	                	IComponent component = (IComponent)obj;
    	                	if(component.isComponentOpen()){
    	                		component.closeComponent();
    	                	}
    	                }
    	            }
    			}
	  		}
	  	}

        return isClosed;
    }

    /**
     * Creating the processors for this instance based on the template given. This is usually from a clone...
     * This instance is the one that has the processor chains. Iterate the processors of this instance,
     * and use a template processor to fill in the cloned processor attributes
     */
    public void createProcessorChain(Class mpType, IFIXMessageProcessor template, String appName, Properties properties) throws Exception {
    	MessageProcessorRegistry registry = MessageProcessorRegistry.getInstance();

    	MessageProcessorListEntry[] children = template.getMessageProcessorEntries(mpType);
        if (children != null) {
            for (int ii = 0; ii < children.length; ii++) {
            	MessageProcessorListEntry chainEntry = children[ii];

            	IFIXMessageProcessor t = chainEntry.processor;
            	List selectors = chainEntry.selectors;

            	Class c = t.getClass();
            	IFIXMessageProcessor processor;
            	try {
	                // This check fails when there is no public no-argument constructor. That sends
	                // the child down the clone path below, and the template's attributes then come
	                // from the clone.
	                c.getConstructor(new Class[0]);	// Throws NoSuchMethodException if no default constructor
	                processor = (IFIXMessageProcessor)c.newInstance();
	                // Every template attribute is copied before property substitution, so
	                // placeholders are resolved on the new instance's values.
	                for (Enumeration en= t.getAttributeNames(); en.hasMoreElements(); ) {
	                	String n = (String)en.nextElement();
	                	processor.setAttribute(n, t.getAttribute(n));
	                }
	                AttributeUtility.substituteIntoAttributes(processor, properties);
            	} catch (NoSuchMethodException ex1) {
            		logger.warn("Unable to instantiate " + c.getName() + "(), cloning from template...");
            		processor = (IFIXMessageProcessor)t.clone();
	                AttributeUtility.substituteIntoAttributes(processor, properties);
            	}

            	// see if instance exists already. if it does, grab reference to it from registry
            	String id = (String)processor.getAttribute("id");
            	// A child with an id is shared: if the registry already holds one for this class
            	// and id, that instance replaces the new one. processingid is set only on the
            	// first registration. Children without an id are never registered.
            	if (id != null) {
	            	IFIXMessageProcessor prevInstance = (IFIXMessageProcessor)registry.find(processor.getClass(), id);
	            	if (prevInstance == null) {
	            		registry.register(id, processor);
	            		if (appName != null)
		            		processor.setAttribute("processingid", appName);
	            	} else {
	            		processor = prevInstance;
	            	}
            	}

                // Add to our or child's chain
            	addChildProcessor(mpType, processor, selectors);

            	// Create processor chain for child based on chain in template. This call delegates down the tree
            	processor.createProcessorChain(mpType, t, appName, properties);
            }
        }
    }

    /**
     * determine if a certain IConfigurationObject is compatible for replacing ours,
     * without having to recreate the processor chain
     */
	public boolean isCompatibleProcessorChain(Class mpType, IConfigurationObject oConfig) {
		// The chains are compatible only when the counts match, the class names match position by
		// position, and every child is compatible in turn. For example, two sources of classes A
		// and B match a config listing A then B, but not B then A.
		List oPropList = oConfig.getPropertyAsList(getChildrenChainKey(mpType));

		List childList = getChainProcessorList(mpType);
		if (childList.size() != oPropList.size())
			return false;

		int size = childList.size();

		for (int ii=0; ii< size; ii++) {
			MessageProcessorListEntry currChain = (MessageProcessorListEntry)childList.get(ii);
			IFIXMessageProcessor currProcessor = currChain.processor;
			String currClass = currProcessor.getClass().getName();
			IConfigurationObject oPropChainEntry = (IConfigurationObject)oPropList.get(ii);
			String oClass = oPropChainEntry.getString("class");

			// The classes do not match
			if (!currClass.equals(oClass))
				return false;

			// If the children is not compatible, this is not compatible
			if (!currProcessor.isCompatibleProcessorChain(mpType, oPropChainEntry))
				return false;
		}

		return true;
	}

	/**
	 * update the chain parameters based on a configuration obj
	 */
	@SuppressWarnings("unchecked")
	private void updateProcessorChain(Class mpType, IConfigurationObject oConfig) {
		List oPropList = oConfig.getPropertyAsList(getChildrenChainKey(mpType));

		List childList = getChainProcessorList(mpType);
		// Callers check compatibility first. A count mismatch here means the structure changed,
		// and the method throws instead of reconfiguring children.
		if (childList.size() != oPropList.size())
			throw new RuntimeException("updateProcessorChain: incompatible structure. Mismatched number of children");

		int size = oPropList.size();

		for (int ii=0; ii< size; ii++) {
			MessageProcessorListEntry currChain = (MessageProcessorListEntry)childList.get(ii);
			IFIXMessageProcessor currProcessor = currChain.processor;

			IConfigurationObject oPropChainEntry = (IConfigurationObject)oPropList.get(ii);
			// Children are matched to configuration entries by position only.
			currProcessor.setConfiguration(oPropChainEntry);
		}

		return;
	}

    /**
     * Create our processor chain from a configuration object.
     */
    @SuppressWarnings("unchecked")
	public void createProcessorChain(Class mpType, IConfigurationObject oConfig) throws Exception {
        IClassInstanceFactory mpFactory = ConfigMessageProcessorFactory.getInstance();
        IClassInstanceFactory selectFactory = ConfigSelectorFactory.getInstance();

        List oPropList = oConfig.getPropertyAsList(getChildrenChainKey(mpType));
        Iterator it = oPropList.iterator();
        while (it.hasNext()) {
        	IConfigurationObject oPropChainEntry=(IConfigurationObject)it.next();

        	// A missing class fails with code 108, as an unknown class does.
        	String cName = (String)oPropChainEntry.getProperty("class");
            if (cName == null)
            {
                String whyText = "FIXMessageProcessorBase: No class specified " +
                                 "in configuration - " + oPropChainEntry;
                throw new BadDataException(108, whyText);
            }

            Class c = null;
            try {
                c = Class.forName(cName);
            } catch (Exception ex) {
                String whyText = "FIXMessageProcessorBase: Unknown class - " +
                                 cName + " in configuration - " + oPropChainEntry;
                throw new BadDataException(108, whyText);
            }

            IFIXMessageProcessor processor = null;
            logger.info("            Processor " + oPropChainEntry, null);

            // see if instance exists already. if it does, grab reference to it from registry
            String id = (String)oPropChainEntry.getProperty("id");
            // With an id, an existing registered instance is reused. If none is found, a new one
            // is created below. With a refid, the instance must already exist, or the call fails
            // with code 111. With neither, a new instance is always created.
            if (id != null) {
            	processor = (IFIXMessageProcessor)mpFactory.find(c, id);	// Find from registry
            } else {
            	// Not created yet. Is it a reference to an existing one?
            	String refid = (String)oPropChainEntry.getProperty("refid");
            	if (refid != null) {
                	processor = (IFIXMessageProcessor)mpFactory.find(c, refid);	// Find from registry
            		if (processor == null) {
            			// Requested reference to non-existant object
                        String whyText = "FIXMessageProcessorBase: Reference to " +
                        "unknown instance id - refid = " + refid;
                        throw new BadDataException(111, whyText);
            		}
            	}
            }

            if (processor == null) {
	            processor = (IFIXMessageProcessor)mpFactory.create(oPropChainEntry);
            }


            // Every selector config becomes a selector. An empty selector list is stored as null
            // by addChildProcessor.
            List propSelectors = oPropChainEntry.getPropertyAsList("selectors");
            List selectors = new ArrayList();
            Iterator it2 = propSelectors.iterator();
            while (it2.hasNext()) {
            	IConfigurationObject oSelectConfig = (IConfigurationObject) it2.next();
            	ISelector oSelector = (ISelector)selectFactory.create(oSelectConfig);
            	selectors.add(oSelector);
            }

            // Add to our or child's chain
            addChildProcessor (mpType, processor, selectors);
        }
    }

    /**
     * Create our processor chain from an XML configuration.
     */
    private void createProcessorChain(Class mpType, Element config, List selectors) throws Exception {
        IClassInstanceFactory mpFactory = XmlMessageProcessorFactory.getInstance();
        IClassInstanceFactory selectFactory = XmlSelectorFactory.getInstance();

        NodeList children = config.getChildNodes();
        int chLen = children.getLength();

        for (int ii = 0; ii < chLen; ii++) {
            Node chNode = children.item(ii);
            if (chNode instanceof Element) {
                Element chElement = (Element)chNode;

                // DOM returns an empty string for a missing attribute. Such elements are skipped,
                // and nothing nested in them is built.
                String cName = chElement.getAttribute("class");
                if (cName == null || cName.equals(""))
                    continue;

                try {
                    Class c = Class.forName(cName);
                    // A selector element wraps processor elements. The selector applies to
                    // everything nested inside it, not to its siblings.
                    if (ISelector.class.isAssignableFrom(c)) {
                    	logger.info("          Selector " + cName, null);
                    	ISelector selector = null;

                    	// see if it exists already. if it does, grab reference to it from map
                    	String instanceRef = chElement.getAttribute("refid");
                    	// A refid must name an existing selector, or the build fails with code
                    	// 111. Without a refid, a new selector is created.
                    	if (instanceRef != null && !instanceRef.equals("")) {
                    		selector = (ISelector)selectFactory.find(c, instanceRef);
                    		if (selector == null) {
                    			// Requested reference to non-existant object
                                String whyText = "FIXMessageProcessorBase: Reference to " +
                                                 "unknown instance id - refid = " + instanceRef;
                                throw new BadDataException(111, whyText);
                    		}
                    	}

                    	if (selector == null)
	                        selector = (ISelector)mpFactory.create(chElement);	// Call constructor

	                    // Selectors apply to the nested children; keep them on the list while recursing
                    	if (selectors == null) {
                    		selectors = new ArrayList();
                    	}
                        selectors.add(selector);

                      	createProcessorChain(mpType, chElement, selectors);
                      	// The selector is popped once its nested elements are built, so sibling
                      	// elements after it do not inherit it. This pairs with the add just above
                      	// and relies on the copy made in addChildProcessor.
                      	selectors.remove(selectors.size()-1);

                    } else if (mpType.isAssignableFrom(c)) {
                        logger.info("            Processor " + cName, null);
                        IFIXMessageProcessor processor = null;

                        // see if it exists already. if it does, grab reference to it from registry
                    	String instanceId = chElement.getAttribute("id");
                    	// With an id, an existing processor is reused or, if none is found,
                    	// created below. A refid must resolve, or the build fails with code 111.
                    	if (instanceId != null && !instanceId.equals("")) {
	                		processor = (IFIXMessageProcessor)mpFactory.find(c, instanceId);	// Find from registry
                    	} else {
                        	// Not created yet. Is it a reference to an existing one?
                        	String instanceRef = chElement.getAttribute("refid");
                        	if (instanceRef != null && !instanceRef.equals("")) {
                        		processor = (IFIXMessageProcessor)mpFactory.find(c, instanceRef);	// Find from registry
                    			if (processor == null) {
                    				// Requested reference to non-existant object
                                    String whyText = "FIXMessageProcessorBase: Reference to " +
                                                     "unknown instance id - refid = " + instanceRef;
                                    throw new BadDataException(111, whyText);
                    			}
                        	}
                        }

                        if (processor == null) {
                            processor = (IFIXMessageProcessor)mpFactory.create(chElement);	// Call constructor
                        }

                        // We are creating processor child. Add it to list
                        addChildProcessor(mpType, processor, selectors);

                        // Ask processor to create it's processor chain. This call is recursive
                        processor.createProcessorChain(mpType, chElement);
                    }

                } catch (java.lang.ClassNotFoundException ex) {
                    // The error codes are 108 for an unknown class and 104 for a class without a
                    // Node constructor. An exception thrown by a constructor is reported with its
                    // cause's text.
                    String whyText = "FIXMessageProcessorBase: Unknown class - " +
                                     cName;
                    throw new BadDataException(108, whyText);
                } catch (java.lang.NoSuchMethodException ex) {
                    String whyText = "FIXMessageProcessorBase: Class " + cName +
                                     " does not have a Node constructor";
                    throw new BadDataException(104, whyText);
                } catch (InvocationTargetException ex) {
                    String whyText = "FIXMessageProcessorBase: Error creating " +
                                     cName + ": " + ex.getTargetException();
                    throw new Exception(whyText);
                }

            }

        }
    }

    /**
     * Create our processor chain from an XML configuration.
     */
    public void createProcessorChain(Class mpType, Element config) throws Exception {
        // The top level starts with no selectors. The list is created on the first selector
        // element.
        createProcessorChain(mpType, config, null);
    }

    /**
     * Return child message processors for specified chain. This method will return
     * IFIXListener or IFIXSource children.
     */
    public IFIXMessageProcessor[] getMessageProcessors(Class processorType) {
    	List children = getChainProcessorList(processorType);
    	IFIXMessageProcessor[] mProcessors = new IFIXMessageProcessor[children.size()];
    	int ii = 0;
    	for (Iterator itr=children.iterator(); itr.hasNext(); ) {
    		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    		mProcessors[ii++] = chainEntry.processor;
    	}
        return mProcessors;
    }

    /**
     * Return child message processors (chains, routing info) with chain class
     */
    public MessageProcessorListEntry[] getMessageProcessorEntries(Class mpType) {
    	// This returns a snapshot array, so later changes to it do not reach the chain.
    	return (MessageProcessorListEntry[])getChainProcessorList(mpType).toArray(new MessageProcessorListEntry[0]);
    }

    /**
     * Get the session manager.
     */
    public ISessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Determine if we have message listeners for buy or sell side FIX messages
     */
    public boolean hasListeners(boolean buySide_) {
        return getNotifySupport(buySide_).getSelectableListenerEntries().size() > 0;
    }

    /**
     * Initialize a new instance. Used to clone this object.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        // Index 0 is buy and index 1 is sell in both the listener sets and the point sets. In the
        // chains, index 0 holds sources, 1 listeners and 2 directed children.
        notifySupport = new DefaultNotifySupport[2];
        notifySupport[0] = new DefaultNotifySupport(); // buy support
        notifySupport[1] = new DefaultNotifySupport();

        notifyPoints = new HashSet[2];
        notifyPoints[0] = new HashSet(); // buy points
        notifyPoints[1] = new HashSet();

        mpChains = new ArrayList[3];
        mpChains[0] = new ArrayList();
        mpChains[1] = new ArrayList();
        mpChains[2] = new ArrayList();
    }

    /**
     * Determine if a message is from buy side (or from sell side).
     */
    public boolean isBuySideMessage(IMessage message) {
        FIXRoutingHint rh = (FIXRoutingHint) message.getRoutingHint();
        return rh.isBuySide();
    }

    /**
     * Determine if a message is on the same side as this processor.
     */
    public boolean isMessageFromFix(IMessage message)
    {
        // This is true when the message's side equals this processor's side.
        return isBuySide() == isBuySideMessage(message);
    }

	/**
	 * Report whether message history is updated as messages are forwarded.
	 */
	public boolean isUpdateMessageHistory() {
    	return updateMessageHistory;
	}

	private void oldOpen() throws Exception {
        IConnectionPoint ourPoint = null;
        if (sessionManager != null) {
        	ourPoint = sessionManager.getConnectionPoint();
        }

        List children = getChainProcessorList(IFIXMessageProcessor.class);
        if (children != null) {
        	// Children that are listeners listen to us; we listen to children that are sources.
    		for (Iterator itr = children.iterator(); itr.hasNext(); ) {
    			MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    			IFIXMessageProcessor child = chainEntry.processor;
    			List secondaryList = chainEntry.selectors;

       			// A child listener is subscribed to this processor with its own msgTypes filter. A
       			// child source is subscribed to for the opposite side. All wiring is done before
       			// any child is opened.
       			if (child instanceof IFIXListener && this instanceof IFIXListener) {
       				String msgTypes = (String) child.getAttribute("msgTypes");
       				FIXMessageSelector selector = new FIXMessageSelector(buySide, msgTypes, ourPoint);
       				selector.setSecondarySelectorList(secondaryList);
       				addMessageListenerEntry(new SelectableListenerEntry(selector, child, true, false));
       			}

       			if (child instanceof IFIXSource && this instanceof IFIXSource) {
       				FIXMessageSelector selector = new FIXMessageSelector(!buySide, ourPoint);
       				child.addMessageListenerEntry(new SelectableListenerEntry(selector, this, true, false));
       			}
    		}

    		// OK, now open all children components
            for (Iterator itr = children.iterator(); itr.hasNext(); ) {
            	MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
            	IFIXMessageProcessor u = chainEntry.processor;

            	// Only closed children and selectors are opened, so a child shared by several
            	// entries is opened once.
            	if(!u.isComponentOpen()){
            		u.openComponent();
            	}

            	List selectors = chainEntry.selectors;
    			if (selectors != null) {
    				Iterator it = selectors.iterator();
    	            while (it.hasNext()) {
    	                Object obj = it.next();
    	                if (obj instanceof IComponent) {
    	                	IComponent component = (IComponent)obj;
    	                	if(!component.isComponentOpen()){
    	                		component.openComponent();
    	                	}
    	                }
    	            }
    			}
            }
    	}
    }

    /**
     * Open component.
     */
    public boolean openComponent() throws Exception {
        logger.debug("openComponent()");

        boolean isOpened = super.openComponent();

        // When any child was added to the directed chain, only the old wiring runs. In that case
        // the source and listener chains are neither wired nor opened.
        if (mpChains[2].size()  > 0) {
        	// children were added the old directed way
        	oldOpen();

        } else {
	        IConnectionPoint ourPoint = null;
	        if (sessionManager != null) {
	        	ourPoint = sessionManager.getConnectionPoint();
	        }

	        for (Iterator itr = mpChains[0].iterator(); itr.hasNext(); ) {
	        	MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
	        	// Entries in the source chain must implement IFIXSource, or this cast throws.
	        	IMessageSource child = (IFIXSource)chainEntry.processor;

		        logger.debug(this + " listens to " + child);

	        	// This processor listens to its sources for the side opposite its own. The entry's
	        	// selectors act as secondary filters.
	        	FIXMessageSelector selector = new FIXMessageSelector(!buySide, ourPoint);
	        	selector.setSecondarySelectorList(chainEntry.selectors);
	        	child.addMessageListenerEntry(new SelectableListenerEntry(selector, this, true, false));
	        }

	        for (Iterator itr = mpChains[1].iterator(); itr.hasNext(); ) {
	        	MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
	        	IFIXListener child = (IFIXListener)chainEntry.processor;

		        logger.debug(child + " listens to " + this);

				String msgTypes = (String) child.getAttribute("msgTypes");
	        	// The msgTypes filter comes from the child's attribute and may be null.
	        	FIXMessageSelector selector = new FIXMessageSelector(buySide, msgTypes, ourPoint);
	        	selector.setSecondarySelectorList(chainEntry.selectors);
	        	addMessageListenerEntry(new SelectableListenerEntry(selector, child, true, false));
	        }

	        // Only the source and listener chains are opened, and only after both have been wired.
	        for (int ii=0; ii<2; ii++) {
	        	for (Iterator itr = mpChains[ii].iterator(); itr.hasNext(); ) {
	        		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
	        		IFIXMessageProcessor u = chainEntry.processor;
	        		if(!u.isComponentOpen()){
	        			u.openComponent();
	        		}

	    			List selectors = chainEntry.selectors;
	    			if (selectors != null) {
	    				Iterator it = selectors.iterator();
	    	            while (it.hasNext()) {
	    	                Object obj = it.next();
	    	                if (obj instanceof IComponent) {
	    	                	IComponent component = (IComponent)obj;
	    	                	if(!component.isComponentOpen()){
	    	                		component.openComponent();
	    	                	}
	    	                }
	    	            }
	    			}
	        	}
	        }
        }

        return isOpened;
    }

    /**
     * Refresh component.
     */
    public void refreshComponent() throws Exception {
        super.refreshComponent();
    }

    /**
     * Set this component and all children and their selectors active or inactive.
     */
    public boolean setComponentActive(boolean active) throws Exception {
        // The active flag reaches every chain, including the directed one, and every selector that
        // is a component.
        boolean cr = super.setComponentActive(active);

        for (int ii=0; ii<mpChains.length; ii++) {
        	for (Iterator itr = mpChains[ii].iterator(); itr.hasNext(); ) {
        		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
        		IFIXMessageProcessor u = chainEntry.processor;
        		u.setComponentActive(active);


    			List selectors = chainEntry.selectors;
    			if (selectors != null) {
    				Iterator it = selectors.iterator();
    	            while (it.hasNext()) {
    	                Object obj = it.next();
    	                if (obj instanceof IComponent) {
    	                	IComponent component = (IComponent)obj;
    	                	component.setComponentActive(active);
    	                }
    	            }
    			}
        	}
        }

        return cr;
    }

    /**
     * Return flag to control whether we call forwardEvent() after onEvent(). If true
     * then we automatically forward the event.
     */
    public boolean isAutoForwarding() {
        return autoForwarding;
    }

    /**
     * Report flag to determine whether we generate buy side or sell side events
     */
    public boolean isBuySide() {
        return buySide;
    }

    /**
     * Set flag to determine whether we generate buy side or sell side events
     */
    public void setBuySide(boolean buySide_) {
        // The side is pushed down through every chain, recursively through each child.
        buySide = buySide_;


        for (int ii=0; ii<mpChains.length; ii++) {
        	for (Iterator itr = mpChains[ii].iterator(); itr.hasNext(); ) {
        		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
        		IFIXMessageProcessor u = chainEntry.processor;
        		u.setBuySide(buySide_);
        	}
        }
    }

    /**
     * Determine whether the given chain holds a child of the given type. In that case,
     * don't bother adding a direct link because the child will forward those messages.
     */
    private boolean haveChild(Class chainType, Class childType) {
    	boolean foundChild = false;

    	// The loop stops at the first child of the requested type.
    	for (Iterator itr = getChainProcessorList(chainType).iterator(); !foundChild && itr.hasNext(); ) {
    		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    		IFIXMessageProcessor u = chainEntry.processor;
    		foundChild = childType.isInstance(u);
    	}

    	return foundChild;
    }

    /**
     * Remove link to another object
     */
    public void removeLink(ILink link) {
    	// Remove links for any way to send messages to this link
    	removeMessageListener(link);
    	// Only the immediate children drop the link as a listener. Their own chains are not walked
    	// here.
    	for (int ii=0; ii<mpChains.length; ii++) {
    		for (Iterator itr = mpChains[ii].iterator(); itr.hasNext(); ) {
    			MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    			IFIXMessageProcessor u = chainEntry.processor;
    			u.removeMessageListener(link);
    		}

    	}
    }

    /**
     * IFIXMessageProcessor.class counts as both a listener chain and a source chain.
     */
    private static boolean isListenerChain(Class chainType) {
    	return IFIXListener.class.equals(chainType) ||
    		   IFIXMessageProcessor.class.equals(chainType);
    }

    private static boolean isSourceChain(Class chainType) {
    	return IFIXSource.class.equals(chainType) ||
    		   IFIXMessageProcessor.class.equals(chainType);
    }

    /**
     * Create listenerships between this object and a directly linked object. If we
     * already have a child of the matching type, the link is not added here, and the
     * link is passed on down the chain.
     */
    public void setLink(ILink link, IConnectionPoint point, Class chainType, boolean configUpdate) {
    	// Send messages to the link
    	if ((!link.isDirected() || configUpdate) && isListenerChain(chainType) &&
            this instanceof IFIXListener && !haveChild(chainType, IFIXListener.class)) {
        	FIXMessageSelector selector = new FIXMessageSelector(buySide, point);
        	addMessageListenerEntry(new SelectableListenerEntry(selector, link, false, false));	// addMessageListenerEntry updates party routing

            String dirText = link.isDirected() ? " sends" : " sends and receives";
            String sideText = buySide ? " buy " : " sell ";
            logger.info("setLink: " + this + dirText + sideText + "messages to " + link);
        }

        // Receive messages from the link
        if ((!link.isDirected() || !configUpdate) && isSourceChain(chainType) &&
        	this instanceof IFIXSource && !haveChild(chainType, IFIXSource.class)) {
        	FIXMessageSelector selector = new FIXMessageSelector(!buySide, point);
        	link.addMessageListenerEntry(new SelectableListenerEntry(selector, this, true, false));
            String dirText = link.isDirected() ? " receives" : " sends and receives";
            String sideText = !buySide ? " buy " : " sell ";
            logger.info("setLink: " + this + dirText + sideText + "messages from " + link);
        }


        // propagate link through entire tree
        List children = getChainProcessorList(chainType);
        // The link is passed to every child in the chain whether or not it was added here, so the
        // whole subtree sees it.
        for (Iterator itr = children.iterator(); itr.hasNext(); ) {
    		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    		IFIXMessageProcessor u = chainEntry.processor;
    		u.setLink(link, point, chainType, configUpdate);
        }
    }

    /**
     * Set session manager.
     */
    public void setSessionManager(ISessionManager man) {
        // The session manager is set on every child in all three chains, recursively.
        sessionManager = man;

        for (int ii=0; ii<mpChains.length; ii++) {
        	for (Iterator itr = mpChains[ii].iterator(); itr.hasNext(); ) {
        		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
        		IFIXMessageProcessor u = chainEntry.processor;
        		u.setSessionManager(man);
        	}

        }
    }

    /**
     * Set update message history flag
     */
    public void setUpdateMessageHistory(boolean flag) {
        updateMessageHistory = flag;
    }

    /**
     * Get string representation
     */
    public String toString() {
        // Use id attribute if you can
    	String s = (String) getAttribute("id");
    	// The id attribute is used when present. Otherwise the default form is used.
    	if (s != null)
    		return s;
    	else
    		return super.toString();
    }

    /**
     * Get string representation
     */
    public String toVerboseString() {
        StringBuffer sb = new StringBuffer();

        sb.append(getClass().getName() + " ");
        sb.append("Buy " + buySide + " ");
        sb.append("\n  Buy listeners ");

        // getSelectableListenerEntries must return a Vector for these casts to hold.
        Vector l = (Vector) notifySupport[0].getSelectableListenerEntries();
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            Object o = iter.next();
            ISelectableListenerEntry se = (ISelectableListenerEntry)o;
            sb.append(se.getListener() + " ");
        }

        sb.append("\n  Sell listeners ");

        l = (Vector) notifySupport[1].getSelectableListenerEntries();
        for (Iterator iter = l.iterator(); iter.hasNext();) {
            Object o = iter.next();
            ISelectableListenerEntry se = (ISelectableListenerEntry)o;
            sb.append(se.getListener() + " ");
        }

        return sb.toString();
    }

    /**
     * Update a configuration object.
     */
    private void updateConfiguration(Class mpType, IConfigurationObject oConfig)
    {
    	// Each child's configuration gets its selectors appended. A selector without its own
    	// configuration is wrapped in a ConfigurationObject built from it.
    	String chainName = getChildrenChainKey(mpType);
    	List children = getChainProcessorList(mpType);
    	for (Iterator itr = children.iterator(); itr.hasNext(); ) {
    		MessageProcessorListEntry chainEntry = (MessageProcessorListEntry)itr.next();
    		IFIXMessageProcessor u = chainEntry.processor;
            IConfigurationObject oEntry = u.getConfiguration();

            List selectors = chainEntry.selectors;
            if (selectors != null) {
            	for (Iterator itr2 = selectors.iterator(); itr2.hasNext(); ) {
            		Object obj = itr2.next();
            		IConfigurationObject oSelectConfig;
            		if (obj instanceof IUsesConfigurationObject) {

            			IUsesConfigurationObject config = (IUsesConfigurationObject)obj;
            			oSelectConfig = config.getConfiguration();
            		} else {
            			ISelector selector = (ISelector)obj;
            			oSelectConfig = new ConfigurationObject(selector);
            		}
            		oEntry.addProperty("selectors", oSelectConfig);
            	}
            }
            oConfig.addProperty(chainName, oEntry);
    	}
        return;
    }

    /**
     * Get the configuration object.
     */
    public IConfigurationObject getConfiguration() {
        // The configuration is built once and cached. Chain changes made afterwards are not
        // reflected until setConfiguration replaces it.
        if (configuration == null) {
            configuration = new ConfigurationObject();
            configuration.addAttributes(this);
            updateConfiguration(IFIXSource.class, configuration);
            updateConfiguration(IFIXListener.class, configuration);
        }

        return configuration;
    }

	/**
	 * Set the configuration object.
	 */
	public void setConfiguration(IConfigurationObject ico) {
		// A null configuration is ignored. Attributes are applied first, then each chain is
		// reconfigured in place when its shape matches, or built from the configuration otherwise.
		if (ico != null) {
            ico.toAttributes(this);
            try {
            	if (isCompatibleProcessorChain(IFIXSource.class, ico))
            		updateProcessorChain(IFIXSource.class, ico);
            	else {
            		getChainProcessorList(IFIXSource.class).clear();
            		createProcessorChain(IFIXSource.class, ico);
            	}

            	if (isCompatibleProcessorChain(IFIXListener.class, ico))
            		updateProcessorChain(IFIXListener.class, ico);
            	else {
            		getChainProcessorList(IFIXListener.class).clear();
            		createProcessorChain(IFIXListener.class, ico);
            	}

	            // The configuration is stored only after both chains succeed. Any failure is
	            // rethrown as IllegalArgumentException, and attributes already applied stay
	            // applied.
	            configuration = ico;
            }
            catch (Exception ex) {
                logger.error("setConfiguration: Failed", ex);
                throw new IllegalArgumentException(ex.toString());
            }

		}
    }

}
