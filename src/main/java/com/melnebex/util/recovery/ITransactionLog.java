/*
 * Log contract: append objects, clear or close the log, and replay it through recover.
 */
package com.melnebex.util.recovery;

import java.io.IOException;

public interface ITransactionLog extends IRecoverable {
    
    public void clear() throws IOException;
    public void write(Object anObject) throws IOException;
    public void close() throws IOException;
            
}
