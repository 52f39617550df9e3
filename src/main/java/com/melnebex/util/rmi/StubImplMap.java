package com.melnebex.util.rmi;

import java.lang.ref.WeakReference;
import java.rmi.Remote;
import java.util.WeakHashMap;

/**
 * This class is used to store a relationship between a RemoteStub and it's associated 
 * implementation object.
 *
 */
public class StubImplMap {

	/**
	 * Stubs are held weakly as keys and implementation objects through WeakReferences,
	 * so entries in this map keep neither of them alive.
	 */
	private WeakHashMap map = new WeakHashMap();
	
	public StubImplMap() {
		super();
	}

	/**
	 * Synchronized because a WeakHashMap is not thread safe, so all accesses to the map
	 * must be synchronized.
	 */
	public synchronized void put(Remote stub, Remote impl) {
		// A later put for an equal stub replaces the earlier impl.
		this.map.put(stub, new WeakReference(impl));
	}

	/**
	 * Synchronized because a WeakHashMap is not thread safe, so all accesses to the map
	 * must be synchronized.
	 */
	public synchronized Remote stubToImpl(Remote stub) {
		// Lookup uses the stub's equals and hashCode, so any stub equal to a stored one finds its
		// entry. Objects never put are returned unchanged.
		WeakReference wr = (WeakReference) this.map.get(stub);

		// If there is no WeakReference associated with the stub then the WeakReference 
		// has been cleared from the map or this is not a stub.
		if (wr == null) {
			return stub;
		}

		// At this point we know that this is a stub so get the implementation object from the WeakReference.
		Remote impl = (Remote) wr.get();

		// If indeed the remote impl has disappeared from the WeakReference then return the stub as this part
		// of the stubImplMap is now stale.
		return (impl == null) ? stub : impl;
	}
}
