package com.melnebex.util.schedule;

import java.util.Collection;

/**
 * SchedulingFactory is the factory for creating IScheduler
 * objects. It delegates to a default implementation, if that
 * implementation class is available.
 * 
 */
public class SchedulingFactory implements ISchedulingFactory {

    /** The only instance of the factory */
    private static SchedulingFactory instance = new SchedulingFactory();

    /** The implementation delegated to, or null if none could be created */
    private ISchedulingFactory implementation = null;

    /** Class name of the default implementation */
    private String implClassName =
    "com.melnebex.util.schedule.XmlSchedulingFactory";

    /**
     * Creates the SchedulingFactory 
     */
    private SchedulingFactory() {
        // The default implementation is loaded by name, so this class also runs without it. A
        // missing class leaves implementation null, and every method then returns null or does
        // nothing.
        super();
        try {
            implementation =
                (ISchedulingFactory) Class.forName(implClassName).newInstance();
        } catch (ClassNotFoundException cnfe) {
            // the default implementation is optional
        } catch (Exception iae) {
            // Other failures, such as a throwing constructor or a class that is not an
            // ISchedulingFactory, are reported but also leave implementation null.
            System.err.println("SchedulingFactory: Could not create default implementation");
            iae.printStackTrace();
        }
    }

    /**
     * Returns the only instance of the SchedulingFactory
     * @return the only instance of the SchedulingFactory
     */
    public static SchedulingFactory getInstance() {
        // The instance is built when this class loads, so the implementation lookup happens once.
        return instance;
    }

    /**
     * Returns a Collection of known tasks, or null if there is no implementation.
     * @return the Collection of known tasks. 
     */
    public Collection getKnownTasks() {
        return (implementation == null ? null: implementation.getKnownTasks());
    }

    /**
     * Returns a Collection of "new", unscheduled tasks, or null if there is no implementation.
     * @return the Collection of new tasks. 
     */
    public Collection getNewTasks() {
        return (implementation == null ? null: implementation.getNewTasks());
    }

    /**
     * Returns the scheduler active for this factory, or null if there is no implementation.
     * @return the scheduler active for this factory
     */
    public IScheduler getScheduler() {
        return (implementation == null ? null: implementation.getScheduler());
    }

    /**
     * Creates the scheduled tasks given a source and returns
     * the IScheduledTaskList object, or null if there is no implementation.
     * @param source java.net.URL, java.io.File, or byte[]
     * @return a List of IScheduledTask objects 
     * @throws Exception if the source is invalid, cannot be parsed, or cannot be instantiated
     */
    public IScheduledTaskList createScheduledTasks( Object source ) throws Exception {
        // A null result means there is no implementation, not an empty configuration.
        return (implementation == null ? null: implementation.createScheduledTasks(source));
    }

    /**
     * Clears all the known tasks and configurations
     */
    public void clear() {
        if (implementation != null) {
            implementation.clear();
        }
    }
}
