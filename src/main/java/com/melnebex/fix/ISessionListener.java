package com.melnebex.fix;

/**
 * Implemnted by class that can listen to session's activities based on
 * immplemntations of the listner subclasses.
 */
public interface ISessionListener {

}
