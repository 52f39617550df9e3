package com.melnebex.util.jar;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.security.KeyFactory;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import java.util.Base64;

/**
 *
 * A JarUtility checks jar files for tampering and to see if they're too old.
 *
 */
public class JarUtility
{

  /**
   * Manifest main-attribute names read by check. Each must be present or check throws.
   */
  public static final String COPYRIGHT_KEY       = "Copyright";
  public static final String EXPIRY_KEY          = "Expiry";
  public static final String NEVER_EXPIRE_VALUE  = "NEVER";
  /** property name for the product name */
  public static final String PRODUCT_NAME_KEY    =
      Attributes.Name.IMPLEMENTATION_TITLE.toString();
  /** property name for the product version */
  public static final String PRODUCT_VERSION_KEY =
      Attributes.Name.IMPLEMENTATION_VERSION.toString();
  public static final String SIGNATURE_KEY       = "Chk";
  public static final String SIGNATURE_ALGORITHM = "SHA1withDSA";
  /**
   * Cameron Systems production public key string.
   */
  private static final String CAMERON_PUBLIC_KEY =
      "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4" +
      "C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up" +
      "1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2" +
      "BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0H" +
      "gmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbq" +
      "N/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGA" +
      "U9lDiTtN9HvhEW1uhTomLSi8QtJiFc2bXb72XnLiYrAaK7TWGuOW7ahFzB8TBvsXaRUR2k" +
      "5KFGeswGWfa8rQBdbeboBVy1y5nKNdUbKUSUVSZ5Kh2UXlkfWFUCkG85qjhzDU2DLZLr6C" +
      "d8nEfIMwxzxGATCNHBi8AwssVtH21HI=";

  /** a base64 decoder for manifest items */
  private static Base64.Decoder base64Decoder=Base64.getMimeDecoder();
	/** the public key to use for validating signatures */
  private static PublicKey cameronPublicKey = null;
  /** the date format for the expiry date */
  private static DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d");


  /**
   * Messages carry numbers rather than descriptions, so the failing check can be identified from
   * the message alone.
   */
  private static final String EX_BAD_SIGNATURE = "Invalid jar 1";
  private static final String EX_BAD_EXPIRY_DATE = "Invalid jar 2";
  private static final String EX_EXPIRED = " evaluation expired ";
  private static final String EX_MISSING_JAR = "Missing jar file";
  private static final String EX_MISSING_MANIFEST = "Invalid jar 3";
  private static final String EX_MISSING_NAME = "Invalid jar 4";
  private static final String EX_MISSING_VERSION = "Invalid jar 5";
  private static final String EX_MISSING_EXPIRY = "Invalid jar 6";
  private static final String EX_MISSING_SIGNATURE = "Invalid jar 7";
  private static final String EX_MISSING_COPYRIGHT = "Invalid jar 8";
  private static final String EX_MISSING_PROTECTION_DOMAIN = "Invalid jar 9";
  private static final String EX_MISSING_CODE_SOURCE = "Invalid jar 10";
  private static final String EX_MISSING_CODE_LOCATION = "Invalid jar 11";

  private static final boolean CHOOK = true;

    private static ILogger logger = LoggerManager.getLogger("default");

  /**
   * Checks that a jar file is valid.
   *
   * @exception Exception if an error occurrs
   */
  public static void check(Class classLoadedFromJar) throws Exception
  {
	// Throws unless the class was loaded from a regular file, so classes loaded from a directory
	// never pass.
	JarFile j = getJar(classLoadedFromJar);
	// jar file found
	Manifest m = j.getManifest();
	if (m == null)
	  throw new Exception(EX_MISSING_MANIFEST);
	// jar file has manifest
	Attributes a = m.getMainAttributes();
	String name = getName(a);
	String version = getVersion(a);
	String expiry = getExpiry(a);
	String copyright = getCopyright(a);
	String signature = getSignature(a);
	// verify the signature
	byte[]csig = base64Decoder.decode(signature);
	Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
	s.initVerify(getPublicKey());
	s.update(name.getBytes());
	s.update(version.getBytes());
	s.update(copyright.getBytes());
	s.update(expiry.getBytes());
	if (!s.verify(csig))
	  throw new Exception(EX_BAD_SIGNATURE);  // signature not verified
	// signature verified
	// is there an expiry?
	if (!expiry.equals("NEVER"))
	{
		 Date exDate;
		// yes there's an expiry
		try {
			 // The pattern accepts one- or two-digit month and day. The parsed date is midnight at
			 // the start of that day, so the product counts as expired from the start of the
			 // expiry day onward.
			 exDate=dateFormat.parse(expiry);
		}
		catch (Exception e) {
			// The parser's own message is replaced, so every unparsable value reports the same
			// error.
			throw new Exception(EX_BAD_EXPIRY_DATE);
		}
		// Expiry Date is valid
		Date today = new Date();
		// expiry must not be in the past
		if (exDate.before(today))
		  throw new Exception(name + EX_EXPIRED + expiry);
	}
  }

  /**
   * Checks that a jar file is valid and logs a summary of the jar.
   * Executes the check method and if an exception is caught logs the message
   * and exits the application.
   *
   * @param classloadedFromJar a class that is loaded from the jar to be checked
   * @param productName the display name of the product using this verifier
   */
  public static void checkVerbose(Class classloadedFromJar, String productName)
  {
	try
	{
	  // check throws on every failure, so the lines below run only for a jar that passed, and its
	  // manifest is known to be present.
	  check(classloadedFromJar);
	  // print the good news
	  JarFile j = getJar(classloadedFromJar);
	  Attributes a = j.getManifest().getMainAttributes();
	  String name = getName(a);
	  String version = getVersion(a);
	  String copyright = getCopyright(a);
                logger.info(""); 
                logger.info(name + ": " + version + ".");
                logger.info(copyright);
      logger.info("");
	  String expiry = getExpiry(a);
	  if (!expiry.equals("NEVER"))
	  {
                logger.info("***************************************************");
                logger.info("       " + name + " EVALUATION COPY");
                logger.info("       IT IS FOR EVALUATION PURPOSES ONLY");
                logger.info("                 EXPIRY " + expiry);
                logger.info("***************************************************");
                logger.info("");
	  }
	}
	catch (Exception e)
	{
              logger.info(""); 
              logger.info("***************************************************");
              logger.info(productName);
              logger.info(e.toString());
              logger.info("***************************************************");
              logger.info("");
	  // Any failure, including I/O errors, ends the whole JVM with status 1 after logging.
	  System.exit(1);
	}
  }
  /**
   * Returns the installation directory for a Cameron System product.
   * Walks up two levels from the jar file containing this class, or four
   * levels from its code source when it is not loaded from a jar file.
   *
   * @return the installation directory
   * @exception Exception if the code source of this class cannot be determined
   */
  static File getCameronInstallDir() throws Exception
  {
	// For a jar, two parents are removed. For example, /app/lib/x.jar gives /app.
	File f = new File(getClassCodeSourcePath(JarUtility.class));
    int depth = f.isFile() ? 2 : 4;
	for (int i = 0; i < depth; i++)
		f = f.getParentFile();
	return f;
  }
  // get the code source path of the specified class
   private static String getClassCodeSourcePath(Class loadedFrom)
       throws Exception {
       ProtectionDomain d = loadedFrom.getProtectionDomain();
       if (d == null)
           throw new Exception(EX_MISSING_PROTECTION_DOMAIN);
       CodeSource cs = d.getCodeSource();
       if (cs == null)
           throw new Exception(EX_MISSING_CODE_SOURCE);
       URL cl = cs.getLocation();
       if (cl == null)
           throw new Exception(EX_MISSING_CODE_LOCATION);
       String codePath = cl.getFile();
       //
       // process spaces encoded as %20 since File won't accept them
       //
       int index;
       StringBuffer sb;
       // Only %20 is decoded and other percent escapes stay as they are. Each pass replaces the
       // first match, for example "my%20app" becomes "my app".
       while ( (index = codePath.indexOf("%20")) >= 0)
       {
           sb = new StringBuffer(codePath);
           sb.replace(index,index+3," ");
           codePath = sb.toString();
       }
       return codePath;
}
  // get the copyright stated in the jar file
  private static String getCopyright(Attributes a) throws Exception
  {
	String copyright = a.getValue(COPYRIGHT_KEY);
	if (copyright == null) throw new Exception(EX_MISSING_COPYRIGHT);
	return copyright;
  }
  // get the expiry date stated in the jar file as a String
  private static String getExpiry(Attributes a) throws Exception
  {
	String expiry = a.getValue(EXPIRY_KEY);
	if (expiry == null) throw new Exception(EX_MISSING_EXPIRY);
	return expiry;
  }
  // get a file representing the jar for a Cameron Systems product
  private static JarFile getJar(Class loadedFrom) throws Exception
  {
	String codePath = getClassCodeSourcePath(loadedFrom);
	File f = new File(codePath);
	// A directory code source or a path that does not exist fails here.
	if (!f.isFile()) throw new Exception(EX_MISSING_JAR);
	return new JarFile(f);
  }
  // get the product name stated in the jar file
  private static String getName(Attributes a) throws Exception
  {
	String name = a.getValue(PRODUCT_NAME_KEY);
	if (name == null) throw new Exception(EX_MISSING_NAME);
	return name;
  }
  // get the public key to use for validating signatures
  static PublicKey getPublicKey() throws Exception
  {
	// Built on first use and cached for all later checks. The constant is decoded as an
	// X.509-encoded DSA key.
	if (cameronPublicKey == null)
	{
	  // first time in so create the key
	  KeyFactory kf = KeyFactory.getInstance("DSA");
	  byte[] encodedPublicKey  = base64Decoder.decode(CAMERON_PUBLIC_KEY);
	  X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedPublicKey);
	  cameronPublicKey = kf.generatePublic(pubKeySpec);
	}
	return cameronPublicKey;
  }
  // get the signature stated in the jar file
  private static String getSignature(Attributes a) throws Exception
  {
	String sig = a.getValue(SIGNATURE_KEY);
	if (sig == null) throw new Exception(EX_MISSING_SIGNATURE);
	return sig;
  }
  // get the product version stated in the jar file
  private static String getVersion(Attributes a) throws Exception
  {
	String version = a.getValue(PRODUCT_VERSION_KEY);
	if (version == null) throw new Exception(EX_MISSING_VERSION);
	return version;
  }

 }
