package com.melnebex.util.component.rmi;

import com.melnebex.util.component.IComponent;
import com.melnebex.util.component.IRemoteComponent;
import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.ICSEventListener;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.notification.ListenerQueue;

import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class implements a remote component interface to an existing component.
 * 
 * @stereotype RemoteWrapper
 */
public class ComponentImpl extends UnicastRemoteObject implements
	IRemoteComponent, ICSEventListener {

    /** Keep track of the registered remoted components. */
    protected static Map proxiesByComponent = new WeakHashMap();
    /**
     * Transient, so listeners are not serialized. Each remote listener is held by this wrapper,
     * not by the wrapped component.
     */
    private transient INotifySupport notifySupport = new DefaultNotifySupport();
    private transient IComponent parent;
    
    /**
     * This is a remote exception safe constructor.  It creates a new instance
     * of this class wrapped around an existing component.
     * @param newParent must not be null.
     * @throws RemoteException
     */
    protected ComponentImpl(IComponent newParent) 
    	throws RemoteException {
    	super();
        parent = newParent;
        // Registering here is what lets getProxy return this same wrapper on later calls. The
        // map holds the component and its wrapper weakly, so both can be freed once discarded.
        proxiesByComponent.put(parent, new WeakReference(this));
        // Subscribes to the wrapped component so its attribute changes arrive in onEvent and are
        // passed on to remote listeners.
        parent.addAttributeChangeListener(this);
    }

    protected IComponent getParent() {
    	return parent;
    }
    
    /**
     * Get the (first) wrapped proxy for a component. If the component has not
     * been remoted yet, a new wrapper is created.
     * @param component may not be null.
     * @return the proxy.
     * @throws RemoteException
     */
    public static IRemoteComponent getProxy(IComponent component)
    	throws RemoteException {
    	// The lookup uses the component's equals and hashCode, so equal components share one
    	// wrapper.
    	WeakReference ref = (WeakReference)proxiesByComponent.get(component);
    	IRemoteComponent answer =
    		(ref == null) ? null : (IRemoteComponent)ref.get();
    	
    	if (answer == null) {
    		// The constructor puts the new wrapper into proxiesByComponent itself, so nothing more
    		// is stored here.
    		answer = new ComponentImpl(component);
    	}
    	return answer;
    }
    
    //-- IRemoteComponent implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    public boolean openComponent(String id) throws RemoteException {
    	// The id argument is ignored; every call goes to the single wrapped component. Any
    	// exception, runtime ones included, reaches the remote caller as a RemoteException with
    	// the original as its cause.
    	try {
    		return parent.openComponent();
    	}
    	catch(Exception e) {
    		throw new RemoteException("openComponent", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean closeComponent(String id) throws RemoteException {
    	try {
    		return parent.closeComponent();
    	}
    	catch(Exception e) {
    		throw new RemoteException("closeComponent", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean setComponentActive(String id, boolean value) 
    	throws RemoteException {
    	try {
    		return parent.setComponentActive(value);
    	}
    	catch(Exception e) {
    		throw new RemoteException("setComponent", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public void refreshComponent(String id) throws RemoteException {
    	try {
    		parent.refreshComponent();
    	}
    	catch(Exception e) {
    		throw new RemoteException("refreshComponent", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean isComponentActive(String id) throws RemoteException {
    	try {
    		return parent.isComponentActive();
    	}
    	catch(Exception e) {
    		throw new RemoteException("isComponentActive", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean isComponentOpen(String id) throws RemoteException {
    	try {
    		return parent.isComponentOpen();
    	}
    	catch(Exception e) {
    		throw new RemoteException("isComponentOpen", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String id, String name, Object value) 
    	throws RemoteException {
    	try {
    		parent.setAttribute(name, value);
    	}
    	catch(Exception e) {
    		throw new RemoteException("setAttribute", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String id, String name) throws RemoteException {
    	try {
    		return parent.getAttribute(name);
    	}
    	catch(Exception e) {
    		throw new RemoteException("getAttribute", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public String[] getAttributeNames(String id) throws RemoteException {
    	try {
    		// The names are copied into a String[] because the Enumeration interface is not
    		// Serializable and cannot be returned over RMI.
    		List temp = new ArrayList();
    		Enumeration names = parent.getAttributeNames();
    		while (names.hasMoreElements()) {
    			temp.add(names.nextElement());
    		}
    		// A name that is not a String makes toArray throw ArrayStoreException, which the catch
    		// below turns into a RemoteException.
    		return (String[])temp.toArray(new String[temp.size()]);
    	}
    	catch(Exception e) {
    		throw new RemoteException("getAttributeNames", e);
    	}
    }

    /**
     * {@inheritDoc}
     */
    public void addAttributeChangeListener(EventListener newListener) throws RemoteException{
        notifySupport.addListener(new ListenerQueue(newListener));
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeAttributeChangeListener(EventListener oldListener) throws RemoteException{
        return notifySupport.removeListener(oldListener);
    }

    //-- ICSEventListener implementation --------------------------------------

    /**
     * {@inheritDoc}
     */
    public void onEvent(CSEventObject event) throws Exception {
    	// Notify all of our listeners of the event we received.
    	CSEventObject forwarded = (CSEventObject)event.clone();
    	forwarded.setSource(this);
        // A copy of the event, with this wrapper as its source, is forwarded, so remote listeners
        // see the remote object while the component's other listeners still see the component.
        notifySupport.fireNotify(forwarded);
    }

    //-- IComponent implementation --------------------------------------------

    /**
     * {@inheritDoc}
     */
	public boolean openComponent() throws RemoteException {
		// These local forms pass a null id, which the id-taking versions ignore, so failures are
		// still wrapped as RemoteException.
		return openComponent(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean closeComponent() throws RemoteException {
		return closeComponent(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean setComponentActive(boolean value)
		throws RemoteException  {
		return setComponentActive(null, value);
	}

	/**
	 * {@inheritDoc}
	 */
	public void refreshComponent() throws RemoteException {
		refreshComponent(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isComponentActive() throws RemoteException {
		return isComponentActive(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isComponentOpen() throws RemoteException {
		return isComponentOpen(null);
	}

	/**
	 * {@inheritDoc}
	 */
    public void setAttribute(String name, Object value) 
    	throws RemoteException {
    	setAttribute(null, name, value);
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String name) throws RemoteException {
    	return getAttribute(null, name);
    }

    /**
     * {@inheritDoc}
     */
    public String[] getAttributeNames() throws RemoteException {
    	return getAttributeNames(null);
    }

}
