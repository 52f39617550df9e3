package com.melnebex.util.service;

/**
 * A minimal interface that every service operation must fulfil at minimum.
 *
 */
public interface IService {
	
	/**
	 * Returns the unique service name.
	 * @return The unique service name.
	 */
	String getServiceName();
	
	/**
	 * Sets the unique service name
	 * @param serviceName The unique service name.
	 */
	void setServiceName(String serviceName);
}
