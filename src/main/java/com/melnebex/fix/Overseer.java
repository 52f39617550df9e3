/*
 * Runs a once-a-second housekeeping check on sessions while the single shared instance is active.
 * Each check takes every session from the SessionFactory. For each started session it turns
 * flush-after-write on only when fewer bytes were written since the last check than the send
 * buffer size, then zeroes the byte count. Activating creates the timer, and deactivating or
 * closing cancels it.
 */
package com.melnebex.fix;

import com.melnebex.util.component.ComponentHelper;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * The application "overseer" that initiates periodic housekeeping tasks on sessions. 
 *
 */
public class Overseer extends ComponentHelper {
    /**
     * overseerClass has no initializer, so the Class cached here stays set; loadClass turns a
     * missing class into NoClassDefFoundError.
     */
    private static ILogger logger = LoggerManager.getLogger(Overseer.overseerClass == null ? 
    	(Overseer.overseerClass = loadClass("com.melnebex.fix.Overseer")) : Overseer.overseerClass);
    private static Overseer instance = new Overseer();
    private Timer timer;
    static Class overseerClass;

    private Overseer() {}
    public static Overseer getInstance() { return instance; }
    final void checkSessionFlushPolicies() {
        try {
            SessionFactory factory = SessionFactory.getInstance();
            if (factory != null) {
                Session[] sessions = factory.getSessions();

                for (int i = 0; i < sessions.length; i++) {
                    Session session = sessions[i];
                    if (session.isStarted()) {
                        int bufferSize = session.getSendBufferSize();
                        // E.g. with a buffer of 8192, 1000 bytes in the last second turns flushing
                        // on, while 10000 bytes turns it off, so busy sessions keep their writes
                        // buffered.
                        session.setFlushSendBufferAfterWrite(session.getNumBytesWritten() < bufferSize);
                        session.setNumBytesWritten(0L);
                    }
                }
            }
        } catch (Exception ex) {
            // Catching here keeps the timer thread alive, since an exception escaping a TimerTask
            // cancels its Timer.
            logger.error("checkSessionFlushPolicies", ex);
        }
    }
    public boolean closeComponent() throws Exception {
        setComponentActive(false);
        return super.closeComponent();
    }
    public Timer getTimer() { return timer; }
    public boolean setComponentActive(boolean active) throws Exception {
        // Only a change of state acts, so activating twice never starts a second timer.
        if (active != isComponentActive()) {
            if (active) {
                TimerTask task = new TimerTask() {
                    public void run() {
                        checkSessionFlushPolicies();
                    }
                };
                timer = new Timer();
                // Run the check once a second
                timer.schedule(task, 0, 1000L);
            } else {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        return super.setComponentActive(active);
    }
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
