package com.melnebex.util.task;

/**
 * Interface implemented by all controlled task optimised for work with a task 
 * management agent.
 */
public interface IControlledTask extends ITask {
	/**
	 * Allow a Task management agent to bind to a task controller.
	 * @param iTaskController The task controller to link to this task.
	 */
	boolean setController(ITaskController iTaskController);
	
	/**
	 * Method to open the task. 
	 * @throws Exception If unputting binding error occurs.
	 */
	void open() throws Exception;
	
	/**
	 * Method to close the task. 
	 * @throws Exception If unputting binding error occurs.
	 */
	void close() throws Exception;
	
	/**
	 * Method to allow the controller to interrupt the task execution. 
	 * @throws Exception If an error occurs.
	 */
	void interrupt() throws Exception;
}
