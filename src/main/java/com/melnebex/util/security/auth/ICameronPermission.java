package com.melnebex.util.security.auth;

/**
 * A marker interface for subclasses of java.security.Permission used to 
 * mark permissions irrespective of the subclass's internal structure.
 * 
 */
public interface ICameronPermission {}
