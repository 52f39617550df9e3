/*
 * Reads messages from one session on its own named thread, waits a random delay of up to 3 seconds
 * per message, prints it and marks it processed, until pleaseStop is called or an exception
 * occurs.
 */
package com.melnebex.fix.test;

import com.melnebex.fix.Session;
import com.melnebex.fix.message.Message;

import java.io.IOException;

public class ProcessingThread extends Thread
{
    private volatile boolean keepReading=true;
    private Session sess;

    public ProcessingThread(String name, Session sess)
    {
        super(name);
        this.sess=sess;
    }
    
    @Override
    public void run()
    {
        try {
            while (keepReading) {
                Message m=sess.getMessage();
                // Delay in [0, 3000) ms; a random value of 0.5 gives 1500 ms.
                int delay=(int)(Math.random()*3.0*1000);
                sleep(delay);
                System.out.println(
                    getName()+" processed: "+m.toString(true)+" took "+delay+"ms");
                sess.processedMessage(m);
            }
        } catch (IOException e) {
            System.out.println(e.toString());
            pleaseStop();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    
    public void pleaseStop() {
        keepReading=false;
    }
}
