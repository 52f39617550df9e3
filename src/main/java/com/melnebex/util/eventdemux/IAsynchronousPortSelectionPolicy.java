/*
 * Chooses which asynchronous port is served next; ports are offered through notifySelected and
 * taken by select.
 */
package com.melnebex.util.eventdemux;

public interface IAsynchronousPortSelectionPolicy {
    IAsynchronousPort select() throws InterruptedException;
    IAsynchronousPort select(long timeout) throws InterruptedException;
    void notifySelected(IAsynchronousPort port);
}
