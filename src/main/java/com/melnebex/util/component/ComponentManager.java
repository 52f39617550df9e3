package com.melnebex.util.component;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Maintains a list of components.
 * <p>
 * IComponent objects can be registered and unregistered from the list.
 * <p>
 * This class uses a {@link ILogger} named <code>com.melnebex.util.component.ComponentManager</code>.
 *
 * @see IComponent
 */
public class ComponentManager
{
    private static ComponentManager instance_;

    private final ILogger logger_ = LoggerManager.getLogger(componentManagerClass == null ? (componentManagerClass = loadClass("com.melnebex.util.component.ComponentManager")) : componentManagerClass);

    private final ArrayList list_;
    private final Map componentNames_;
    private final MultiMap componentsByName_;

    private int registeredCounter_;
    
    //-------------------------------------------------------------------

    /**
     * ComponentManager is a singleton, so the construtor is private.
     */
    private ComponentManager()
    {
        logger_.debug("ComponentManager()");

        registeredCounter_ = 0;
        list_ = new ArrayList();
        componentNames_ = new HashMap();
        componentsByName_ = new MultiHashMap();

        // ensure that the ComponentCommandLineProcessor, and with it the c_ commands,
        // is set up by the time that ComponentManager is constructed.
        
        ComponentCommandLineProcessor.getInstance();
    }

    /**
     * Returns the single instance of ComponentManager (singleton).
     *
     * @return the single instance of ComponentManager
     */
    public static synchronized ComponentManager getInstance()
    {
        if (instance_ == null)
            instance_ = new ComponentManager();
        return instance_;
    }
    
    
    //---Component-methods--------------------------------------------------

    /**
     * Adds a new IComponent to the list.
     * If the component had already been registered, nothing is added.
     * <p>
     * The IComponent must have a name registered to be added to the list.
     * If it isn't already named, then a name is auto generated.
     * <p>
     * Components registered with a name already in use are still added 
     * but an error message will be logged. 
     * If multiple Componets are registered with the same name then callers 
     * of {@link #findComponentByID(String)} can find only a single Component.  
     * <p>
     * Re-registering a component under a different name throws an IllegalStateException.
     */
    public synchronized void register(IComponent component)
    {
        logger_.debug("register(" + component + ") of type: " + component.getClass().getName());
        String registerName = (String)component.getAttribute("id");
        
        if (registerName != null)
        {
            String previousName = (String)componentNames_.get(component);
            if (previousName != null && !previousName.equals(registerName))
            {
                String message = "Attempted to re-register component " + component + " with " + "id" + " \"" + previousName + "\" as " + "id" + " \"" + registerName + "\"";
                logger_.error(message);
                throw new IllegalStateException(message);
            }

            Collection matches = (Collection)componentsByName_.get(registerName);
            if (matches != null && matches.size() > 0 && !matches.contains(component))
            {
                String message = "Attempted to register component " + component + " as " + "id" + " \"" + registerName + "\" which is already registered for component " + matches.toArray(new IComponent[1])[0];
                logger_.error(message);
            }
        }
        
        if (list_.contains(component))
        {
            logger_.debug("ComponentManager has already registered " + component);
            return;
        }
        
        if (registerName == null)
        {
            // does not have a name - need to make one up
            
            String className =  component.getClass().getName();
            int dot = className.lastIndexOf('.');
            if (dot < 0)
                dot = -1; // return whole name
            className = className.substring(dot + 1, className.length());

            registerName = registeredCounter_ + "_" + className;
            component.setAttribute("id", registerName);
        
            logger_.debug("IComponent must have a name to be registered. Creating name:" + registerName);
        }
        
        // component will be added even if its name is in use by another one - the error is just logged
                
        list_.add(component);
        componentNames_.put(component, registerName);
        componentsByName_.put(registerName, component);

        // for auto naming 
        registeredCounter_++;
    }
  
    //-------------------------------------------------------------------

    /**
     * Removes the specified IComponent from the list.
     * Returns true if the component was removed successfully.
     */
    public synchronized boolean unregister(IComponent component)
    {
        logger_.debug("unregister(" + component + ")");
        boolean successful = list_.remove(component);
        Object registeredName = componentNames_.remove(component);
        componentsByName_.remove(registeredName, component);
        
        return successful;
    }
   
    //-------------------------------------------------------------------

    /**
     * Returns an array of all registered IComponent objects.
     * The IComponent objects are returned in reverse order.
     * Changes made to the returned array are not reflected in the list; this is not a "live" list.
     */
    public synchronized IComponent[] getAllRegisteredComponents()
    {
        IComponent[] components = new IComponent[list_.size()];
        for (int index = 0; index < components.length; index++)
            components[components.length - (index + 1)] = (IComponent)list_.get(index);
        return components;
    }

    /**
     * Returns the IComponent in the list with the specified ID.
     * Returns null if there is no IComponent with that ID.
     *
     * <p>
     * If multiple Components are registered with the same ID then a single
     * component will be returned.  Any other components 
     * with the same ID can be obtained using the {@link #getAllRegisteredComponents()}
     * method, but only the Component returned by this call can be obtained by 
     * searching by ID.
     * <p>
     * If there are multiple Components returned then an error message is logged.
     */
    public synchronized IComponent findComponentByID(String id)
    {
        Collection matched = (Collection)componentsByName_.get(id);

        if (matched == null || matched.size() == 0)
            return null;

        Iterator matchedItr = matched.iterator();
        IComponent matchedComponent = (IComponent)matchedItr.next();
        
        StringBuffer multiples = null;

        while (matchedItr.hasNext())
        {
            if (multiples == null)
            {
                multiples = new StringBuffer("Located multiple components registered with the same name: ");
                multiples.append(matchedComponent);
            }

            IComponent extraMatched = (IComponent)matchedItr.next();
            multiples.append(", ");
            multiples.append(extraMatched);
        }

        if (multiples != null)
        {
            logger_.error(multiples.toString());
        }

        return matchedComponent;
    }

    /**
     * Returns an array of IComponent objects of the specified class
     */
    public synchronized IComponent[] findComponentByType(Class klass)
    {
        ArrayList matchedList = new ArrayList();
        for (Iterator x = list_.iterator(); x.hasNext();)
        {
            IComponent component = (IComponent)x.next();
            if (component.getClass().equals(klass))
                matchedList.add(component);
        }
        return (IComponent[])matchedList.toArray(new IComponent[matchedList.size()]);
    }


    static Class componentManagerClass;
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
