package com.melnebex.util.task;

/**
 * Interface to represent a controller for a running controlled task in the 
 * task management framework.
 *
 */
public interface ITaskController {
	
	/**
	 * Method to determine if the associated task should continue execution.
	 * @return True is the associated task should continue execution.
	 */
	boolean shouldContinue();
	
	/**
	 * Method for the controller to record information regarding a failed 
	 * execution.
	 * @param thrown Exception recorded.
	 */
	void addException(Exception thrown);
}
