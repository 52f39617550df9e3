/*
 * Tests DefaultListenerManager, which subscribes listeners to event sources. testMultipleQueues
 * registers the test object itself with two RemoteSources, fires events from each, waits 200 ms
 * and checks lastEvent after each add, single removal, removeListeners and close.
 * testThroughRegistry binds the manager in an RMI registry on a free port and drives it through
 * its stub with a remote listener, counting what arrives. The class is its own ICSEventListener:
 * onEvent stores the latest event in lastEvent for the assertions to read.
 */
package com.melnebex.util.notification;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import junit.framework.TestCase;

public class TestDefaultListenerManager extends TestCase implements ICSEventListener {
    private DefaultListenerManager manager = null;
    /**
     * Written by onEvent, possibly on a delivery thread other than the test's, and read by the
     * test after its sleep; volatile makes that write visible.
     */
    private volatile CSEventObject lastEvent = null;

    public TestDefaultListenerManager(String arg0) {
        super(arg0);
    }

    protected void setUp() throws Exception {
        super.setUp();
        manager = new DefaultListenerManager(null);
    }

    protected void tearDown() throws Exception {
        manager = null;
        super.tearDown();
    }

    public void testMultipleQueues() {
        try {
            RemoteSource remoteSource1 = new RemoteSource("source1");
            manager.addListener(remoteSource1, this, 3);
            RemoteSource remoteSource2 = new RemoteSource("source2");
            manager.addListener(remoteSource2, this, 3);
            // Reset before every fire so the following assertNull or assertNotNull reflects only
            // this one event.
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            // The source is remoteSource1 rather than the test, because RemoteSource.fireNotify
            // replaces the source the event was built with.
            assertEquals(remoteSource1, lastEvent.getSource());
            assertEquals(1, lastEvent.getType());

            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 2));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource2, lastEvent.getSource());
            assertEquals(2, lastEvent.getType());

            // remove the listener from the first source and verify removal
            manager.removeListener(remoteSource1, this);
            // Only the subscription to remoteSource1 is dropped; the remoteSource2 checks that
            // follow show the other subscription still delivers.
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNull(lastEvent); // no event should be captured

            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 3));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource2, lastEvent.getSource());
            assertEquals(3, lastEvent.getType());

            // now restore the listener and verify
            manager.addListener(remoteSource1, this, 3);
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource1, lastEvent.getSource());
            assertEquals(1, lastEvent.getType());

            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 2));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource2, lastEvent.getSource());
            assertEquals(2, lastEvent.getType());

            // now remove all the queue listeners.
            manager.removeListeners();
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNull(lastEvent); // no event should be captured
            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 2));
            Thread.sleep(200);
            assertNull(lastEvent); // no event should be captured

            // Restore the listeners
            manager.addListener(remoteSource1, this, 3);
            manager.addListener(remoteSource2, this, 3);
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource1, lastEvent.getSource());
            assertEquals(1, lastEvent.getType());

            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 2));
            Thread.sleep(200);
            assertNotNull(lastEvent);
            assertEquals(remoteSource2, lastEvent.getSource());
            assertEquals(2, lastEvent.getType());

            // now close the manager
            manager.close();
            // After close, no event reaches the test, even from sources whose listeners were
            // re-added just before.
            lastEvent = null;
            remoteSource1.fireNotify(new CSEventObject(this, 1));
            Thread.sleep(200);
            assertNull(lastEvent); // no event should be captured
            lastEvent = null;
            remoteSource2.fireNotify(new CSEventObject(this, 2));
            Thread.sleep(200);
            assertNull(lastEvent); // no event should be captured
        } catch (Exception e) {
            // Any exception fails the test with its message instead of propagating.
            assertTrue("Unexpected Exception " + e, false);
        }
    }

    /**
     * Looked up through a registry on a free port, the manager is called through its stub: an
     * event from a remote source reaches a remote listener until removeListener drops it.
     */
    public void testThroughRegistry() throws Exception {
        // Binding a ServerSocket to port 0 makes the system pick a free port; the socket is closed
        // so the registry can take that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Registry registry = LocateRegistry.createRegistry(port);
        final Vector received = new Vector();
        // Exported on creation; reached, like the manager, through its class's stub.
        DummyCSRemoteEventListener listener = new DummyCSRemoteEventListener() {
            public void onEvent(CSEventObject event) {
                received.add(event);
            }
        };
        try {
            // rebind replaces any earlier binding under the same name, and the lookup below
            // returns a stub for the manager.
            registry.rebind("manager", manager);
            IListenerManager remote = (IListenerManager) LocateRegistry.getRegistry(port).lookup("manager");
            // Exporting on port 0 picks an anonymous port, and the returned stub implements the
            // remote interfaces of RemoteSource, which makes the cast valid.
            IRemoteNotifySupport source = (IRemoteNotifySupport) UnicastRemoteObject.exportObject(new RemoteSource("source"), 0);

            remote.addListener(source, listener, 0);
            remote.onEvent(new CSEventObject(source, 7));
            // The count is checked at once, with no sleep, so the test expects delivery to have
            // finished when the remote onEvent call returns.
            assertEquals(1, received.size());
            assertEquals(7, ((CSEventObject) received.get(0)).getType());

            // removeListener returns true for a registered listener, after which event 8 must
            // leave the count at 1.
            assertTrue(remote.removeListener(source, listener));
            remote.onEvent(new CSEventObject(source, 8));
            assertEquals(1, received.size());
            // The test expects removeListeners(source) to return true even though that source's
            // only listener was already removed.
            assertTrue(remote.removeListeners(source));
        } finally {
            manager.close();
            // Force-unexporting the listener, manager and registry with true frees their RMI
            // exports even if calls are still in progress.
            UnicastRemoteObject.unexportObject(listener, true);
            UnicastRemoteObject.unexportObject(manager, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /**
     * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
     */
    public void onEvent(CSEventObject event) throws Exception {
        // Only the latest event is kept; each call overwrites the previous one.
        lastEvent = event;
    }

}
