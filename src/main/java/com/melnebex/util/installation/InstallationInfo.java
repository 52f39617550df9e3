/*
 * Finds where code was loaded from. A class's code source URL becomes a file path, with each %20
 * changed to a space. That path is then used either to open the class's jar or to climb up to an
 * install directory. A missing domain, code source or location each raises a plain Exception with
 * its own message.
 */
package com.melnebex.util.installation;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.jar.JarFile;

/**
 * This class provides information about the application's installation
 * and its ability to retrieve information about a runtime application
 * 
 */
public final class InstallationInfo {

   /**
    * A code source that is a file is taken as a jar and two parents are climbed; a class directory
    * has four climbed. For example, /opt/app/lib/core.jar gives /opt/app, and
    * /opt/app/build/x/classes gives /opt.
    */
   public static File getCameronInstallDir() throws Exception
   {
      String codePath = getClassCodeSourcePath(InstallationInfo.class);
      File jarDir = new File(codePath);
      int levels = 4;
      if (jarDir.isFile()) {
         levels = 2;
      }
      for (int i = 0; i < levels; i++) {
         jarDir = jarDir.getParentFile();
      }
      return jarDir;
   }

   /**
    * Only a regular file counts as a jar, so a class loaded from a directory throws. The caller
    * owns the returned JarFile and must close it.
    */
   public static JarFile getJar(Class clazz) throws Exception
   {
      String jarPath = getClassCodeSourcePath(clazz);
      File jarFile = new File(jarPath);
      if (jarFile.isFile()) {
         return new JarFile(jarFile);
      }
      throw new Exception("Not a jar file");
   }

   private static String getClassCodeSourcePath(Class clazz) throws Exception
   {
      ProtectionDomain protectionDomain = clazz.getProtectionDomain();
      if (protectionDomain == null) {
         throw new Exception("Failed to get protection domain");
      }
      CodeSource codeSource = protectionDomain.getCodeSource();
      if (codeSource == null) {
         throw new Exception("Failed to get code source");
      }
      URL codeUrl = codeSource.getLocation();
      if (codeUrl == null) {
         throw new Exception("Failed to get code location");
      }
      String codePath = codeUrl.getFile();
      // Only %20 is decoded, one occurrence per pass, so /my%20dir/a.jar becomes /my dir/a.jar
      // while other percent escapes are left as they are.
      while (true) {
         int n = codePath.indexOf("%20");
         if (n < 0) {
            break;
         }
         StringBuffer sb = new StringBuffer(codePath);
         sb.replace(n, n + 3, " ");
         codePath = sb.toString();
      }
      return codePath;
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
    * inside an expression without a try block.
    */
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
