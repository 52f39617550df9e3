/*
 * Acts as the client-side proxy for IClusterServerRemote, turning each interface call into a call
 * on the RemoteRef handed to the constructor. Every method packs its arguments into an Object
 * array, boxing the int queue size into an Integer, then passes the matching reflective Method and
 * a fixed long value to ref.invoke and casts or unboxes what comes back. The static block resolves
 * all eleven Method objects once, when the class is initialized, so the calls themselves do no
 * lookups. RemoteException and RuntimeException pass through unchanged, while any other checked
 * exception is wrapped in UnexpectedException, because the interfaces declare only
 * RemoteException.
 */
package com.melnebex.util.cluster.rmi;

import com.melnebex.util.cluster.IClusterServerRemote;

public final class ClusterServerImpl_Stub
extends java.rmi.server.RemoteStub
implements IClusterServerRemote, java.rmi.Remote {
    // constructors
    public ClusterServerImpl_Stub(java.rmi.server.RemoteRef ref)
    {
	// RemoteStub keeps the reference in the inherited ref field, which every method below invokes
	// through.
	super(ref);
    }

    // methods from remote interfaces

    // implementation of addListener(String, EventListener)
    public void addListener(java.lang.String $param_String_1, java.util.EventListener $param_EventListener_2)
	throws java.rmi.RemoteException
    {
	try {
	    // The argument array order must match the parameter types resolved for
	    // $method_addListener_1 in the static block: String first, then the listener.
	    ref.invoke(this, $method_addListener_1, new java.lang.Object[] {$param_String_1, $param_EventListener_2}, 4560225196107277315L);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            // ref.invoke declares Exception, so a checked exception that is not a RemoteException
            // lands here and is wrapped, keeping the cause, to fit the RemoteException-only
            // signature.
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of addListener(String, EventListener, int)
    public void addListener(java.lang.String $param_String_1, java.util.EventListener $param_EventListener_2, int $param_int_3)
	throws java.rmi.RemoteException
    {
	try {
	    // The int cannot go into an Object array directly, so it is boxed; the matching Method was
	    // resolved with Integer.TYPE, the primitive int class, not Integer.
	    ref.invoke(this, $method_addListener_2, new java.lang.Object[] {$param_String_1, $param_EventListener_2, new java.lang.Integer($param_int_3)}, 2706639082761691057L);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of addListener(EventListener)
    public void addListener(java.util.EventListener $param_EventListener_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Sends only the listener; this overload passes no ticket and no queue size.
	    ref.invoke(this, $method_addListener_3, new java.lang.Object[] {$param_EventListener_1}, -3760490027047738771L);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of addListener(EventListener, int)
    public void addListener(java.util.EventListener $param_EventListener_1, int $param_int_2)
	throws java.rmi.RemoteException
    {
	try {
	    // Same boxing as the three-argument form, with the listener first and the queue size
	    // second, matching $method_addListener_4.
	    ref.invoke(this, $method_addListener_4, new java.lang.Object[] {$param_EventListener_1, new java.lang.Integer($param_int_2)}, -908615447927408683L);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of fireNotify(CSEventObject)
    public void fireNotify(com.melnebex.util.notification.CSEventObject $param_CSEventObject_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The event is the sole argument and, under RMI rules, must be serializable or remote to
	    // cross the wire; nothing is returned.
	    ref.invoke(this, $method_fireNotify_5, new java.lang.Object[] {$param_CSEventObject_1}, -2590936469926678745L);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of getClusterID()
    public java.lang.String getClusterID()
	throws java.rmi.RemoteException
    {
	try {
	    // Methods without parameters pass null rather than an empty array as the argument list.
	    Object $result = ref.invoke(this, $method_getClusterID_6, null, 3418381050650564162L);
	    // The cast assumes the remote side returned a String or null; any other type raises a
	    // ClassCastException, which the RuntimeException clause rethrows unchanged.
	    return ((java.lang.String) $result);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of getClusterID(String)
    public java.lang.String getClusterID(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // The ticket string is sent as given, null included, and the remote side decides what it
	    // means.
	    Object $result = ref.invoke(this, $method_getClusterID_7, new java.lang.Object[] {$param_String_1}, -7735678038539919187L);
	    return ((java.lang.String) $result);
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of isPrimary()
    public boolean isPrimary()
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_isPrimary_8, null, -2454227725875368469L);
	    // A boolean result arrives boxed as a Boolean and is unwrapped here; a null result would
	    // throw NullPointerException, which the RuntimeException clause rethrows unchanged.
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of isPrimary(String)
    public boolean isPrimary(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Same unboxing as isPrimary(), with the ticket sent as the single argument.
	    Object $result = ref.invoke(this, $method_isPrimary_9, new java.lang.Object[] {$param_String_1}, 6475384297889635720L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of removeListener(String, EventListener)
    public boolean removeListener(java.lang.String $param_String_1, java.util.EventListener $param_EventListener_2)
	throws java.rmi.RemoteException
    {
	try {
	    // The Boolean returned by the remote removal is unboxed before returning.
	    Object $result = ref.invoke(this, $method_removeListener_10, new java.lang.Object[] {$param_String_1, $param_EventListener_2}, -2217804233059307608L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of removeListener(EventListener)
    public boolean removeListener(java.util.EventListener $param_EventListener_1)
	throws java.rmi.RemoteException
    {
	try {
	    // Only the listener is sent; the returned Boolean is unboxed as in the two-argument form.
	    Object $result = ref.invoke(this, $method_removeListener_11, new java.lang.Object[] {$param_EventListener_1}, 1409461843619313882L);
	    return ((java.lang.Boolean) $result).booleanValue();
	} catch (java.rmi.RemoteException e) {
	    throw e;
        }    catch (java.lang.RuntimeException e) {
            throw e;
        }    catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // stub class constructor
    static {
        // Each lookup names the interface that declares the method and its exact parameter types,
        // so overloads map to distinct Method objects: IRemoteNotifySupport for the listener and
        // notify calls, IClusterServerRemote for the ID and primary queries.
        try {
            $method_addListener_1 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("addListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.lang.String"), loadClass("java.util.EventListener")});
            $method_addListener_2 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("addListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.lang.String"), loadClass("java.util.EventListener"), java.lang.Integer.TYPE});
            $method_addListener_3 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("addListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.util.EventListener")});
            $method_addListener_4 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("addListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.util.EventListener"), java.lang.Integer.TYPE});
            $method_fireNotify_5 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("fireNotify", 
                                                                                                                        new java.lang.Class[] {loadClass("com.melnebex.util.notification.CSEventObject")});
            $method_getClusterID_6 = loadClass("com.melnebex.util.cluster.IClusterServerRemote").getMethod("getClusterID", 
                                                                                                                        new java.lang.Class[] {});
            $method_getClusterID_7 = loadClass("com.melnebex.util.cluster.IClusterServerRemote").getMethod("getClusterID", 
                                                                                                                        new java.lang.Class[] {loadClass("java.lang.String")});
            $method_isPrimary_8 = loadClass("com.melnebex.util.cluster.IClusterServerRemote").getMethod("isPrimary", 
                                                                                                                        new java.lang.Class[] {});
            $method_isPrimary_9 = loadClass("com.melnebex.util.cluster.IClusterServerRemote").getMethod("isPrimary", 
                                                                                                                        new java.lang.Class[] {loadClass("java.lang.String")});
            $method_removeListener_10 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("removeListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.lang.String"), loadClass("java.util.EventListener")});
            $method_removeListener_11 = loadClass("com.melnebex.util.notification.IRemoteNotifySupport").getMethod("removeListener", 
                                                                                                                        new java.lang.Class[] {loadClass("java.util.EventListener")});
         } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so class initialization fails and later uses of
            // the class get NoClassDefFoundError rather than a stub holding null Methods.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    // loads a class by name, turning a missing class into a linkage error
    static Class loadClass(String className) {
        try {
            // Class.forName with one argument loads through the class loader that defined this
            // stub, so the named interfaces must be visible to that loader.
            return Class.forName(className);
         } catch (ClassNotFoundException e) {
            // Turning the checked exception into an unchecked Error lets loadClass be called
            // inside expressions in the static block, whose catch covers only
            // NoSuchMethodException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // field declarations

    private static final long serialVersionUID = 2;

    /**
     * These fields get their values from the static block above. Because they have no
     * initializers, nothing resets them; an initializer added here would run after that block and
     * overwrite the Method it set.
     */
    private static java.lang.reflect.Method $method_addListener_1;

    private static java.lang.reflect.Method $method_addListener_2;

    private static java.lang.reflect.Method $method_addListener_3;

    private static java.lang.reflect.Method $method_addListener_4;

    private static java.lang.reflect.Method $method_fireNotify_5;

    private static java.lang.reflect.Method $method_getClusterID_6;

    private static java.lang.reflect.Method $method_getClusterID_7;

    private static java.lang.reflect.Method $method_isPrimary_8;

    private static java.lang.reflect.Method $method_isPrimary_9;

    private static java.lang.reflect.Method $method_removeListener_10;

    /**
     * Last of the resolved Methods; the numeric suffixes only tell overloads apart and must stay
     * in step with the names used in the static block and in each invoke call.
     */
    private static java.lang.reflect.Method $method_removeListener_11;
}
