/*
 * Measures how fast a FIX session writes and reads messages over an in-memory NullConnection. The
 * same order message is sent nLoops times while the connection records. Recording then stops, the
 * recording is played back, and the session reads and marks processed the same number of messages.
 * When the encryption package is present, the encrypt system property selects the encryption
 * method, and the secure fields make both runs include encryption and decryption. Each phase
 * prints a rate in messages per second, and the process exits when done or after any failure.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.connection.NullConnection;
import com.melnebex.fix.crypto.Crypto;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.message.SingleOrderMessage;
import com.melnebex.util.logger.Level;

public class Benchmark
{
    Session sess;
    NullConnection conn;
    /**
     * Default number of messages per phase; a first command-line argument replaces it.
     */
    int nLoops=2000;
    int recordBufferSize=1000000;

    public Benchmark(String []args)
    {
        try
        {
            if (args.length > 0)
                nLoops=Integer.parseInt(args[0]);
            conn = new NullConnection(recordBufferSize) ;
            conn.start();
            Crypto crypto=new Crypto();
            if (!crypto.isEncryptionInstalled()) {
                System.out.println("Encryption package is not installed");
            } else {
                System.out.println("Initializing encryption. This can take a few seconds. Please wait...");
                // Only the presence of the encrypt property matters, not its value.
                if (System.getProperty("encrypt")!=null)
                    crypto.setEncryptMethod(2);
                else
                    crypto.setEncryptMethod(0);
            }
            sess = new Session(conn,crypto);
            System.out.println("Fix session established");
            sess.getLogger().setLevel(Level.ERROR);
            sess.setFixVersion("4.2");
            sess.setSenderCompID("ClientX");
            sess.setTargetCompID("ServerX");
            sess.start();
            Message m=new SingleOrderMessage("1","1", "CREATIVE","1234","1");
            // Tags 34 and 52 (MsgSeqNum and SendingTime in FIX) are marked secure only when an
            // encryption method other than 0 is set.
            if (crypto.getEncryptMethod()!=0) {
                m.setFieldSecure("34",true);
                m.setFieldSecure("52",true);
            }
            // test performance of generating encrypted messages
            conn.record(true);
            long start=System.currentTimeMillis();
            for (int i=0; i<nLoops; i++) {
                sess.send(m);
            }
            long millis=System.currentTimeMillis()-start;
            // The guard skips printing when the phase took under a millisecond; otherwise, for
            // example, 2000 messages in 400 ms print 2000*1000/400 = 5000.
            if (millis>0)
                System.out.println(""+((nLoops*1000)/millis)+" messages out per second");
            // test performance of reading/decrypting messages
            conn.record(false);
            conn.playback();
            start=System.currentTimeMillis();
            for (int i=0; i<nLoops; i++) {
                Message m1=sess.getMessage();
                sess.processedMessage(m1);
            }
            millis=System.currentTimeMillis()-start;
            if (millis>0)
                System.out.println(""+((nLoops*1000)/millis)+" messages in per second");
            System.out.println("End of test");
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        System.exit(0);
    }

    static public void main(String []args)
    {
        new Benchmark(args);
    }
}
