/*
 * Exposes a local IFIXMessageProcessor over RMI as a remote component and lets a client reach the
 * processors related to it. getMessageProcessors turns a chain constant into one of three
 * processor interface classes and asks the wrapped processor for processors of that type. It then
 * wraps each result with getProxy. The interface classes are loaded by name on first use and kept
 * in static fields shared by all instances.
 */
package com.melnebex.fix.rmi;

import com.melnebex.fix.processor.IFIXMessageProcessor;
import com.melnebex.util.component.rmi.ComponentImpl;

import java.lang.ref.WeakReference;
import java.rmi.RemoteException;

/**
 * Implementation of the IFIXMessageProcessorRemote to expose IFIXMessageProcessor. 
 * This class is quite trivial, It merely provides proxies for IFIXMessageProcessors. 
 */
public class FIXMessageProcessorImpl extends ComponentImpl implements IFIXMessageProcessorRemote {
    /**
     * Construct a new FIXMessageProcessorImpl. 
     * @param processor the parent class is just an IFIXMessageProcessor
     */
    public FIXMessageProcessorImpl(IFIXMessageProcessor processor) throws RemoteException {
        // The processor is passed up as the parent, which getMessageProcessors reads back through
        // getParent().
        super(processor);
    }

    public IFIXMessageProcessorRemote[] getMessageProcessors(String path, int chain) throws RemoteException {
        Class clazz = null;
        switch (chain) {
            case IFIXMessageProcessorRemote.CHAIN_LISTENER: {
                // The class is loaded once and reused, so a later call with the same chain skips
                // the lookup by name.
                if (FIXMessageProcessorImpl.listenerClass == null) {
                    FIXMessageProcessorImpl.listenerClass = loadClass("com.melnebex.fix.processor.IFIXListener");
                }
                clazz = FIXMessageProcessorImpl.listenerClass;
                break;
            }
            case IFIXMessageProcessorRemote.CHAIN_SOURCE: {
                if (FIXMessageProcessorImpl.sourceClass == null) {
                    FIXMessageProcessorImpl.sourceClass = loadClass("com.melnebex.fix.processor.IFIXSource");
                }
                clazz = FIXMessageProcessorImpl.sourceClass;
                break;
            }
            case IFIXMessageProcessorRemote.CHAIN_BOTH: {
                if (FIXMessageProcessorImpl.messageProcessorClass == null) {
                    FIXMessageProcessorImpl.messageProcessorClass = loadClass("com.melnebex.fix.processor.IFIXMessageProcessor");
                }
                clazz = FIXMessageProcessorImpl.messageProcessorClass;
                break;
            }
            default: {
                // Any chain value other than 0, 1 or 2 reaches the caller as a RemoteException.
                throw new RemoteException("FIXMessageProcessorImpl: Unknown chain value " + chain);
            }
        }
        IFIXMessageProcessor[] pieces = ((IFIXMessageProcessor)getParent()).getMessageProcessors(clazz);
        IFIXMessageProcessorRemote[] result = new IFIXMessageProcessorRemote[pieces.length];
        // The result has the same length and order as the array the processor returned.
        for (int i = 0; i < pieces.length; ++i) {
            result[i] = getProxy(pieces[i]);
        }
        return result;
    }

    public IFIXMessageProcessorRemote[] getMessageProcessors(int chain) throws RemoteException {
        return getMessageProcessors(null, chain);
    }


    public static IFIXMessageProcessorRemote getProxy(IFIXMessageProcessor component) throws RemoteException {
        WeakReference ref = (WeakReference)proxiesByComponent.get(component);
        IFIXMessageProcessorRemote result = (ref == null) ? null : (IFIXMessageProcessorRemote)ref.get();
        if (result == null) {
            result = new FIXMessageProcessorImpl(component);
        }
        return result;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // NoClassDefFoundError is unchecked, so callers such as getMessageProcessors need no
            // extra throws clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }


    static Class listenerClass;

    static Class sourceClass;

    static Class messageProcessorClass;
}
