/*
 * Builds module information from a Properties object by copying four fixed keys into the base
 * accessor's fields.
 */
package com.melnebex.util.installation;

import java.util.Properties;

/**
 * A wrapper subclass for a module from
 * properties
 * 
 */
public class PropertiesModuleAccessor extends ModuleAccessorBase 
{
   public static final String KEY_EXPIRATION = "Expiration";
   public static final String KEY_LOCATION = "Location";
   public static final String KEY_NAME = "Name";
   public static final String KEY_VERSION = "Version";
   
   /**
    * Each key is copied only when present, so an absent key leaves the base class's value
    * untouched; lookups are case-sensitive.
    */
   public PropertiesModuleAccessor( Properties props )
   {
      String value = props.getProperty( KEY_EXPIRATION );
      if( value != null )
         this.setExpiration( value );
      value = props.getProperty( KEY_LOCATION );
      if( value != null )
         this.setLocation( value );
      value = props.getProperty( KEY_NAME );
      if( value != null )
         this.setName( value );
      value = props.getProperty( KEY_VERSION );
      if( value != null )
         this.setVersion( value );
   }
}
