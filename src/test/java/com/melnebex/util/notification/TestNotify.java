/*
 * Tests DefaultNotifySupport directly, without worker threads. testNotifiers uses a custom
 * INotifier that throws for two chosen listeners, and testRemoveOnException uses ICSEventListeners
 * that throw on event type 0; both count the entries from getSelectableListenerEntries after each
 * fireNotify to see which listeners were dropped. testRemoval and testDuplicates check that
 * removeListener and indexOfListener still find a listener wrapped twice in ListenerQueue. A plain
 * addListener registers a listener that is removed when it throws, while addListener(listener,
 * false) keeps it.
 */
package com.melnebex.util.notification;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import junit.framework.TestCase;

public class TestNotify extends TestCase {

    public TestNotify(String arg0) {
        super(arg0);
    }

    public void testNotifiers() {
        EventListener goodListener = new EventListener() {};
        final EventListener badlistener = new EventListener() {};
        final EventListener badlistener2 = new EventListener() {};
        // Each listener is an anonymous class, so equals is identity, and only the two bad
        // listeners make sendNotification throw.
        INotifier notify = new INotifier() {

            @Override
            public void sendNotification(EventListener listener, EventObject event) throws Exception {
                if (listener.equals(badlistener)) {
                    System.out.println("Notified bad listener");
                    throw new Exception("Bad listener");
                }
                else if (listener.equals(badlistener2)) {
                    System.out.println("Notified bad listener2");
                    throw new Exception("Bad listener2");
                }
                else {
                    System.out.println("Notified ok listener");
                }
            }
            
        };
        // Given this notifier, fireNotify sends each event through sendNotification, so a throw
        // there counts as a failing listener.
        DefaultNotifySupport notifier = new DefaultNotifySupport(notify);
        
        CSEventObject event = new CSEventObject(this, 99);
        notifier.addListener(goodListener);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        notifier.fireNotify(event);
        // The list is kept across removeAllListeners, and the size check of 0 after it shows the
        // test expects this list to reflect later changes.
        List listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);
        
        notifier.addListener(badlistener);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        notifier.fireNotify(event);
        listeners = notifier.getSelectableListenerEntries();
        // The throwing listener is dropped during this fire, taking the count from 1 to 0.
        assertTrue(listeners.size()==0);
        
        // here we add good listener first, bad listener last
        notifier.addListener(goodListener);
        notifier.addListener(badlistener);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(event);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);
        
        // here we add the bad listener first, good listener last
        notifier.addListener(badlistener);
        notifier.addListener(goodListener);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(event);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);
        
        // for 2 different types of bad listeners
        notifier.addListener(badlistener);
        notifier.addListener(badlistener2);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(event);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==0);
    }

    public void testRemoveOnException() {
        ICSEventListener listener1 = new ICSEventListener() {
            /**
             * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
             */
            public void onEvent(CSEventObject event) throws Exception {
                int type = event.getType();
                System.out.println("Listener1 received event type " + type);
                if (type == 0)
                    throw new Exception("Bad type");
            }
        };
        ICSEventListener listener2 = new ICSEventListener() {
            /**
             * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
             */
            public void onEvent(CSEventObject event) throws Exception {
                int type = event.getType();
                System.out.println("Listener2 received event type " + type);
            }
        };
        ICSEventListener listener3 = new ICSEventListener() {
            /**
             * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
             */
            public void onEvent(CSEventObject event) throws Exception {
                int type = event.getType();
                System.out.println("Listener3 received event type " + type);
                if (type == 0)
                    throw new Exception("Bad type");
            }
        };
        CSEventObject goodEvent = new CSEventObject(this, 1);
        CSEventObject badEvent = new CSEventObject(this, 0);
        // No INotifier is passed here, and the events reach the listeners' own onEvent methods.
        DefaultNotifySupport notifier = new DefaultNotifySupport();
        // one listener that was to be removed (the default). Add it the first time
        notifier.addListener(listener1);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        notifier.fireNotify(goodEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        notifier.fireNotify(badEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==0);
        // now add the same one again, but as don't-remove
        notifier.addListener(listener1, false);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        // and see that listener doesn't get removed
        notifier.fireNotify(goodEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==1);
        notifier.fireNotify(badEvent);
        List listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);
        
        // one listener that throws, one that doesn't. Add the throwing one first
        notifier.addListener(listener1);
        // listener2 never throws, so in both orders only listener1 is dropped on the bad event,
        // leaving 1.
        notifier.addListener(listener2);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(goodEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(badEvent);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);

        // one listener that throws, one that doesn't. Add the non-throwing one first
        notifier.addListener(listener2);
        notifier.addListener(listener1);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(goodEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(badEvent);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==1);
        notifier.removeAllListeners();
        assertTrue(listeners.size()==0);

        // two remove-on-exception listeners that both throw on the bad event
        notifier.addListener(listener1);
        notifier.addListener(listener3);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(goodEvent);
        assertTrue(notifier.getSelectableListenerEntries().size()==2);
        notifier.fireNotify(badEvent);
        listeners = notifier.getSelectableListenerEntries();
        assertTrue(listeners.size()==0);
        
        // Test for odd exceptions: the listener throws on every other event
        ICSEventListener oddThrower = new ICSEventListener() {
            // Starting at -1 makes the first event raise the count to 0, an even number, so the
            // very first call throws.
            int exceptionCount = -1;
            /**
             * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
             */
            public void onEvent(CSEventObject event) throws Exception {
                exceptionCount++;
                int type = event.getType();
                System.out.println("ioExceptionlistener received event type " + type);
                System.out.println("Exception count " + exceptionCount);
                // The else belongs to the inner if: on even counts, type 1 throws IOException and
                // other types throw a plain Exception, while on odd counts nothing is thrown.
                if (0 == exceptionCount % 2)
                    if (type == 1)
                        throw new IOException("IO Exception");
                    else
                        throw new Exception("Not IO exception");
            }
        };
        // exception count will be 0
        notifier.addListener(oddThrower, true);
        notifier.fireNotify(goodEvent);
        assertEquals(1, listeners.size());
        notifier.fireNotify(badEvent);
        assertEquals(0, listeners.size());  // will be removed
        ICSEventListener oddThrower2 = new ICSEventListener() {
            int exceptionCount = -1;
            /**
             * @see com.melnebex.util.notification.ICSEventListener#onEvent(com.melnebex.util.notification.CSEventObject)
             */
            public void onEvent(CSEventObject event) throws Exception {
                exceptionCount++;
                int type = event.getType();
                System.out.println("ioExceptionlistener received event type " + type);
                System.out.println("Exception count " + exceptionCount);
                if (0 == exceptionCount % 2)
                    if (type == 1)
                        throw new IOException("IO Exception");
                    else
                        throw new Exception("Not IO exception");
            }
        };
        // exception count will be 0 for the first event and exception thrown, 1 for second event but no exception
        notifier.addListener(oddThrower2, false);
        // First fire: the count becomes 0 and type 1 gives an IOException, but the entry added
        // with false stays.
        notifier.fireNotify(goodEvent);
        assertEquals(1, listeners.size());  // won't be removed with exception
        // Second fire: the count is 1, odd, so nothing is thrown.
        notifier.fireNotify(badEvent);
        assertEquals(1, listeners.size()); // still won't be removed at 1, because second time around it won't throw exception
        // Third fire: the count is 2, even, and type 0 takes the plain Exception branch.
        notifier.fireNotify(badEvent);
        assertEquals(1, listeners.size()); // still 1, not removed even though it throws again
    }

    public void testRemoval() {
        DefaultNotifySupport ds = new DefaultNotifySupport();
        EventListener listener1 = new EventListener(){};
        ds.addListener(listener1);
        EventListener listener2 = new EventListener(){};
        // listener2 is registered only inside two nested ListenerQueue wrappers, and the third
        // anonymous listener is never removed, so the list is not empty at the end.
        ds.addListener(new ListenerQueue(new ListenerQueue(listener2)));
        ds.addListener(new EventListener(){});
        // The first removal finds listener2 through both wrappers and returns true, and the second
        // returns false because that entry is gone.
        assertTrue(ds.removeListener(listener2));
        assertFalse(ds.removeListener(listener2));
        assertTrue(ds.removeListener(listener1));
    }
    
    public void testDuplicates() {
        DefaultNotifySupport ds = new DefaultNotifySupport();
        EventListener listener1 = new EventListener(){};
        ds.addListener(new ListenerQueue(new ListenerQueue(listener1)));
        // A fresh double wrapper around the same listener is expected to match the stored entry,
        // as is the bare listener.
        assertTrue(ds.indexOfListener(new ListenerQueue(new ListenerQueue(listener1))) >= 0);
        assertTrue(ds.indexOfListener(listener1) >= 0);
        assertTrue(ds.indexOfListener(new EventListener(){}) < 0);
        // A null argument is expected to give a negative index rather than an exception.
        assertTrue(ds.indexOfListener(null) < 0);
    }
}
