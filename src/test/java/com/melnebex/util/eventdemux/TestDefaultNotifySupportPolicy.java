/*
 * Exercises a SynchronousEventDemux that uses DefaultNotifySupport in both directions, with five
 * LHS and ten RHS ports, each owning a Listener and a toggleable Selector. An event sent into a
 * port on one side is delivered on the caller's thread to the other side's listeners, so counts
 * can be asserted as soon as onEvent returns. setUp opens the demux, creates all ports and then
 * activates it; tearDown deactivates before closing.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;
import com.melnebex.util.notification.DefaultNotifySupport;

import junit.framework.TestCase;

public class TestDefaultNotifySupportPolicy extends TestCase {
	private IEventDemux demux;
	private IEventDemuxPort[] lhsPort;
	private Selector[] lhsSelector;
	private Listener[] lhsListener;
	private IEventDemuxPort[] rhsPort;
	private Selector[] rhsSelector;
	private Listener[] rhsListener;
	
	protected void setUp() throws Exception {
		demux = new SynchronousEventDemux();
		demux.setLhsToRhsDemuxingPolicy(new DefaultNotifySupport());
		demux.setRhsToLhsDemuxingPolicy(new DefaultNotifySupport());
		demux.openComponent();
		lhsListener = new Listener[5];
		lhsSelector = new Selector[lhsListener.length];
		lhsPort = new IEventDemuxPort[lhsListener.length];
		for (int i = 0; i < lhsPort.length; i++) {
			lhsListener[i] = new Listener(i);
			lhsSelector[i] = new Selector();
			// Selectors start selected, so every listener on the receiving side is a candidate.
			lhsSelector[i].setIsSelected(true);
			lhsPort[i] = demux.createLhsPort(lhsListener[i], lhsSelector[i]);
		}
		rhsListener = new Listener[10];
		rhsSelector = new Selector[rhsListener.length];
		rhsPort = new IEventDemuxPort[rhsListener.length];
		for (int i = 0; i < rhsListener.length; i++) {
			rhsListener[i] = new Listener(i);
			rhsSelector[i] = new Selector();
			rhsSelector[i].setIsSelected(true);
			rhsPort[i] = demux.createRhsPort(rhsListener[i], rhsSelector[i]);
		}
		demux.setComponentActive(true);
	}
	
	protected void tearDown() throws Exception {
		demux.setComponentActive(false);
		demux.closeComponent();
	}
	
	public void testAllSelectorsOn() throws Exception {
		// all LHS to RHS
		for( int i = 0; i < lhsPort.length; i++) {
			lhsPort[i].onEvent(new CSEventObject(this, i));
			for ( int j = 0; j < rhsListener.length; j++) {
				// Each LHS event fans out to all ten RHS listeners, so after the i-th send each
				// holds i + 1 events; for example, 3 after i = 2.
				assertEquals(i + 1, rhsListener[j].getEvents().size());
			}
		}
				
		// all RHS to LHS
		for( int i = 0; i < rhsPort.length; i++) {
			rhsPort[i].onEvent(new CSEventObject(this, i));
			for ( int j = 0; j < lhsListener.length; j++) {
				assertEquals(i + 1, lhsListener[j].getEvents().size());
			}
		}		
	}
	
	public void testAllSelectorsOff() throws Exception {
		// all RHS close to stop incoming from LHS
		for ( int i = 0; i < rhsSelector.length; i++) {
			// Once every RHS selector is off, no RHS listener is chosen, and each LHS send is
			// expected to throw. SynchronousPort rethrows the first exception that fireNotify
			// returns.
			rhsSelector[i].setIsSelected(false);
		}
		
		// all LHS to RHS
		for( int i = 0; i < lhsPort.length; i++) {
			boolean exceptionThrown = false;
			try {
				lhsPort[i].onEvent(new CSEventObject(this, i));
			} catch (Exception e) {
				exceptionThrown = true;
			}
			assertTrue("Loop: i=" + i, exceptionThrown);
		}	
		
		// all LHS close to stop incoming from RHS
		for ( int i = 0; i < lhsSelector.length; i++) {
			// LHS selectors are turned off only now, so the first half of the test still had
			// selected LHS listeners.
			lhsSelector[i].setIsSelected(false);
		}
		
		// all RHS to LHS
		for( int i = 0; i < rhsPort.length; i++) {
			boolean exceptionThrown = false;
			try {
				rhsPort[i].onEvent(new CSEventObject(this, i));
			} catch (Exception e) {
				exceptionThrown = true;
			}
			assertTrue("Loop: i=" + i, exceptionThrown);
		}	
	}
}
