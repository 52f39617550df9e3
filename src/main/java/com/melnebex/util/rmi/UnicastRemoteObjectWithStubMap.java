package com.melnebex.util.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A UnicastRemoteObject that registers its stub in a map so that the
 * implementation can later be looked up from the stub.
 */
public class UnicastRemoteObjectWithStubMap extends UnicastRemoteObject {

    private static StubImplMap map = new StubImplMap();

    private Remote stub;

    public UnicastRemoteObjectWithStubMap() throws RemoteException {
        super();
        // toStub works only because super() has already exported this object; the stub then maps
        // back to this implementation in the shared map.
        stub = toStub(this);
        map.put(stub, this);
    }

    public static Remote stubToImpl(Remote stub) {
        return map.stubToImpl(stub);
    }
}
