/*
 * Counts how often the handler's run method is entered and left, letting a test check how many
 * pool threads started and finished.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.INotifySupport;

class SimulatedAsynchronousEventHandler extends AsynchronousEventHandler {
	public int numStarted;
	public int numStopped;
	
	public SimulatedAsynchronousEventHandler(
		IAsynchronousPortSelectionPolicy portSelectionPolicy,
		INotifySupport eventNotifySupport) {
		super(portSelectionPolicy, eventNotifySupport);
	}
	
	public void run() {
		// The counters change under the handler's monitor because many pool threads share this one
		// instance.
		synchronized (this) {
			numStarted++;
		}
		super.run();
		synchronized (this) {
			numStopped++;
		}
	}
}
