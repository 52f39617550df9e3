/*
 * Tests a technology adapter's lifecycle and its message paths using test doubles. setUp builds
 * three adapters, configures them through string attributes that name the transformer, peer writer
 * and peer reader classes, then opens and activates them. tearDown undoes this in reverse order.
 * One adapter gets a peer application manager of its own, while the other two name the same
 * registered service and must share one manager, writer, reader and reader task. The tests send
 * outbound messages through onMessageFromFix into the writer, feed inbound result sets through the
 * polled reader into getAndClearMessages, and inject exceptions into the doubles to check error
 * marking, deactivation and recovery.
 */
package com.melnebex.fix.processor;

import com.melnebex.fix.ConnectionPoint;
import com.melnebex.fix.Party;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.fix.exception.PeerApplicationException;
import com.melnebex.fix.manager.ISessionManager;
import com.melnebex.fix.message.Message;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.service.ServiceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import junit.framework.TestCase;

/**
 * JUnit 3 test case: every test method runs between setUp and tearDown, so each one starts with
 * all three adapters and the service open and active.
 */
public class TechnologyAdapterBaseTestCase extends TestCase
{

    /**
     * Adapter configured without a service name, which gives it a manager, writer, reader and
     * reader task of its own.
     */
    private UtTechnologyAdapterBase adapter;
    /**
     * Transformer built by the exclusive adapter from its class-name attribute; tests tell it
     * which object to return or which exception to throw.
     */
    private UtTransformer exclusiveTransformer;
    /**
     * Bound to the shared service together with sharedAdapter2; the send threads in
     * testOnMessageFromFixToSharedWriter call it concurrently.
     */
    UtTechnologyAdapterBase sharedAdapter1; // package access for inner classes
    UtTransformer sharedTransformer1; // package access for inner classes
    UtTechnologyAdapterBase sharedAdapter2; // package access for inner classes
    UtTransformer sharedTransformer2; // package access for inner classes

    /**
     * Exclusive components saved in open() so that close() can still check their state after the
     * adapter stops returning its manager.
     */
    private IPeerApplicationManager exclusiveManager;
    private UtPeerApplicationWriter exclusiveWriter;
    private UtPeerApplicationReader exclusiveReader;
    private UtTechnologyAdapterBase.UtPolledPeerReaderTask exclusiveReaderTask;

    /**
     * One manager reached through sharedAdapter1; open() asserts that sharedAdapter2 returns this
     * same instance.
     */
    private IPeerApplicationManager sharedManager;
    private UtPeerApplicationWriter sharedWriter;
    private UtPeerApplicationReader sharedReader;
    private UtTechnologyAdapterBase.UtPolledPeerReaderTask sharedReaderTask;
    /**
     * Registered with ServiceManager under SERVICE_NAME in configure(); the shared adapters
     * receive this object as their manager.
     */
    private PeerApplicationManagerService service;

    private static final String ID1 = "technologyAdapter1";
    private static final String ID2 = "technologyAdapter2";
    private static final String ID3 = "technologyAdapter3";
    /**
     * Passed to the adapters as a string attribute and reused as the wait given to
     * getAndClearMessages.
     */
    private static final long POLLING_INTERVAL = 1000;
    /**
     * Also used in milliseconds as the sleep and as the timeout for the result-set wait helpers in
     * the reader tests.
     */
    private static final long RECOVERY_INTERVAL = 2000;
    private static final String SERVICE_NAME = "service";


    /**
     * configure runs before open because open() expects the shared adapters to come back with the
     * registered service as their manager. activate runs after open because it checks the writer,
     * reader and task references that open() saved.
     */
    protected void setUp() throws Exception
    {
        adapter = new UtTechnologyAdapterBase(new UtSessionManager(new ConnectionPoint(new Party("THEM"), new Party("US"))));
        sharedAdapter1 = new UtTechnologyAdapterBase(new UtSessionManager(new ConnectionPoint(new Party("THEM1"), new Party("US"))));
        sharedAdapter2 = new UtTechnologyAdapterBase(new UtSessionManager(new ConnectionPoint(new Party("THEM2"), new Party("US"))));
        service = new PeerApplicationManagerService();

        configure();
        open();
        activate();
    }


    /**
     * Mirror of setUp. deactivate runs before close because close() sets the manager fields to
     * null, and deactivate still reads them. unconfigure runs last and removes the service, so the
     * next setUp can register a new one under the same name.
     */
    protected void tearDown() throws Exception
    {
        deactivate();
        close();
        unconfigure();
    }


    /**
     * All settings are strings. Only the shared adapters receive peerApplicationManagerService,
     * and that is what makes them share a manager while adapter builds its own.
     */
    private void configure()
    {
        adapter.setAttribute("id", ID1);
        // On first use the Class is loaded and stored in the static field; its name is then read.
        // Every later line in this method reuses the stored Class instead of loading it again.
        adapter.setAttribute("transformer", (transformerClass == null ? (transformerClass = classForName("com.melnebex.fix.processor.UtTransformer")) : transformerClass).getName());
        adapter.setAttribute("peerWriter", (peerWriterClass == null ? (peerWriterClass = classForName("com.melnebex.fix.processor.UtPeerApplicationWriter")) : peerWriterClass).getName());
        adapter.setAttribute("peerReader", (peerReaderClass == null ? (peerReaderClass = classForName("com.melnebex.fix.processor.UtPeerApplicationReader")) : peerReaderClass).getName());
        adapter.setAttribute("peerPollingInterval", Long.toString(POLLING_INTERVAL));
        adapter.setAttribute("peerRecoveryInterval", Long.toString(RECOVERY_INTERVAL));

        sharedAdapter1.setAttribute("id", ID2);
        sharedAdapter1.setAttribute("transformer", (transformerClass == null ? (transformerClass = classForName("com.melnebex.fix.processor.UtTransformer")) : transformerClass).getName());
        sharedAdapter1.setAttribute("peerApplicationManagerService", SERVICE_NAME);
        sharedAdapter1.setAttribute("peerWriter", (peerWriterClass == null ? (peerWriterClass = classForName("com.melnebex.fix.processor.UtPeerApplicationWriter")) : peerWriterClass).getName());
        sharedAdapter1.setAttribute("peerReader", (peerReaderClass == null ? (peerReaderClass = classForName("com.melnebex.fix.processor.UtPeerApplicationReader")) : peerReaderClass).getName());
        sharedAdapter1.setAttribute("peerPollingInterval", Long.toString(POLLING_INTERVAL));
        sharedAdapter1.setAttribute("peerRecoveryInterval", Long.toString(RECOVERY_INTERVAL));

        sharedAdapter2.setAttribute("id", ID3);
        sharedAdapter2.setAttribute("transformer", (transformerClass == null ? (transformerClass = classForName("com.melnebex.fix.processor.UtTransformer")) : transformerClass).getName());
        sharedAdapter2.setAttribute("peerApplicationManagerService", SERVICE_NAME);
        sharedAdapter2.setAttribute("peerWriter", (peerWriterClass == null ? (peerWriterClass = classForName("com.melnebex.fix.processor.UtPeerApplicationWriter")) : peerWriterClass).getName());
        sharedAdapter2.setAttribute("peerReader", (peerReaderClass == null ? (peerReaderClass = classForName("com.melnebex.fix.processor.UtPeerApplicationReader")) : peerReaderClass).getName());
        sharedAdapter2.setAttribute("peerPollingInterval", Long.toString(POLLING_INTERVAL));
        sharedAdapter2.setAttribute("peerRecoveryInterval", Long.toString(RECOVERY_INTERVAL));

        // The service must carry the same name the shared adapters were given before it is added
        // to the process-wide ServiceManager instance.
        service.setServiceName(SERVICE_NAME);
        ServiceManager.getInstance().addService(service);
    }


    /**
     * Only the exclusive adapter's attributes are cleared, by passing an empty table. The shared
     * adapters are replaced with new objects by the next setUp.
     */
    private void unconfigure()
    {
        // Removing the service keeps the ServiceManager instance returned by getInstance from
        // holding an entry that outlives this test.
        adapter.setAttributes(new Hashtable());
        ServiceManager.getInstance().removeService(service);
    }


    /**
     * Checks the open protocol for each component: openComponent returns false here and the
     * component then reports open. Opening an adapter builds its transformer and manager, and the
     * manager's writer and reader are open afterwards. Refresh calls at the end check that a
     * refresh reaches the writer and reader.
     */
    private void open() throws Exception
    {
        assertFalse(service.openComponent());
        assertTrue(service.isComponentOpen());

        assertFalse(adapter.openComponent());
        assertTrue(adapter.isComponentOpen());
        exclusiveTransformer = (UtTransformer) adapter.getTransformer();
        assertNotNull(exclusiveTransformer);

        exclusiveManager = adapter.getPeerApplicationManager();
        assertNotNull(exclusiveManager);
        assertTrue(exclusiveManager.isComponentOpen());
        exclusiveWriter = (UtPeerApplicationWriter) exclusiveManager.getWriter();
        assertNotNull(exclusiveWriter);
        assertTrue(exclusiveWriter.isComponentOpen());
        exclusiveReader = (UtPeerApplicationReader) exclusiveManager.getReader();
        assertNotNull(exclusiveReader);
        assertTrue(exclusiveReader.isComponentOpen());
        exclusiveReaderTask = (UtTechnologyAdapterBase.UtPolledPeerReaderTask) exclusiveManager.getReaderTask();
        assertNotNull(exclusiveReaderTask);
        // The reader task exists after open but must not continue until activate() runs.
        assertFalse(exclusiveReaderTask.shouldContinue());

        assertFalse(sharedAdapter1.openComponent());
        assertTrue(sharedAdapter1.isComponentOpen());
        sharedTransformer1 = (UtTransformer) sharedAdapter1.getTransformer();
        assertNotNull(sharedTransformer1);
        assertFalse(sharedAdapter2.openComponent());
        assertTrue(sharedAdapter2.isComponentOpen());
        sharedTransformer2 = (UtTransformer) sharedAdapter2.getTransformer();
        assertNotNull(sharedTransformer2);
        sharedManager = sharedAdapter1.getPeerApplicationManager();
        assertNotNull(sharedManager);
        // The shared adapters use the registered service object itself as their manager rather
        // than building a private one.
        assertTrue(sharedManager instanceof PeerApplicationManagerService);
        assertTrue(sharedManager.isComponentOpen());
        IPeerApplicationManager manager = sharedAdapter2.getPeerApplicationManager();
        assertNotNull(manager);
        assertTrue(sharedManager == manager); // must be the same manager
        sharedWriter = (UtPeerApplicationWriter) sharedManager.getWriter();
        assertNotNull(sharedWriter);
        assertTrue(sharedWriter.isComponentOpen());
        sharedReader = (UtPeerApplicationReader) sharedManager.getReader();
        assertNotNull(sharedReader);
        assertTrue(sharedReader.isComponentOpen());
        sharedReaderTask = (UtTechnologyAdapterBase.UtPolledPeerReaderTask) sharedManager.getReaderTask();
        assertNotNull(sharedReaderTask);
        assertFalse(sharedReaderTask.shouldContinue());

        // Refreshing must keep the same transformer instance and pass a refresh on to the writer
        // and reader.
        adapter.refreshComponent();
        UtTransformer tempTransformer = (UtTransformer) adapter.getTransformer();
        assertNotNull(tempTransformer);
        assertTrue(exclusiveTransformer == tempTransformer); // must be the same transformer
        // getAndClearWasRefreshed resets the flag, so each later check only sees the refresh that
        // came just before it.
        assertTrue(exclusiveWriter.getAndClearWasRefreshed());
        assertTrue(exclusiveReader.getAndClearWasRefreshed());
        sharedAdapter1.refreshComponent();
        assertTrue(sharedWriter.getAndClearWasRefreshed());
        assertTrue(sharedReader.getAndClearWasRefreshed());
        // The second shared adapter refreshes the same writer and reader again; the flags cleared
        // after sharedAdapter1 make this a separate check.
        sharedAdapter2.refreshComponent();
        assertTrue(sharedWriter.getAndClearWasRefreshed());
        assertTrue(sharedReader.getAndClearWasRefreshed());
    }


    /**
     * closeComponent returns true for each adapter here, and afterwards the adapter returns a null
     * manager. The writer, reader and task references saved in open() are the only way left to
     * check that they closed.
     */
    private void close() throws Exception
    {
        assertTrue(adapter.closeComponent());
        assertFalse(adapter.isComponentOpen());
        exclusiveManager = adapter.getPeerApplicationManager();
        assertNull(exclusiveManager);
        assertFalse(exclusiveReader.isComponentOpen());
        assertFalse(exclusiveWriter.isComponentOpen());
        assertFalse(exclusiveReaderTask.shouldContinue());

        assertTrue(sharedAdapter1.closeComponent());
        assertFalse(sharedAdapter1.isComponentOpen());
        sharedManager = sharedAdapter1.getPeerApplicationManager();
        assertNull(sharedManager);
        // Closing the first shared adapter is already enough for the shared reader, writer and
        // task to report closed or stopped.
        assertFalse(sharedReader.isComponentOpen());
        assertFalse(sharedWriter.isComponentOpen());
        assertFalse(sharedReaderTask.shouldContinue());

        assertTrue(sharedAdapter2.closeComponent());
        assertFalse(sharedAdapter2.isComponentOpen());
        sharedManager = sharedAdapter2.getPeerApplicationManager();
        assertNull(sharedManager);

        // Unlike the adapters, the service returns false from closeComponent, just as it did from
        // openComponent.
        assertFalse(service.closeComponent());
        assertFalse(service.isComponentOpen());
    }


    /**
     * The service is activated first, then the adapters. Activation turns on the writer and reader
     * and lets the polling task continue.
     */
    private void activate() throws Exception
    {
        assertFalse(service.setComponentActive(true));
        assertTrue(service.isComponentActive());

        assertFalse(adapter.setComponentActive(true));
        assertTrue(adapter.isComponentActive());
        assertTrue(exclusiveWriter.isComponentActive());
        assertTrue(exclusiveReader.isComponentActive());
        assertTrue(exclusiveReaderTask.shouldContinue());

        assertFalse(sharedAdapter1.setComponentActive(true));
        assertTrue(sharedAdapter1.isComponentActive());
        // The shared writer, reader and task are checked only after both shared adapters are
        // active.
        assertFalse(sharedAdapter2.setComponentActive(true));
        assertTrue(sharedAdapter2.isComponentActive());
        assertTrue(sharedWriter.isComponentActive());
        assertTrue(sharedReader.isComponentActive());
        assertTrue(sharedReaderTask.shouldContinue());
    }


    /**
     * setComponentActive(false) returns true for the adapters here but false for the service,
     * which is switched off last. The shared manager is checked as inactive only after both shared
     * adapters are off.
     */
    private void deactivate() throws Exception
    {
        assertTrue(adapter.setComponentActive(false));
        assertFalse(adapter.isComponentActive());
        assertFalse(exclusiveManager.isComponentActive());
        assertFalse(exclusiveWriter.isComponentActive());
        assertFalse(exclusiveReader.isComponentActive());
        assertFalse(exclusiveReaderTask.shouldContinue());

        assertTrue(sharedAdapter1.setComponentActive(false));
        assertFalse(sharedAdapter1.isComponentActive());
        assertTrue(sharedAdapter2.setComponentActive(false));
        assertFalse(sharedAdapter2.isComponentActive());
        assertFalse(sharedManager.isComponentActive());
        assertFalse(sharedWriter.isComponentActive());
        assertFalse(sharedReader.isComponentActive());
        assertFalse(sharedReaderTask.shouldContinue());

        assertFalse(service.setComponentActive(false));
        assertFalse(service.isComponentActive());
    }


    /**
     * Outbound path: the message goes through the transformer, and the writer receives the result.
     * The catches show which exceptions reach the caller unchanged (UnsupportedOperationException
     * from the transformer, IllegalArgumentException from the writer) and which arrive as
     * MessageException (IllegalArgumentException from the transformer).
     */
    public void testOnMessageFromFixToExclusiveWriter() throws Exception
    {
        Message message = new Message();
        MessageEvent event = new MessageEvent(this, message);
        // Reset after each block so that an exception caught in one block cannot satisfy the next
        // block's assertion.
        boolean caught = false;

        // test unsupported operation exception
        try
        {
            exclusiveTransformer.setUnsupportedOperationException(new UnsupportedOperationException());
            adapter.onMessageFromFix(event, message);
        }
        catch (UnsupportedOperationException exception)
        {
            caught = true;
        }
        finally
        {
            // Cleared in finally so that a failing block does not leave the transformer throwing
            // during the later steps.
            exclusiveTransformer.setUnsupportedOperationException(null);
        }
        assertTrue(caught);
        caught = false;

        // test message exception
        try
        {
            exclusiveTransformer.setIllegalArgumentException(new IllegalArgumentException());
            adapter.onMessageFromFix(event, message);
        }
        catch (MessageException exception)
        {
            caught = true;
        }
        finally
        {
            exclusiveTransformer.setIllegalArgumentException(null);
        }
        assertTrue(caught);
        caught = false;

        // once more
        Object transformedMessage = new Object();
        // Once a transformed object is set, the writer must receive that exact object.
        exclusiveTransformer.setTransformedMessage(transformedMessage);
        adapter.onMessageFromFix(event, message);
        Object lastWrite = exclusiveWriter.getLastWrite();
        assertNotNull(lastWrite);
        assertEquals(transformedMessage, lastWrite);

        // test illegal argument exception
        try
        {
            exclusiveWriter.setIllegalArgumentException(new IllegalArgumentException());
            adapter.onMessageFromFix(event, message);
        }
        catch (IllegalArgumentException exception)
        {
            caught = true;
        }
        finally
        {
            exclusiveWriter.setIllegalArgumentException(null);
        }
        assertTrue(caught);
        caught = false;

        // test peer application exception
        try
        {
            // A PeerApplicationException from the writer takes the writer out of service and
            // deactivates it. The type seen by the caller is not pinned down, so any Exception is
            // accepted.
            exclusiveWriter.setPeerApplicationException(new PeerApplicationException());
            adapter.onMessageFromFix(event, message);
        }
        catch (Exception exception)
        {
            caught = true;
        }
        finally
        {
            exclusiveWriter.setPeerApplicationException(null);
        }
        assertTrue(caught);
        assertFalse(exclusiveManager.isWriterInService());
        assertFalse(exclusiveWriter.isComponentActive());

        // once more
        transformedMessage = new Object();
        exclusiveTransformer.setTransformedMessage(transformedMessage);
        // The next send must return the writer to service and make it active again before it
        // writes, so a writer failure only affects the message that hit it.
        adapter.onMessageFromFix(event, message);
        assertTrue(exclusiveManager.isWriterInService());
        assertTrue(exclusiveWriter.isComponentActive());
        lastWrite = exclusiveWriter.getLastWrite();
        assertNotNull(lastWrite);
        assertEquals(transformedMessage, lastWrite);
        caught = false;

        // test forced inactive
        exclusiveWriter.setForceReportInactive(true);
        transformedMessage = new Object();
        exclusiveTransformer.setTransformedMessage(transformedMessage);
        try
        {
            adapter.onMessageFromFix(event, message);
        }
        catch (Exception exception)
        {
            caught = true;
        }
        assertTrue(caught);

        exclusiveWriter.setForceReportInactive(false);
    }


    /**
     * Both shared adapters write through one writer, so getAllMessages collects messages from both
     * adapters. The two threads then send at the same time through different adapters into that
     * single writer.
     */
    public void testOnMessageFromFixToSharedWriter() throws Exception
    {
        Message message = new Message();
        MessageEvent event = new MessageEvent(this, message);
        Object transformedMessage = new Object();
        sharedTransformer1.setTransformedMessage(transformedMessage);
        sharedAdapter1.onMessageFromFix(event, message);
        Object lastWrite = sharedWriter.getLastWrite();
        assertNotNull(lastWrite);
        assertEquals(transformedMessage, lastWrite);

        message = new Message();
        event = new MessageEvent(this, message);
        transformedMessage = new Object();
        sharedTransformer2.setTransformedMessage(transformedMessage);
        sharedAdapter2.onMessageFromFix(event, message);
        lastWrite = sharedWriter.getLastWrite();
        assertNotNull(lastWrite);
        assertEquals(transformedMessage, lastWrite);
        // One message from each adapter has reached the single shared writer.
        assertEquals(2, sharedWriter.getAllMessages().size());

        // Each loop sends 1000 new messages and swallows failures; the count after both threads
        // finish is the only check.
        Thread thread1 = new Thread()
        {
            public void run()
            {
                for (int i = 0; i < 1000; i++)
                {
                    try
                    {
                        Message threadMessage = new Message();
                        sharedAdapter1.onMessageFromFix(new MessageEvent(this, threadMessage), threadMessage);
                    }
                    catch (Exception exception)
                    {
                        // the final message count shows the failure
                    }
                }
            }
        };
        Thread thread2 = new Thread()
        {
            public void run()
            {
                for (int i = 0; i < 1000; i++)
                {
                    try
                    {
                        Message threadMessage = new Message();
                        sharedAdapter2.onMessageFromFix(new MessageEvent(this, threadMessage), threadMessage);
                    }
                    catch (Exception exception)
                    {
                        // the final message count shows the failure
                    }
                }
            }
        };
        thread1.start();
        thread2.start();
        // join waits for both loops to finish before the count is read, so the assertion sees
        // every write.
        thread1.join();
        thread2.join();
        assertEquals(2000, sharedWriter.getAllMessages().size());
    }


    /**
     * Inbound path: a result set handed to the reader is picked up by the polling task, marked
     * read, transformed, passed to the adapter and marked sent. getAndClearMessages then returns
     * what the adapter received. The error cases show which failures mark the set as an error, and
     * which of them deactivate the reader.
     */
    public void testOnMessageToFixFromExclusiveReader() throws Exception
    {
        // The reader is switched off here, and later error cases assert that it is active again
        // before they finish.
        Thread.sleep(RECOVERY_INTERVAL);   // wait for the recovery interval
        exclusiveReader.setComponentActive(false); // deactivate the reader

        // Each wait helper and getAndClearMessages gets a bounded wait, so a step that never
        // happens fails the test instead of hanging it.
        final long timeout = RECOVERY_INTERVAL; // timeout
        List list;

        // try a good message
        Message message1 = new Message();
        List messages = new ArrayList();
        messages.add(message1);
        UtPeerApplicationResultSet resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        exclusiveReader.setResultSet(resultSet);
        // For a good message, the read and sent marks must both appear, and the error mark must
        // stay off.
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.waitUntilMarkedAsSentSet(timeout));
        assertTrue(resultSet.verifyMarkedAsErrorNotSet(timeout));
        // Expects exactly one message; the test then checks it is the same object that was placed
        // in the result set.
        list = adapter.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(1, list.size());
        assertTrue(message1 == (Message) list.get(0)); // must be the same message

        // now try a message that is already marked as read
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        // Marked as read before it is handed over: the message is still delivered, and delivery
        // must leave a value in field 97.
        resultSet.markAsRead();
        resultSet.setResultSet(messages);
        exclusiveReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.waitUntilMarkedAsSentSet(timeout));
        assertTrue(resultSet.verifyMarkedAsErrorNotSet(timeout));
        list = adapter.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(1, list.size());
        Message receivedMessage = (Message) list.get(0);
        assertTrue(message1 == receivedMessage); // must be the same message
        assertNotNull(receivedMessage.getValue(97));

        // test unsupported operation exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        try
        {
            // A transformer failure marks the set as an error with no read or sent mark, and
            // nothing is delivered. The reader stays active, so one bad message does not stop
            // polling.
            exclusiveTransformer.setUnsupportedOperationException(new UnsupportedOperationException());
            exclusiveReader.setResultSet(resultSet);
            assertTrue(resultSet.waitUntilMarkedAsErrorSet(timeout));
            assertTrue(resultSet.verifyMarkedAsReadNotSet(timeout));
            assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
            list = adapter.getAndClearMessages(POLLING_INTERVAL, 1);
            assertNotNull(list);
            assertEquals(0, list.size());
            assertTrue(exclusiveReader.isComponentActive()); // should still be active
        }
        finally
        {
            exclusiveTransformer.setUnsupportedOperationException(null);
        }

        // test illegal argument exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        try
        {
            exclusiveTransformer.setIllegalArgumentException(new IllegalArgumentException());
            exclusiveReader.setResultSet(resultSet);
            assertTrue(resultSet.waitUntilMarkedAsErrorSet(timeout));
            assertTrue(resultSet.verifyMarkedAsReadNotSet(timeout));
            assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
            list = adapter.getAndClearMessages(POLLING_INTERVAL, 1);
            assertNotNull(list);
            assertEquals(0, list.size());
            assertTrue(exclusiveReader.isComponentActive()); // should still be active
        }
        finally
        {
            exclusiveTransformer.setIllegalArgumentException(null);
        }

        // test null pointer exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        try
        {
            // A NullPointerException from the transformer is handled the same way as the other
            // transformer failures; the wait for the empty result is doubled here.
            exclusiveTransformer.setNullPointerException(new NullPointerException());
            exclusiveReader.setResultSet(resultSet);
            assertTrue(resultSet.waitUntilMarkedAsErrorSet(timeout));
            assertTrue(resultSet.verifyMarkedAsReadNotSet(timeout));
            assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
            list = adapter.getAndClearMessages(POLLING_INTERVAL*2, 1);
            assertNotNull(list);
            assertEquals(0, list.size());
            assertTrue(exclusiveReader.isComponentActive()); // should still be active
        }
        finally
        {
            exclusiveTransformer.setNullPointerException(null);
        }

        // test fire message exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        // The failure when passing the message to the adapter comes after the read mark. The set
        // therefore ends up both read and in error but never sent, and the reader still stays
        // active.
        adapter.setFireMessageException(new IOException());
        exclusiveReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.waitUntilMarkedAsErrorSet(timeout)); // should be marked as an error
        assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
        list = adapter.getAndClearMessages(POLLING_INTERVAL*2, 1);
        assertNotNull(list);
        assertEquals(0, list.size());
        assertTrue(exclusiveReader.isComponentActive()); // should *still* be active
        adapter.setFireMessageException(null);

        // test markAsRead exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        // A failure while marking the set as read also gives an error mark, but unlike the
        // transformer failures it deactivates the reader.
        resultSet.setMarkAsReadException(new NullPointerException());
        exclusiveReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsErrorSet(timeout));
        assertTrue(resultSet.verifyMarkedAsReadNotSet(timeout));
        assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
        list = adapter.getAndClearMessages(POLLING_INTERVAL*2, 1);
        assertNotNull(list);
        assertEquals(0, list.size());
        assertTrue(exclusiveReader.getAndClearWasDeactivated()); // should have been deactivated

        // test markAsSent exception
        message1 = new Message();
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        // A failure while marking as sent still delivers the message and leaves no error mark, but
        // it does deactivate the reader.
        resultSet.setMarkAsSentException(new NullPointerException());
        exclusiveReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.verifyMarkedAsSentNotSet(timeout));
        assertTrue(resultSet.verifyMarkedAsErrorNotSet(timeout)); // should not be marked in error
        list = adapter.getAndClearMessages(POLLING_INTERVAL*2, 1);
        assertNotNull(list);
        assertEquals(1, list.size());
        assertTrue(message1 == (Message) list.get(0)); // must be the same message
        assertTrue(exclusiveReader.getAndClearWasDeactivated()); // should have been deactivated
    }


    /**
     * The shared manager routes each inbound message by field 56. The adapter whose session gives
     * that value from getTargetCompId receives the message; a message without the field reaches
     * neither adapter.
     */
    public void testOnMessageToFixFromSharedReader() throws Exception
    {
        final long timeout = RECOVERY_INTERVAL; // timeout
        List list;
        // Values taken from each adapter's session; writing one of them into field 56 targets that
        // adapter alone.
        String sessionId1 = getTargetCompId(sharedAdapter1.getSessionManager());
        String sessionId2 = getTargetCompId(sharedAdapter2.getSessionManager());

        // try a message without a target comp id, nothing should be received
        Message message0 = new Message();
        List messages = new ArrayList();
        messages.add(message0);
        UtPeerApplicationResultSet resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        sharedReader.setResultSet(resultSet);
        // The unmatched message gets neither a read nor a sent mark within the timeout, and the
        // third assertion expects the error mark to be set.
        assertFalse(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertFalse(resultSet.waitUntilMarkedAsSentSet(timeout));
        assertFalse(resultSet.verifyMarkedAsErrorNotSet(timeout));
        list = sharedAdapter1.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(0, list.size()); // no message received
        list = sharedAdapter2.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(0, list.size()); // no message received

        // try a good message
        Message message1 = new Message();
        // Aimed at sharedAdapter1 only; sharedAdapter2 must receive nothing.
        message1.setValue(56, sessionId1);
        messages = new ArrayList();
        messages.add(message1);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        sharedReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.waitUntilMarkedAsSentSet(timeout));
        assertTrue(resultSet.verifyMarkedAsErrorNotSet(timeout));
        list = sharedAdapter1.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(1, list.size());
        assertTrue(message1 == (Message) list.get(0)); // must be the same message
        list = sharedAdapter2.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(0, list.size()); // no message received

        // The same check the other way round: message2 is aimed at sharedAdapter2, and
        // sharedAdapter1 must receive nothing.
        Message message2 = new Message();
        message2.setValue(56, sessionId2);
        messages = new ArrayList();
        messages.add(message2);
        resultSet = new UtPeerApplicationResultSet();
        resultSet.setResultSet(messages);
        sharedReader.setResultSet(resultSet);
        assertTrue(resultSet.waitUntilMarkedAsReadSet(timeout));
        assertTrue(resultSet.waitUntilMarkedAsSentSet(timeout));
        assertTrue(resultSet.verifyMarkedAsErrorNotSet(timeout));
        list = sharedAdapter2.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(1, list.size());
        assertTrue(message2 == (Message) list.get(0)); // must be the same message
        list = sharedAdapter1.getAndClearMessages(POLLING_INTERVAL, 1);
        assertNotNull(list);
        assertEquals(0, list.size()); // no message received
    }


    /**
     * Follows the chain from session manager to connection point, external party and ID
     * properties, and returns the compid property found there.
     */
    private String getTargetCompId(ISessionManager sessionManager)
    {
        return sessionManager.getConnectionPoint().getExternalParty().getIDProperties().getProperty("compid");
    }


    /**
     * Filled on first use by the conditional expressions in configure(). Being static, each class
     * is loaded once and reused by every later setUp in the same class loader.
     */
    private static Class peerWriterClass;
    private static Class peerReaderClass;
    private static Class transformerClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the expressions in configure() need no try block.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }


}
