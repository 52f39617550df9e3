package com.melnebex.util.eventdemux;

import com.melnebex.util.collection.FIFOQueue;

/** A strict FIFO port selection policy.
 *
 * Guarantees that ports can be processed in the order they're received.
 *
 */
public class FifoPortSelectionPolicy implements IAsynchronousPortSelectionPolicy {
    /**
     * Ports come back from select in the order notifySelected received them.
     */
    private final FIFOQueue selectedPorts = new FIFOQueue();

    public FifoPortSelectionPolicy() {  }

    public IAsynchronousPort select() throws InterruptedException { return select(0); }

    public IAsynchronousPort select(long timeout) throws InterruptedException {
        return (IAsynchronousPort)selectedPorts.get(timeout);
    }

    public void notifySelected(IAsynchronousPort port) {
        selectedPorts.put(port);
    }
}
