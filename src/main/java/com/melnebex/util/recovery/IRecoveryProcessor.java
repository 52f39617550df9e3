/*
 * Callback that receives each object replayed from a transaction log, in turn.
 */
package com.melnebex.util.recovery;

public interface IRecoveryProcessor {
    public void processRecovery(Object anObject) throws Exception;
}
