/*
 * Client-side RMI proxy for IConfig: every method packs its arguments into an Object array and
 * forwards them through the inherited RemoteRef `ref`, along with a reflective Method resolved
 * once in the static initializer. Results come back as Object and are cast or unboxed to the
 * declared return type. Runtime and remote exceptions pass through unchanged, while any other
 * checked exception is wrapped in UnexpectedException. The static initializer must succeed before
 * any call can be made; if a method lookup fails, class initialization fails.
 */
package com.melnebex.fix.configuration;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.util.notification.CSEventObject;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.EventListener;

public final class Config_Stub extends RemoteStub implements IConfig, Remote {

    /**
     * Lazily filled cache of Class objects, each assigned on first use by the ternary pattern in
     * the initializers below, so every name is resolved through class$ at most once.
     */
    static java.lang.Class class$com$melnebex$util$notification$IRemoteNotifySupport;

    static java.lang.Class class$java$lang$String;

    static java.lang.Class class$java$util$EventListener;

    static java.lang.Class class$com$melnebex$util$notification$CSEventObject;

    static java.lang.Class class$com$melnebex$fix$configuration$IConfig;

    static java.lang.Class class$com$melnebex$fix$IConnectionPoint;

    static java.lang.Class class$com$melnebex$fix$configuration$SessionConfiguration;

    /**
     * The RemoteRef passed here is kept by RemoteStub and exposed as `ref`, which every forwarding
     * method below uses to reach the remote object.
     */
    public Config_Stub(RemoteRef remoteRef) {

        super(remoteRef);

    }

  /**
   * A fixed serial version keeps serialized stub instances readable as long as this value stays
   * unchanged.
   */
  private static final long serialVersionUID = 2;

  /**
   * Reflective handles for the remote methods, filled once in the static block and then only read;
   * the numeric suffix only keeps the names distinct between the overloads.
   */
  private static java.lang.reflect.Method addListenerMethod0;

  private static java.lang.reflect.Method addListenerMethod1;

  private static java.lang.reflect.Method addListenerMethod2;

  private static java.lang.reflect.Method addListenerMethod3;

  private static java.lang.reflect.Method fireNotifyMethod4;

  private static java.lang.reflect.Method getConnectionPointsMethod5;

  private static java.lang.reflect.Method getSessionMethod6;

  private static java.lang.reflect.Method removeListenerMethod7;

  private static java.lang.reflect.Method removeListenerMethod8;

  private static java.lang.reflect.Method saveMethod9;

  private static java.lang.reflect.Method setSessionMethod10;

  static {

    // Each lookup uses the interface that declares the method: listener and notify methods on
    // IRemoteNotifySupport, configuration methods on IConfig; the parameter-type arrays must match
    // those declarations exactly, or getMethod throws.
    try {

      addListenerMethod0 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod(
                  "addListener",
                  new java.lang.Class[] {
                      class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
                      class$java$util$EventListener != null ? class$java$util$EventListener
                          : (class$java$util$EventListener = class$("java.util.EventListener")) });
      // Integer.TYPE is the Class for the primitive int, which is needed to pick the overload
      // taking an int rather than an Integer.
      addListenerMethod1 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod(
                  "addListener",
                  new java.lang.Class[] {
                      class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
                      class$java$util$EventListener != null ? class$java$util$EventListener
                          : (class$java$util$EventListener = class$("java.util.EventListener")),
                      Integer.TYPE });
      addListenerMethod2 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod("addListener",
                  new java.lang.Class[] { class$java$util$EventListener != null ? class$java$util$EventListener
                      : (class$java$util$EventListener = class$("java.util.EventListener")) });
      addListenerMethod3 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod(
                  "addListener",
                  new java.lang.Class[] { class$java$util$EventListener != null ? class$java$util$EventListener
                      : (class$java$util$EventListener = class$("java.util.EventListener")), Integer.TYPE });
      fireNotifyMethod4 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod(
                  "fireNotify",
                  new java.lang.Class[] { class$com$melnebex$util$notification$CSEventObject != null
                      ? class$com$melnebex$util$notification$CSEventObject
                      : (class$com$melnebex$util$notification$CSEventObject = class$("com.melnebex.util.notification.CSEventObject")) });
      // An empty parameter-type array selects the no-argument overload.
      getConnectionPointsMethod5 = (class$com$melnebex$fix$configuration$IConfig != null
          ? class$com$melnebex$fix$configuration$IConfig
          : (class$com$melnebex$fix$configuration$IConfig = class$("com.melnebex.fix.configuration.IConfig")))
              .getMethod("getConnectionPoints", new java.lang.Class[] {});
      getSessionMethod6 = (class$com$melnebex$fix$configuration$IConfig != null
          ? class$com$melnebex$fix$configuration$IConfig
          : (class$com$melnebex$fix$configuration$IConfig = class$("com.melnebex.fix.configuration.IConfig")))
              .getMethod(
                  "getSession",
                  new java.lang.Class[] { class$com$melnebex$fix$IConnectionPoint != null ? class$com$melnebex$fix$IConnectionPoint
                      : (class$com$melnebex$fix$IConnectionPoint = class$("com.melnebex.fix.IConnectionPoint")) });
      removeListenerMethod7 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod(
                  "removeListener",
                  new java.lang.Class[] {
                      class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
                      class$java$util$EventListener != null ? class$java$util$EventListener
                          : (class$java$util$EventListener = class$("java.util.EventListener")) });
      removeListenerMethod8 = (class$com$melnebex$util$notification$IRemoteNotifySupport != null
          ? class$com$melnebex$util$notification$IRemoteNotifySupport
          : (class$com$melnebex$util$notification$IRemoteNotifySupport = class$("com.melnebex.util.notification.IRemoteNotifySupport")))
              .getMethod("removeListener",
                  new java.lang.Class[] { class$java$util$EventListener != null ? class$java$util$EventListener
                      : (class$java$util$EventListener = class$("java.util.EventListener")) });
      saveMethod9 = (class$com$melnebex$fix$configuration$IConfig != null
          ? class$com$melnebex$fix$configuration$IConfig
          : (class$com$melnebex$fix$configuration$IConfig = class$("com.melnebex.fix.configuration.IConfig")))
              .getMethod("save", new java.lang.Class[] {});
      setSessionMethod10 = (class$com$melnebex$fix$configuration$IConfig != null
          ? class$com$melnebex$fix$configuration$IConfig
          : (class$com$melnebex$fix$configuration$IConfig = class$("com.melnebex.fix.configuration.IConfig")))
              .getMethod(
                  "setSession",
                  new java.lang.Class[] {
                      class$com$melnebex$fix$IConnectionPoint != null ? class$com$melnebex$fix$IConnectionPoint
                          : (class$com$melnebex$fix$IConnectionPoint = class$("com.melnebex.fix.IConnectionPoint")),
                      class$com$melnebex$fix$configuration$SessionConfiguration != null
                          ? class$com$melnebex$fix$configuration$SessionConfiguration
                          : (class$com$melnebex$fix$configuration$SessionConfiguration = class$("com.melnebex.fix.configuration.SessionConfiguration")) });

    } catch (NoSuchMethodException e) {

      // Throwing an Error from a static initializer marks the class as failed, so this use and
      // later uses of Config_Stub fail instead of leaving a null Method to be passed to invoke.
      throw new NoSuchMethodError("stub class initialization failed");

    }

  }

  public void addListener(String id, EventListener listener) throws RemoteException {

    try {
      // The long argument is the method hash that RemoteRef.invoke sends to identify the target
      // method on the server, so it must stay paired with addListenerMethod0.
      ref.invoke(this, addListenerMethod0, new java.lang.Object[] { id, listener }, 4560225196107277315L); //4560225196107277315
    } catch (RuntimeException e) {
      // RuntimeException and RemoteException are rethrown as they are, so the final catch sees
      // only checked exceptions that the interface does not declare, and wraps them.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public void addListener(String id, EventListener listener, int idx) throws RemoteException {

    try {
      // The int is boxed because invoke takes an Object array; the server side receives it as the
      // int parameter selected by addListenerMethod1.
      ref.invoke(this, addListenerMethod1, new java.lang.Object[] { id, listener, new Integer(idx) }, 2706639082761691057L); //2706639082761691057
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public void addListener(EventListener listener) throws RemoteException {

    try {
      // Same forwarding pattern as above, with only the listener as argument and its own method
      // hash.
      ref.invoke(this, addListenerMethod2, new java.lang.Object[] { listener }, -3760490027047738771L); //-3760490027047738771
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public void addListener(EventListener listener, int idx) throws RemoteException {

    try {
      ref.invoke(this, addListenerMethod3, new java.lang.Object[] { listener, new Integer(idx) }, -908615447927408683L); //-908615447927408683
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  /**
   * Resolves a class by name for the cache fields, turning the checked ClassNotFoundException into
   * NoClassDefFoundError so that it can be called inside field initializers and ternaries.
   */
  static Class class$(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void fireNotify(CSEventObject event) throws RemoteException {

    try {
      // The event object is sent as an argument, so it must be serializable, or a remote stub
      // itself, to cross the call.
      ref.invoke(this, fireNotifyMethod4, new java.lang.Object[] { event }, -2590936469926678745L); //-2590936469926678745
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public IConnectionPoint[] getConnectionPoints() throws RemoteException {

    try {
      // A null argument array is passed for methods that take no parameters.
      Object $result = ref.invoke(this, getConnectionPointsMethod5, null, 5271367915657500955L); //5271367915657500955
      // The returned object is cast to the declared type; a mismatch raises ClassCastException,
      // which the RuntimeException branch rethrows.
      return (IConnectionPoint[]) $result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public SessionConfiguration getSession(IConnectionPoint cp) throws RemoteException {

    try {
      // The connection point is sent as the single argument, and the session configuration
      // returned by the server is cast back.
      Object $result = ref.invoke(this, getSessionMethod6, new java.lang.Object[] { cp }, 1754633799636891128L); //1754633799636891128
      return (SessionConfiguration) $result;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public boolean removeListener(String id, EventListener l) throws RemoteException {

    try {
      Object $result = ref.invoke(this, removeListenerMethod7, new java.lang.Object[] { id, l }, -2217804233059307608L); //-2217804233059307608
      // The boolean comes back boxed as a Boolean and is unboxed here.
      return ((Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public boolean removeListener(EventListener l) throws RemoteException {

    try {
      Object $result = ref.invoke(this, removeListenerMethod8, new java.lang.Object[] { l }, 1409461843619313882L); //1409461843619313882
      return ((Boolean) $result).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public void save() throws RemoteException {

    try {
      // Takes no arguments and returns nothing, so only exceptions report the outcome to the
      // caller.
      ref.invoke(this, saveMethod9, null, -4949911113651036540L); //-4949911113651036540
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

  public void setSession(IConnectionPoint cp, SessionConfiguration sc) throws RemoteException {

    try {
      // Sends both the connection point and the new session configuration in one call.
      ref.invoke(this, setSessionMethod10, new java.lang.Object[] { cp, sc }, 7292290273938360979L); //7292290273938360979
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }

  }

}
