package com.melnebex.fix.message;

import com.melnebex.fix.util.Format;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class provides the current time in the format required for the SendingTime tag in a FIX
 * message.
 */
public class SendingTimeGenerator {
    /**
     * These must stay declared above instance, because the constructor runs during static
     * initialization and uses gmtCalendar.
     */
    private static final TimeZone gmt = TimeZone.getTimeZone("GMT");
    private static final Calendar gmtCalendar = Calendar.getInstance(gmt);

    private byte[] sendingTimeBytes;

    // Private constructor enforces a singleton

    private SendingTimeGenerator() {
        // Computed once in the constructor so the bytes are set before the timer thread first
        // runs.
        computeSendingTimeBytes();

        timer = new Timer();
        // Refreshes every 1000 ms, so the value returned can be up to about a second old.
        timer.schedule(new TimerTask() {
            public void run() {
                SendingTimeGenerator.this.computeSendingTimeBytes();
            }
        }, 0L, 1000L);
    }

    /**
     * Get a Singleton instance of this class.
     *
     * @return a Singelton instance of this class.
     */
    public static SendingTimeGenerator getInstance() {
        return instance;
    }

    /**
     * Call to stop timer and reap associated thread.
     */
    public void stopUpdates() {
        // The thread made by new Timer() is not a daemon, so it keeps running until cancelled
        // here.
        timer.cancel();
    }


    final synchronized void computeSendingTimeBytes() {
        gmtCalendar.setTimeInMillis(System.currentTimeMillis());
        this.sendingTimeBytes = Format.dateTimeToString(gmtCalendar, false, false).getBytes();
    }

    /**
     * Get the time in bytes.
     *
     * @return the time in bytes.
     */
    public synchronized byte[] getSendingTimeBytes() {
        // Each update assigns a new array rather than changing this one.
        return this.sendingTimeBytes;
    }

    // Only one instance of this class may exist.  This value is returned by the method
    // getInstance.

    private static SendingTimeGenerator instance = new SendingTimeGenerator();

    // Used for scheduling the calculation of the sending time.

    private Timer timer;
}
