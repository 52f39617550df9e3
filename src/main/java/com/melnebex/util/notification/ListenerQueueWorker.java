/*
 * Runs a background thread that repeatedly asks a ListenerQueueList for a queue with pending
 * events, takes one selected event from it, and delivers that event through
 * DefaultNotifySupport.notify using the queue's notifier and wrapped listener. start() creates,
 * names and starts the thread only when none exists, and stop() clears the running flag and
 * interrupts the thread. When delivery throws and the queue is flagged remove-on-exception, the
 * queue records the exception, is disposed and is dropped from the list.
 */
package com.melnebex.util.notification;

import java.util.EventListener;

public class ListenerQueueWorker implements Runnable {
    private String           name;
    /**
     * The three volatile fields are written by start() and stop() on the caller's thread and read
     * by the worker thread, so each side sees the other's latest value.
     */
    private volatile ListenerQueueList queues;
    private volatile boolean            running;
    private volatile Thread             thread;

    public ListenerQueueWorker(String name, ListenerQueueList queues) {
        running = true;
        thread = null;
        this.name = name;
        this.queues = queues;
    }

    public void run() {
        do {
            if (!running)
                break;
            // An InterruptedException from these calls, such as one caused by stop()'s interrupt,
            // is caught outside the inner loop, so control goes back to the running check at the
            // top.
            try {
                ListenerQueue nextNonEmptyQueue;
                while (running) {
                    nextNonEmptyQueue = queues.getNextNonEmptyQueue();
                    if (nextNonEmptyQueue == null)
                        break;
                    CSEventObject nextSelectedEvent = nextNonEmptyQueue.getNextSelectedEvent();
                    // A null event skips this queue without notifying anyone and goes on to the
                    // next non-empty queue.
                    if (nextSelectedEvent == null) {
                        continue;
                    }
                    INotifier notifier = nextNonEmptyQueue.getNotifier();
                    EventListener listener = nextNonEmptyQueue.getWrappedListener();
                    boolean removeOnException = nextNonEmptyQueue.isRemoveOnException();
                    try {
                        DefaultNotifySupport.notify(notifier, listener, nextSelectedEvent, removeOnException);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Queues not flagged remove-on-exception keep their listener after the
                        // stack trace and go on receiving events.
                        if (removeOnException) {
                            System.out.println("Exception firing event: " + nextSelectedEvent);
                            System.out.println("Removing listener: " + listener);
                            nextNonEmptyQueue.setRemovalException(e);
                            nextNonEmptyQueue.dispose();
                            queues.removeListenerQueue(nextNonEmptyQueue);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // just loop and see if we should continue.
            }
        } while (true);
    }

    public void start() {
        if (thread == null) {
            // Set here as well, so a worker started again after stop() keeps running, and a stop()
            // that comes before the thread runs is not overwritten.
            running = true;
            thread = new Thread(this);
            if (name != null)
                thread.setName(name);
            thread.start();
        }
    }

    public void stop() {
        running = false;
        if (thread != null)
            thread.interrupt();
        // Clearing thread lets a later start() build a fresh thread instead of doing nothing.
        thread = null;
    }

}
