package com.melnebex.util.thread;

/**
* Interface which details the methods a caller can use to have other threads
* execute his code.
*
* <P>In most cases we can explicitly extend the <B>Thread</B> class and override the
* <B>run</B> method, unfortunately this comes with a drawback, once we have
* subclassed some other class (ie, would like to subclass a <B>ThreadGroup</B>
* as well), we cannot subclass <B>Thread</B>.
*
* <P>The other solution to this problem comes from the new <B>Runnable</B>
* interface in Java, which allows us to effectively obtain multiple
* inheritance.  Unfortunately there is a flaw in Java in that the <B>Runnable</B>
* interface <I>does not</I> expose control to whether or not the caller
* <B>Thread</B> and the one created are running.
*
* <P>This <I>subclass</I> of <B>Runnable</B> will serve this purpose very nicely.
* Just have your reference to <B>Thread</B> passed as this type and all will
* be well.
*/

public interface IRunnable extends Runnable
{

    /**
     * In RunHelper this turns false once the loop ends or is stopped.
     */
    public boolean isRunning();

    /**
     * In RunHelper this only clears a flag, so the current iteration still completes after it
     * returns.
     */
    public void stopRunning();

}
