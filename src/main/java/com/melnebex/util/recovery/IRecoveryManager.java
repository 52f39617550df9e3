/*
 * Contract for running recovery, polling whether it is still running, and blocking until it ends.
 */
package com.melnebex.util.recovery;

/**
 * Responsible for coordinating recovery tasks.
 */
public interface IRecoveryManager {
    
    public boolean isInRecovery();    
    public void recover() throws Exception;
    public void waitForRecovery() throws InterruptedException;
}
