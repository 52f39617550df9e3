/*
 * Client-side RMI proxy for IListenerManager. Each method forwards its call and its arguments,
 * boxed into an Object array, together with a fixed per-method long, to RemoteRef.invoke, and
 * unboxes any result. The static initializer resolves the eight Method objects once through
 * loadClass. Runtime and remote exceptions pass through unchanged, and any other checked exception
 * becomes UnexpectedException, except in onEvent, whose signature already allows Exception.
 */
package com.melnebex.util.notification;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.EventListener;

final public class DefaultListenerManager_Stub extends RemoteStub
    implements IListenerManager, Remote
{

    /**
     * Identifies the serialized form of this stub; a different value makes previously serialized
     * stubs fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Each Method handle tells invoke which remote method runs; the suffix separates the two
     * removeListeners overloads, 5 taking no argument and 6 taking a source.
     */
    private static Method $method_addListener_0;
    private static Method $method_close_1;
    private static Method $method_getName_2;
    private static Method $method_onEvent_3;
    private static Method $method_removeListener_4;
    private static Method $method_removeListeners_5;
    private static Method $method_removeListeners_6;
    private static Method $method_setName_7;

    /**
     * Lazily filled Class caches: each ternary below loads a class only while its field is still
     * null, so IListenerManager is loaded once for all seven lookups made on it.
     */
    static Class listenerManagerClass;
    static Class remoteNotifySupportClass;
    static Class eventListenerClass;
    static Class csEventListenerClass;
    static Class csEventObjectClass;
    static Class stringClass;

    static {
        try
        {
            // The int parameter is looked up as Integer.TYPE, the primitive int, because getMethod
            // matches parameter types exactly.
            $method_addListener_0= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("addListener", new Class[] {(remoteNotifySupportClass != null ? remoteNotifySupportClass : (remoteNotifySupportClass= loadClass("com.melnebex.util.notification.IRemoteNotifySupport"))), (eventListenerClass != null ? eventListenerClass : (eventListenerClass= loadClass("java.util.EventListener"))), Integer.TYPE});
            $method_close_1= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("close", new Class[] {});
            $method_getName_2= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("getName", new Class[] {});
            // onEvent is looked up on ICSEventListener, not on IListenerManager.
            $method_onEvent_3= (csEventListenerClass != null ? csEventListenerClass : (csEventListenerClass= loadClass("com.melnebex.util.notification.ICSEventListener"))).getMethod("onEvent", new Class[] {(csEventObjectClass != null ? csEventObjectClass : (csEventObjectClass= loadClass("com.melnebex.util.notification.CSEventObject")))});
            $method_removeListener_4= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("removeListener", new Class[] {(remoteNotifySupportClass != null ? remoteNotifySupportClass : (remoteNotifySupportClass= loadClass("com.melnebex.util.notification.IRemoteNotifySupport"))), (eventListenerClass != null ? eventListenerClass : (eventListenerClass= loadClass("java.util.EventListener")))});
            $method_removeListeners_5= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("removeListeners", new Class[] {});
            $method_removeListeners_6= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("removeListeners", new Class[] {(remoteNotifySupportClass != null ? remoteNotifySupportClass : (remoteNotifySupportClass= loadClass("com.melnebex.util.notification.IRemoteNotifySupport")))});
            $method_setName_7= (listenerManagerClass != null ? listenerManagerClass : (listenerManagerClass= loadClass("com.melnebex.util.notification.IListenerManager"))).getMethod("setName", new Class[] {(stringClass != null ? stringClass : (stringClass= loadClass("java.lang.String")))});
        } catch (java.lang.NoSuchMethodException e)
        {
            // An Error thrown during static initialization leaves the class unusable, and every
            // later use of it fails with NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Constructor for DefaultListenerManager_Stub
     */
    public DefaultListenerManager_Stub(RemoteRef ref)
    {
        // The RemoteRef supplies the transport that every call below reaches through this.ref.
        super(ref);
    }

    public void addListener(IRemoteNotifySupport _arg1, EventListener _arg2, int _arg3) throws RemoteException
    {
        try
        {
            // The int is boxed because invoke takes an Object array; the long is the per-method
            // operation key that RemoteRef.invoke takes.
            this.ref.invoke(this, $method_addListener_0, new Object[] {_arg1, _arg2, new Integer(_arg3)}, 1709889647117359320L);
        } catch (RuntimeException e)
        {
            // RuntimeException and RemoteException are rethrown as they are, so the last catch
            // wraps only other checked exceptions.
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            // Wraps checked exceptions that addListener does not declare.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }


	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, which can leave the static
	 * initializer without being declared.
	 */
	static Class loadClass(String className)
	{
		try	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}




    public void close() throws RemoteException
    {
        try
        {
            // Calls with no parameters pass null rather than an empty array.
            this.ref.invoke(this, $method_close_1, null, -4742752445160157748L);
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public String getName() throws RemoteException
    {
        try
        {
            Object $result = this.ref.invoke(this, $method_getName_2, null, 6317137956467216454L);
            // A result that is not a String throws ClassCastException, which the first catch
            // rethrows.
            return ((java.lang.String) $result);
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void onEvent(CSEventObject _arg1) throws Exception
    {
        // Has no try block because onEvent declares Exception, so whatever invoke throws reaches
        // the caller unwrapped.
        this.ref.invoke(this, $method_onEvent_3, new Object[] {_arg1}, -3129248737491346440L);
    }

    public boolean removeListener(IRemoteNotifySupport _arg1, EventListener _arg2) throws RemoteException
    {
        try
        {
            Object $result = this.ref.invoke(this, $method_removeListener_4, new Object[] {_arg1, _arg2}, 62964710073297878L);
            // The Boolean result is unboxed; a null result would throw NullPointerException, which
            // is rethrown as a RuntimeException.
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean removeListeners() throws RemoteException
    {
        try
        {
            // Calls the no-argument overload through $method_removeListeners_5.
            Object $result = this.ref.invoke(this, $method_removeListeners_5, null, -4506661425357322308L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean removeListeners(IRemoteNotifySupport _arg1) throws RemoteException
    {
        try
        {
            // Calls the one-argument overload through $method_removeListeners_6.
            Object $result = this.ref.invoke(this, $method_removeListeners_6, new Object[] {_arg1}, 8475471587280107220L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setName(String _arg1) throws RemoteException
    {
        try
        {
            // Sets the name on the remote object; this stub keeps no name of its own.
            this.ref.invoke(this, $method_setName_7, new Object[] {_arg1}, 1344297395548290975L);
        } catch (RuntimeException e)
        {
            throw e;
        } catch (RemoteException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

}
