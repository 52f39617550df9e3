/*
 * Keeps an in-recovery flag around a subclass's performRecovery so that other threads can poll it
 * or block until recovery ends.
 */
package com.melnebex.util.recovery;

/**
 * Default implementation.
 */
public abstract class RecoveryManager implements IRecoveryManager {
        
    private boolean inRecovery = false;
    
    public boolean isInRecovery() {
        return inRecovery;
    }
    
    protected abstract void performRecovery() throws Exception;
        
    public synchronized void recover() throws Exception {
        try {
            setInRecovery(true);
            performRecovery();
        } finally {
            // Cleared in finally so waiters still wake when performRecovery throws.
            setInRecovery(false);
        } 
    }
    
    protected synchronized void setInRecovery(boolean set) {
        inRecovery = set;
        if(!inRecovery) notifyAll();
    }
    
    public synchronized void waitForRecovery() throws InterruptedException {
        // The loop rechecks the flag after every wake-up.
        while(isInRecovery()) {
            wait();
        }
    }
}
