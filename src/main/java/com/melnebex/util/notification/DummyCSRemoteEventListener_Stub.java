/*
 * Client-side RMI stub that forwards each onEvent call through the RemoteRef given to its
 * constructor. The Method it names in the call is looked up once, when the class is initialised.
 */
package com.melnebex.util.notification;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/*
 * RMI stub for ICSRemoteEventListener.
 */
public final class DummyCSRemoteEventListener_Stub extends RemoteStub implements
		ICSRemoteEventListener, Remote {
	private static final long serialVersionUID = 2L;

	private static Method $method_onEvent_0;

	static {
		try {
			// onEvent is looked up on ICSEventListener, where it is declared. If the lookup fails,
			// the stub class cannot initialise at all.
			$method_onEvent_0 = ICSEventListener.class
					.getMethod(
							"onEvent",
							new java.lang.Class[] { CSEventObject.class });
		} catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError(
					"stub class initialization failed");
		}
	}

	// constructors
	public DummyCSRemoteEventListener_Stub(RemoteRef ref) {
		super(ref);
	}

	// methods from remote interfaces

	// implementation of onEvent(CSEventObject)
	public void onEvent(com.melnebex.util.notification.CSEventObject $param_CSEventObject_1) throws java.lang.Exception {
		// The single event argument goes to the remote side, together with the cached Method and
		// the hash RemoteRef.invoke expects; whatever the remote call throws propagates as
		// Exception.
		ref.invoke(this, $method_onEvent_0,
				new java.lang.Object[] { $param_CSEventObject_1 },
				-3129248737491346440L);
	}

}
