/*
 * Base JUnit case that builds a FIX message-processor chain from XML and captures the messages
 * reaching each end. makeChain creates the chain under a source EndPoint, takes the first EndPoint
 * found below it as the sink, sets each end's routing side, and opens and activates the source.
 * tearDown drops both ends and clears the shared MessageProcessorRegistry. EndPoint counts
 * received messages and lets a test block in waitForLast until maxMessages arrive.
 */
package com.melnebex.fix.processor.test;

import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.FIXRoutingHint;
import com.melnebex.fix.processor.FIXSourceListenerBase;
import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.fix.processor.MessageProcessorRegistry;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.messaging.IMessage;
import com.melnebex.util.messaging.MessageEvent;
import com.melnebex.util.xml.XMLUtility;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

import org.w3c.dom.Element;

public abstract class AbstractMessageProcessorTestCase extends TestCase {
	private static final String SKIP_AUTOMATIC_JUNIT_TESTING = "SKIP_AUTOMATIC_JUNIT_TESTING";
	
    /**
     * Chain XML can include this fragment to add an EndPoint, which makeChain then finds as the
     * sink.
     */
    public static final String SINK_ELEMENT = new StringBuffer().append("<GenericProcessor class='")
                  .append(EndPoint.class.getName()).append("' />").toString();
    private static final ILogger logger = LoggerManager.getLogger(AbstractMessageProcessorTestCase.class);
    private EndPoint sink;
    private EndPoint source;
    
	public AbstractMessageProcessorTestCase(String name) {
		super(name);
	}

	public AbstractMessageProcessorTestCase() {
		super();
	}

	public EndPoint getSink() {
		return sink;
	}

	public EndPoint getSource() {
		return source;
	}

	public void tearDown() {
		source = null;
		sink = null;
		// Clearing the shared registry keeps processors registered by one test from carrying into
		// the next.
		MessageProcessorRegistry.getInstance().clear();
	}
	
	public void makeChain(String xml) throws Exception {
		source = new EndPoint();
		sink = null;

		Element root = XMLUtility.parse(new ByteArrayInputStream(xml.getBytes()), false, null).getDocumentElement();
		source.createProcessorChain(IFIXMessageProcessor.class, root);
		// The sink is the first EndPoint found depth-first below the source, and the assertion
		// fails the test when the XML contains none.
		sink = findEndPoint(IFIXMessageProcessor.class, source);
		assertNotNull(sink);
		source.setBuySide(true);
		source.messageSide = true;
		sink.messageSide = false;
		source.openComponent();
		assertTrue(source.getMessageProcessors(IFIXMessageProcessor.class).length > 0);
		
		source.clear();
		sink.clear();
		source.setComponentActive(true);
	}

	/**
	 * Searches depth-first through each processor's children of the given class and returns the
	 * first EndPoint it meets, or null if there is none.
	 */
	private EndPoint findEndPoint(Class cls, IFIXMessageProcessor currentProcessor) {
		IFIXMessageProcessor[] procs = currentProcessor.getMessageProcessors(cls);

		for (int i = 0; i < procs.length; i++) {
			IFIXMessageProcessor processor = procs[i];
			if (processor instanceof EndPoint)
				return (EndPoint)processor;
			else {
				EndPoint ep = findEndPoint(cls,processor);
				if (ep != null)
					return ep;
			}
		}
		return null;
	}

	public static class EndPoint extends FIXSourceListenerBase {
		private long startTime = 0;
		private long endTime = 0;
		private int count = 0;
		private int maxMessages = 100;
		private Message lastMessage = null;
		private boolean messageSide;
		
		public long getStartTime() {
			return startTime;
		}
		
		public long getEndTime() {
			return endTime;
		}
		
		public int getCount() {
			return count;
		}
		
		public int getMaxMessages() {
			return maxMessages;
		}

		public void setMaxMessages(int i) {
			maxMessages = i;	
		}
		
		public Message getLastMessage() {
			return lastMessage;
		}
		
		public void setLastMessage(Message msg) {
			lastMessage = msg;
		}
		
		public void clear() {
			// This also sets maxMessages to 0, so until setMaxMessages is called, recvMessage
			// records no end time and waitForLast returns at once.
			endTime = startTime = count = maxMessages = 0;
			lastMessage = null;
		}
		
		public void onMessageFromFix(MessageEvent event, com.melnebex.fix.message.Message msg) throws Exception {
			recvMessage(msg);
		}
		
		public void onMessageToFix(MessageEvent event, com.melnebex.fix.message.Message msg) throws Exception {
			recvMessage(msg);
		}	
		
		/**
		 * Synchronized with waitForLast: the first message sets startTime, and the message that
		 * brings count to maxMessages sets endTime and wakes any waiters; for example, with
		 * maxMessages 3 the third call notifies.
		 */
		private synchronized void recvMessage(com.melnebex.fix.message.Message msg) {
			lastMessage = msg;
			count++;
			
			if (getCount() == 1)
				startTime = System.currentTimeMillis();
			if (getCount() == getMaxMessages()) {
				endTime = System.currentTimeMillis();
				notifyAll();
			}		
		}
		
		public synchronized void waitForLast() throws InterruptedException {
			while (getCount() < getMaxMessages())
				wait();	
		}
		
		public void sendMessage(IMessage msg) throws Exception {
			// The routing hint carries this end's messageSide, which makeChain sets to true for
			// the source and false for the sink.
			msg.setRoutingHint(new FIXRoutingHint(messageSide));
			this.onEvent(new MessageEvent(this, msg));
		}
	}
}
