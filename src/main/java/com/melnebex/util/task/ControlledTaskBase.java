package com.melnebex.util.task;

import java.util.Hashtable;

/**
 * A base class for all controlled tasks.
 */
public abstract class ControlledTaskBase implements IControlledTask {
	// The controller associated with this task.
	private ITaskController controller;

	protected ControlledTaskBase() {
	}

	/**
	 * Cloning on ControlledTasks is unsupported so this method always throws
	 * CloneNotSupportedException
	 * 
	 * @return unused
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melnebex.util.task.ITask#setAttributes(java.util.Hashtable)
	 */
	public void setAttributes(Hashtable attributes) throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.util.task.IControlledTask#interrupt()
	 */
	public void interrupt() throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.util.task.IControlledTask#close()
	 */
	public void close() throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melnebex.util.task.IControlledTask#open()
	 */
	public void open() throws Exception {
	}

	/**
	 * Method to set the controller associated with this task.
	 * 
	 * @param controller
	 *            The controller to associate with this controlled task.
	 * @return true is the controller was successfully set or false if there is
	 *         already a controller associated with this task.
	 */
	public boolean setController(ITaskController controller) {
		boolean change = false;
		if (this.controller == null && controller != null) {
			this.controller = controller;
			change = true;
		}
		return change;
	}

	/**
	 * Method to get the associated controller for this task.
	 * 
	 * @return The controller associated with this task.
	 */
	protected ITaskController getController() {
		return controller;
	}
	
	/**
	 * Method to sleep for the specified period of time.
	 * @param sleepTime The time to sleep in milliseconds.
	 */
	protected void sleep(long sleepTime) {
		if(controller==null||controller.shouldContinue()) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// an interrupted sleep simply ends early
			}
		}
	}
	
	/**
	 * Method to report and exception to the controller.
	 * @param thrown The exception to report.
	 */
	protected void addException(Exception thrown) {
		if(controller != null) {
			controller.addException(thrown);
		}
	}
	
	/**
	 * Method to find out if the task should continue to execute.
	 * @return True if the task should continue to execute.
	 */
	protected boolean shouldContinue() {
		boolean shouldContinue = false;
		if(controller!= null) {
			shouldContinue = controller.shouldContinue();
		}
		return shouldContinue;
	}
}
