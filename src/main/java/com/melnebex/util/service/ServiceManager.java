package com.melnebex.util.service;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;

/**
 * Class to manage the various registered services.
 */
public class ServiceManager {

	private static ServiceManager instance = new ServiceManager();
	private Map                   services = new LinkedHashMap();
	private ILogger               logger   = LoggerManager.getLogger(serviceManagerClass==null?(serviceManagerClass=classForName("com.melnebex.util.service.ServiceManager")):serviceManagerClass);

	/**
	 * Construct the single service manager instance.
	 */
	private ServiceManager(){
	}
	
	/**
	 * Method to register a new/existing service with the manager.
	 * @param iService The new service to deploy.
	 * @return The service already registered with this name, or null if there
	 * was none.
	 */
	private IService addService(String name, IService iService) {
		IService addedService = null;
		if(services.containsKey(name)) {
			IService testService = (IService)services.get(name);
			if(testService != iService) {
				logger.warn("Service with name("+name+") has already registered. New registration is ignored.");
				addedService = testService;
			}
		}
		if(addedService == null) {
			addedService = (IService)services.put(name, iService);
		}
		return addedService;
	}

	/**
	 * Method to register a new/existing service with the manager.
	 * @param iService The new service to deploy.
	 * @return The service already registered with this name, or null if there
	 * was none.
	 */
	public IService addService(IService iService) {
		return addService(iService.getServiceName(), iService);
	}
	
	/**
	 * Method to get the service manager instance associated with this JVM.
	 * @return The service manager instance for this JVM.
	 */
	public static ServiceManager getInstance() {
		return instance;
	}

	/**
	 * Method to get a specific named service.
	 * @param name The name of the service to get.
	 * @return The service with the required name.
	 * @throws NameNotFoundException The the named service does not exist.
	 */
	public IService getService(String name) throws NameNotFoundException{
		IService iService = (IService)services.get(name);
		if(iService == null) {
			throw new NameNotFoundException("No service registered as "+name);
		}
		return iService;
	}
	
	/**
	 * Method to get an iterator over all the services in the manager.
	 * @return an iterator over all the services in the manager.
	 */
	public Iterator getServices() {
		return services.values().iterator();
	}
	
	/**
	 * Method to remove a service from the service manager.
	 * @param name The name of the service to remove.
	 * @return The service removed from the manager.
	 */
	private IService removeService(String name) {
		return (IService)services.remove(name);
	}
	
	/**
	 * Method to remove a service from the service manager.
	 * @param iService The service to remove.
	 * @return The service that was registered under the name of 
	 * <code>iService</code>, or null if there was none.
	 */
	public IService removeService(IService iService) {		
		return removeService(iService.getServiceName());
	}
	static Class serviceManagerClass;
	
	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch(ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
    }      
}
