/*
 * Reports whether JMX is usable by trying to load one JMX class, answering false when that class
 * cannot be found.
 */
package com.melnebex.util.jmx;

/**
 * Checks whether the JMX classes are available.
 */
public class JMXCheck {

      public static boolean isJMXAvailable()
      {     
          boolean retVal = true;
          
  		  try 
		  {
			  // Only whether the lookup succeeds matters; the loaded class is discarded.
			  Class.forName("javax.management.MBeanServerFactory");
		  } 
		  catch (ClassNotFoundException ex) 
		  {
			  retVal = false;
		  }
		  
		  return retVal;
      }

}
