package com.melnebex.util.security.auth;

/**
 * The UserManagerRegistry holds the user manager to use.
 * 
 */
public class UserManagerRegistry {

    /** Singleton for callers. */
    private static UserManagerRegistry instance =
        new UserManagerRegistry();

    /** The registered IUserManager */
    private IUserManager userManager;

    /**
     * UserManagerRegistry constructor
     * 
     * Not public since it is only called from this class.
     */
    private UserManagerRegistry() {
    }

    /**
     * Get the single instance of this registry.
     * 
     * @return the single instance of the UserManagerRegistry.
     */
    public static UserManagerRegistry getInstance() {
        // Created when the class loads and never replaced, so every caller shares the same
        // registered manager.
        return instance;
    }

    /**
     * Get the registered UserManager.
     * 
     * @return the registered IUserManager, or null if none is set
     */
    public IUserManager getUserManager() {
        return userManager;
    }

    /**
     * Set the UserManager to use.
     * 
     * @param userManager the IUserManager to register
     */
    public void setUserManager(IUserManager userManager) {
        // Replaces any previous manager. Passing null clears it, and getUserManager then returns
        // null.
        this.userManager = userManager;
    }
}
