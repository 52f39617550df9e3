package com.melnebex.util.component;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.notification.AttributeChangeEvent;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class makes implementing a component easier.
 * <p>
 * This class uses a {@link ILogger} named <code>com.melnebex.util.component.ComponentHelper.$component_id</code>.
 *
 * @see IComponent
 */
public class ComponentHelper
implements IComponent
{
    private boolean active = false;
    
    private transient DefaultNotifySupport notifySupport = new DefaultNotifySupport();
    
    // true if in the open state
    private boolean open = false;

    private Hashtable props = new Hashtable();
    private transient ILogger logger = LoggerManager.getLogger(componentHelperClass == null ? (componentHelperClass = loadClass("com.melnebex.util.component.ComponentHelper")) : componentHelperClass);

    /**
     * Creates a ComponentHelper and initialize it 
     * with the specified Properties as the List of Attributes.
     */
    public ComponentHelper(Properties props)
    {
        if (logger.isDebugEnabled())
            logger.debug("ComponentHelper(" + props + ")");

        if (props != null)
            this.props = props;
        
        checkForNewLoggerName();
    }

    /**
     * Creates a ComponentHelper.
     */
    public ComponentHelper()
    {
        this(null);
    }
    
    //---IComponent---------------------------------------------------------

    /**
     * Switches to a logger named after the component id, if one is set.
     */
    private void checkForNewLoggerName()
    {
        if (props != null)
        {
            String id = (String)props.get("id");
            if (id != null)
            {
                logger = LoggerManager.getLogger((componentHelperClass == null ? (componentHelperClass = loadClass("com.melnebex.util.component.ComponentHelper")) : componentHelperClass).getName() + "." + id);
            }
        }
    }

    /**
     * See IComponent
     * @return  the open state before the call
     */
    public boolean openComponent() 
    throws Exception
    {
        boolean oldOpen = open;
        
        open();
        
        return oldOpen;
    }

    /**
     * See IComponent
     * @return  the open state before the call
     */    
    public boolean closeComponent() 
    throws Exception
    {        
        boolean oldOpen = open;
        
        close();
        
        ComponentManager.getInstance().unregister(this);

        return oldOpen;
    }

    /**
     * See IComponent
     */
    public void refreshComponent() 
    throws Exception
    {
        if (logger.isDebugEnabled())
            logger.debug("refreshComponent()");
    }

    /**
     * See IComponent
     * @return  the active state before the call
     */
    public boolean setComponentActive(boolean active) 
    throws Exception
    {
        boolean oldActive = this.active;
       
        setActive(active);
       
        return oldActive;
    }

    /**
     * See IComponent
     */    
    public boolean isComponentActive()
    {
        return isActive();
    }
    
    /**
     * See IComponent
     */
    public boolean isComponentOpen()
    {
        return isOpen();
    }

    /**
     * Sets the open state to true, and registers this 
     * component with ComponentManager.
     */
    public void open()
    throws Exception
    {
        if (logger.isDebugEnabled())
            logger.debug("openComponent()");
            
        open = true;

        ComponentManager.getInstance().register(this);
    }

    /**
     * Clones the helper with its own notify support and a copy of the attributes.
     */
    protected Object clone()
    throws CloneNotSupportedException
    {
        ComponentHelper that = (ComponentHelper)super.clone();
        that.notifySupport = new DefaultNotifySupport();
        that.props = (Hashtable)that.props.clone();
        return that;
    }
   
    /**
     * Sets the open state to false.
     */
    public void close()
    throws Exception
    {
        if (logger.isDebugEnabled())
            logger.debug("closeComponent()");
            
        open = false;
    }

    /**
     * Sets the class's internal active state.
     */
    public void setActive(boolean active)
    throws Exception
    {
        if (logger.isDebugEnabled())
            logger.debug("setComponentActive(" + active + ")");

        this.active = active;
    }

    /**
     * Gets the class's internal active state.
     */
    public boolean isActive()
    {
        if (logger.isDebugEnabled())
            logger.debug("isComponentActive()");
        
        return active;
    }

    /**
     * Gets the class's internal open state.
     */
    public boolean isOpen()
    {
        if (logger.isDebugEnabled())
            logger.debug("isComponentOpen()");
            
        return open;
    }

    /**
     * Sets an attribute, or removes it when the value is null,
     * and notifies any listeners.
     */
    public void setAttribute(String name, Object value)
    {
        if (logger.isDebugEnabled())
            logger.debug("setAttribute(" + name + "," + value + ")");
       
        Object oldValue;
        
        if (value == null)
            oldValue = props.remove(name);
        else
            oldValue = props.put(name, value);
            
        if (hasListeners())
        {
            AttributeChangeEvent event = new AttributeChangeEvent(this, name, oldValue, value);
        
            notifySupport.fireNotify(event);
        }
    }
   
    /**
     * Gets the attributes.
     */
    public Hashtable getAttributes()
    {
        if (logger.isDebugEnabled())
            logger.debug("getAttributes()");

        return props;
    }

    /**
     * Gets the attributes for a sub component; if an id is set, a copy is
     * returned with the extra name appended to the id.
     */
    protected Hashtable getSubComponentAttributes(String extraName)
    {
        Hashtable attributes = getAttributes();
        
        String id = (String)attributes.get("id");
        if (id != null)
        {
            attributes = (Hashtable)attributes.clone();
            attributes.put("id", id + "_" + extraName); 
        }
        
        return attributes;
    }
       
    /**
     * Replaces the attributes and notifies any listeners.
     */
    public void setAttributes(Hashtable props)
    {
        if (logger.isDebugEnabled())
            logger.debug("setAttributes(" + props + ")");

        this.props = props;
        checkForNewLoggerName();

        if (hasListeners())
        {
            AttributeChangeEvent event = new AttributeChangeEvent(this, null, null, null);
        
            notifySupport.fireNotify(event);
        }
    }

    /**
     * gets the specified attribute
     */
    public Object getAttribute(String name)
    {
        if (logger.isDebugEnabled())
            logger.debug("getAttribute(" + name + ")");
            
        return props.get(name);
    }
   
    /**
     * gets the attribute names
     */
    public Enumeration getAttributeNames()
    {
        if (logger.isDebugEnabled())
            logger.debug("getAttributeNames()");
            
        return props.keys();
    }

    /**
     * Returns null.
     */
    public IComponentStatus getComponentStatus()
    {
        if (logger.isDebugEnabled())
            logger.debug("getComponentStatus()");

        return null;
    }

    /**
     * @return true if a listener is currently active
     */
    private boolean hasListeners()
    {
        return notifySupport.getSelectableListenerEntries().size() > 0;
    }

    /**
     * Adds an AttributeChangeListener to be notifed when changes are
     * made to the attributes.
     */
    public void addAttributeChangeListener(ICSEventListener listener)
    {
        notifySupport.addListener(listener);
    }

    /**
     * Removes an AttributeChangeListener from the notify list.
     * @return true if the listener was found in the notify list; false otherwise
     */
    public boolean removeAttributeChangeListener(ICSEventListener listener)
    {
        return notifySupport.removeListener(listener);
    }
    
    static Class componentHelperClass;
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
