package com.melnebex.util.installation;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.security.ProtectionDomain;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ModuleAccessor extends ModuleAccessorBase
{
   /**
    * The class object is resolved once and cached in the static field.
    */
   private ILogger logger = LoggerManager.getLogger(moduleAccessorClass == null ? (moduleAccessorClass = classForName("com.melnebex.util.installation.ModuleAccessor")) : moduleAccessorClass);
   /**
    * Stays the system class loader unless the two-argument constructor supplies another.
    */
   private ClassLoader classLoader = ClassLoader.getSystemClassLoader();
   static Class moduleAccessorClass;
   
   public ModuleAccessor()
   {
      super();
   }
   
   /**
    * Choose a class
    */
   public ModuleAccessor( String classPath )
   {
      getClassInfo( classPath );
   }
   
   /**
    * Choose a specific classloader
    * @param classPath class name to get information about
    * @param classLoader classloader to search for that class with
    */
   public ModuleAccessor( String classPath, ClassLoader classLoader )
   {
      this.classLoader = classLoader;
      getClassInfo( classPath );
   }
   
   /**
    * Loads the class and fills in location, version and expiration
    * from its code source and jar manifest, or "Unknown" on failure.
    */
   private void getClassInfo( String classPath )
   {
      String file = "";
      String version = "";
      String expiration = "";
      try
      {
         // get the location
         Class clazz = classLoader.loadClass( classPath );
         ProtectionDomain protectionDomain = clazz.getProtectionDomain();
         file = protectionDomain.getCodeSource().getLocation().getFile();
         // Throws for a class not loaded from a jar, which lands in the catch and marks all three
         // values Unknown.
         JarFile jarFile = InstallationInfo.getJar( clazz );
         try
         {
            // get the version and expiry
            Manifest manifest = jarFile.getManifest();
            Attributes attrib = manifest.getMainAttributes();
            // getValue returns null for an absent attribute, so version or expiration can be stored
            // as null while location is set.
            version = attrib.getValue( Attributes.Name.IMPLEMENTATION_VERSION.toString() );
            expiration = attrib.getValue( "Expiry" );
         }
         finally
         {
            jarFile.close();
         }
      }
      catch( Throwable t )
      {
         if( logger.isDebugEnabled() )
            logger.debug( "Error getting information for class: " + classPath, t );
         
         // no information available -- fine
         file = "Unknown";
         version = "Unknown";
         expiration = "Unknown";
      }
      // Runs on both the success and the failure path.
      this.setLocation( file );
      this.setVersion( version );
      this.setExpiration( expiration );
   }
   
   public ClassLoader getClassLoader()
   {
      return classLoader;
   }

   static Class classForName( String name )
   {
      try
      {
         return Class.forName( name );
      }
      catch( ClassNotFoundException ex )
      {
         throw new NoClassDefFoundError( ex.getMessage() );
      }
   }

}
