package com.melnebex.util.recovery;

/**
 * Simple recovery manager implementation that manages a transaction log
 * and recovery processor.
 */
public class LogRecoveryManager extends RecoveryManager {
    
    private ITransactionLog log = null;
    private IRecoveryProcessor processor = null;
    
    
    /**
     * Either argument may be null; recovery does nothing until both a log and a processor are set,
     * here or through the setters.
     */
    public LogRecoveryManager(ITransactionLog aLog, IRecoveryProcessor aProcessor) {
        log = aLog;
        processor = aProcessor;
    }
    
    public LogRecoveryManager() {
        this(null,null);
    }
    
    protected void performRecovery() throws Exception {
        if(log == null || processor == null) return; // nothing to recover without both
        log.recover(processor);        
    }

    public void setTransactionLog(ITransactionLog aLog) {
        log = aLog;
    }
    
    public void setRecoveryProcessor(IRecoveryProcessor aProcessor) {
        processor = aProcessor;
    }
}
