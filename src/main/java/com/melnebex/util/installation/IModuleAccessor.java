package com.melnebex.util.installation;

/**
 * Read and write access to a module's version, expiration, classloader location and name, each
 * held as a plain string.
 */
public interface IModuleAccessor
{
   /**
    * Get Version of this class or module
    */
   public String getVersion();
   public void setVersion(String version);
   
   /**
    * Get Expiration of this class or module
    */
   public String getExpiration();
   public void setExpiration(String expiration);
   
   /**
    * Get classloader location of this class or module
    */
   public String getLocation();
   public void setLocation(String location);

   /**
    * @return Returns the "name" of this class or module
    */
   public String getName();
   public void setName(String name);
}
