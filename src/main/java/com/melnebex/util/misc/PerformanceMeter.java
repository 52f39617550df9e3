package com.melnebex.util.misc;

/*
 * Description: utility class, handy to be used in benchmarking.
 */
public class PerformanceMeter
{

    private long start_;
    private long duration_;

    public PerformanceMeter() {
        resetTimer();
    }

    /**
     * Compute transactions per second (TPS) that it took to process
     * txNumber. For example, if:
     * pm.resetTimer();<br>
     * process 5000 hits, which took 5 seconds<br>
     * TPS is calculated the following way:<br>
     *  pm.getTPS(5000) will return 1000<br>
     * @return double
     * @param txCount long
     */
    public double getTPS(long txCount) {
        // Also stores the elapsed time for getLastDuration. The start time is kept, so later calls
        // measure from the same start.
        duration_ = System.currentTimeMillis() - start_;
        double tps= 1000 * txCount;
        // For example, 5000 transactions over 2500 ms gives 2000.0. If no millisecond has passed
        // the result is Infinity, or NaN when the count is 0.
        tps = tps / duration_;
        return tps;
    }

    public long getLastDuration() { return duration_;}

    /**
     * Start measuring with this meter type.
     */
    public void resetTimer() {
        start_ = System.currentTimeMillis();
        duration_ = 0;
    }
}
