/*
 * Mutable holder implementing IModuleAccessor: four string fields, each read and written through
 * its own getter and setter pair, with toString joining all four into one line.
 */
package com.melnebex.util.installation;

/**
 * Holds a module's version, expiration, location and name as plain strings.
 * Each is null until set; nothing is checked.
 */
public class ModuleAccessorBase implements IModuleAccessor
{
   private String version;
   private String expiration;
   private String location;
   private String name;

   public String getVersion()
   {
      return version;
   }

   public void setVersion( String version )
   {
      this.version = version;
   }

   public String getExpiration()
   {
      return expiration;
   }

   public void setExpiration( String expiration )
   {
      this.expiration = expiration;
   }

   public String getLocation()
   {
      return location;
   }

   public void setLocation( String location )
   {
      this.location = location;
   }

   public String getName()
   {
      return name;
   }

   public void setName( String name )
   {
      this.name = name;
   }

   public String toString()
   {
      // String concatenation prints an unset field as null, so an accessor with only its name set
      // to core prints name=core version=null expiration=null location=null.
      return "name=" + name + " version=" + version + " expiration=" + expiration + " location=" + location;
   }
}
