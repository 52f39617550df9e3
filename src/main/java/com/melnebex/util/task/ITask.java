package com.melnebex.util.task;

import java.util.Hashtable;

/**
 * Interface implemented by all task objects.
 */
public interface ITask extends Runnable{
	/**
	 * Allows various attributes to be set in the task.
	 * @param values an attribute set of <String,Object> values.
	 * @throws Exception if a particular attribute value is invalid for this 
	 * task.
	 */
	void setAttributes(Hashtable values) throws Exception;
	
	/**
	 * Method to clone the task. The callee is the prototype task.
	 */
	Object clone() throws CloneNotSupportedException;
}
