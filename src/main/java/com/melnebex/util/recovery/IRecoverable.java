package com.melnebex.util.recovery;

/**
 * Objects are passed one at a time; a processor exception stops the replay.
 */
public interface IRecoverable {
    /**
     * Perform recovery on all objects in a transaction log and send them to
     * a recovery processor. 
     */
    public void recover(IRecoveryProcessor aRecoveryProcessor)
            throws Exception;
}
