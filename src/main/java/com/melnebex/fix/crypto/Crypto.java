package com.melnebex.fix.crypto;

import com.melnebex.fix.exception.CryptoException;
import com.melnebex.fix.exception.MessageException;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * This crypto class provides DES based encryption to the FIX protocol.
 */
public class Crypto
{
  /** constant for encryption method property */ public static final String ENCRYPTION_METHOD = "encryptmethod";
  /** constant for my private key name property */ public static final String MY_PRIVATE_KEY_NAME = "myprivatekeyname";
  /** constant for others public key name property */ public static final String OTHERS_PUBLIC_KEY_NAME = "otherspublickeyname";
  /** constant for passphrase property */ public static final String PASSPHRASE = "passphrase";
  /** constant for public key ring property */ public static final String PUBLIC_KEY_RING = "publickeyring";
  /** constant for secret key ring property */ public static final String SECRET_KEY_RING = "secretkeyring";

  private static boolean encryptionInitialized = false;
  private static final String sharedDesKey = "0000000000000000";
  private SecureRandom random;
  private IEncryptionEngine engine;
  private byte[] sessionInfo;

  private static ILogger logger;
  static Class cryptoClass;

  static
  {
    LoggerManager.getInstance();
    logger = LoggerManager.getLogger((cryptoClass != null) ? cryptoClass : (cryptoClass = loadClass("com.melnebex.fix.crypto.Crypto")));
  }  


/**
 * Construct a crypto object given an encryption engine object.
 */
  public Crypto(IEncryptionEngine engine) throws CryptoException
  {
    if (engine == null)
      createDefaultEngine();
    else
      this.engine = engine;
  }


/**
 * Construct a crypto object given a known engine.
 */
  public Crypto(String engine) throws CryptoException
  {
    if (engine == null)
      createDefaultEngine();
    else
    {
      String className;

      if (engine.equalsIgnoreCase("null"))
        className = "com.melnebex.fix.crypto.NullCrypto";
      else if (engine.equalsIgnoreCase("cryptix"))
        className = "com.melnebex.fix.crypto.CryptixCrypto";
      else
        throw new CryptoException(207, "Unknown encryption engine: " + engine);

      try
      {
        this.engine = (IEncryptionEngine)Class.forName(className).newInstance();
      }
      catch(Exception e)
      {
        // Fall back to the null engine before reporting the failure
        this.engine = new NullCrypto();
        throw new CryptoException(203, "Unsupported encryption engine: " + engine);
      }
    }
  }


/**
 * Construct a crypto object.
 */
  public Crypto() throws CryptoException
  {
    this((IEncryptionEngine)null);
  }


  public boolean compatibleSessionInfo(byte[] si) throws MessageException
  {
    if (sessionInfo != null)
    {
      validateSessionInfo(si);

      for (int i = 0; i < si.length; i++)
      {
        if (sessionInfo[i] != si[i])
          return false;
      }

      return true;
    }

    return si == null;
  }

/**
 * Construct a crypto engine based on whether or not the Cryptix implementation is available.
 */
  private void createDefaultEngine() throws CryptoException
  {
    try
    {
      Class.forName("cryptix.pgp.KeyRing");
      this.engine = (IEncryptionEngine)Class.forName("com.melnebex.fix.crypto.CryptixCrypto").newInstance();
    }
    catch(ClassNotFoundException e)
    {
      // The Cryptix jar file isn't in the classpath. Just use null encryption.
      this.engine = new NullCrypto();
    }
    catch(Exception e)
    {
      throw new CryptoException(200, "Problem creating default encryption engine: " + e);
    }
  }

/**
 * Decrypt the given bytes.
 * 
 * @param bytesToDecrypt The bytes to be decrypted.
 * @return The decrypted bytes.
 * @exception CryptoException Thrown by the encryption engine on failure.
 */
   public byte[] decryptBytes(byte[] bytesToDecrypt) throws CryptoException
 {
   return engine.decryptBytes(bytesToDecrypt);
 }

/**
 * Encrypt the given bytes.
 * 
 * @param bytesToEncrypt The bytes to be encrypted.
 * @return The encrypted bytes.
 * @exception CryptoException Thrown by the encryption engine on failure.
 */
  public byte[] encryptBytes(byte[] bytesToEncrypt) throws CryptoException
  {
    return engine.encryptBytes(bytesToEncrypt);
  }

  public void generateSessionInfo() throws CryptoException
  {
    byte[] sk1;
    byte[] sk2;
    byte[] sk3;

    if (isEncryptionEnabled())
    {
      sk1 = new byte[8];

      if (random == null)
        random = new SecureRandom();

      random.nextBytes(sk1);

      sk2 = new byte[8];
      random.nextBytes(sk2);

      sk3 = " 2345678".getBytes();

      engine.createCiphers(sk1, sk2);
      packSessionInfo(sk1, sk2, sk3);
    }
  }

  public MessageDigest getMessageDigest()
  {
    return engine.getMessageDigest();
  }

  public byte[] getSessionInfo()
  {
    return sessionInfo;
  }


  public byte[] getDesSessionKeyBytes()
  {
    byte[] desSessionKeyBytes = new byte[8];
    System.arraycopy(sessionInfo, 0, desSessionKeyBytes, 0, desSessionKeyBytes.length);
    return desSessionKeyBytes;
  }


  public int getEncryptMethod()
  {
    return engine.getEncryptMethod();
  }

  public IEncryptionEngine getEngine()
  {
    return engine;
  }

/**
 * Warm up the secure random number generator once.
 */
  public static void initializeEncryption()
  {
    if (!encryptionInitialized)
    {
      logger.info("Initializing encryption. This can take a few seconds. Please wait...", null);

      final SecureRandom random = new SecureRandom();
      random.nextInt();

      encryptionInitialized = true;
    }
  }

/**
 * Return true if encryption engine auto-initialized cipher.
 */
  public boolean isAutoInitializeCipher()
  {
    return engine.isAutoInitializeCipher();
  }

/**
 * If set initialize encryption engine cipher.
 */
  public void setAutoInitializeCipher(boolean autoInitializeCipher)
  {
    engine.setAutoInitializeCipher(autoInitializeCipher);
  }

/**
 * Return true if encryption is enabled.
 */
  public boolean isEncryptionEnabled()
  {
    return engine.isEncryptionEnabled();
  }

/**
 * Return true if encryption is installed, ie. current engine is not null engine.
 */
  public boolean isEncryptionInstalled()
  {
    return engine.isEncryptionInstalled();
  }



  public byte[] logonMessageDecryption(byte[] message) throws CryptoException
  {
    return engine.logonMessageDecryption(message);
  }


  public byte[] logonMessageEncryption(byte[] message) throws CryptoException
  {
    return engine.logonMessageEncryption(message);
  }


  private void packSessionInfo(byte[] sk1, byte[] sk2, byte[] sk3)
  {
    sessionInfo = new byte[24];
    System.arraycopy(sk1, 0, sessionInfo, 0, 8);
    System.arraycopy(sk2, 0, sessionInfo, 8, 8);
    System.arraycopy(sk3, 0, sessionInfo, 16, 8);
  }


  public void setSessionInfo(byte[] si) throws MessageException, CryptoException
  {
    sessionInfo = null;

    if (isEncryptionEnabled())
    {
      validateSessionInfo(si);

      byte[] sk1 = new byte[8];
      byte[] sk2 = new byte[8];
      byte[] sk3 = new byte[8];

      System.arraycopy(si, 0, sk1, 0, 8);
      System.arraycopy(si, 8, sk2, 0, 8);
      System.arraycopy(si, 16, sk3, 0, 8);

      engine.createCiphers(sk1, sk2);
      sessionInfo = si;
    }
  }


/**
 * Set the encryption method.
 */
  public void setEncryptMethod(int encryptMethod) throws CryptoException
  {
    engine.setEncryptMethod(encryptMethod);

    if ((encryptMethod != 0) && engine.isEncryptionInstalled())
    {
      initializeEncryption();
      engine.setDesMasterKey(sharedDesKey);
    }
  }


/**
 * Set the DES master key, the key used to securely transmit the DES session key used for
 * encrypting messages between the client and server.
 * 
 * @param key The master key.
 * @exception CryptoException Thrown by the encryption engine if the key is rejected.
 */
  public void setDesMasterKey(String key) throws CryptoException
  {
    engine.setDesMasterKey(key);
  }

/**
 * Set the given private key.
 */
  public void setMyPrivateKey(Key myPrivateKey)
  {
    engine.setMyPrivateKey(myPrivateKey);
  }

/**
 * Set the name of the private key and its passphrase.
 */
  public void setMyPrivateKey(String myPrivateKeyName, String passphrase)
  {
    engine.setMyPrivateKey(myPrivateKeyName, passphrase);
  }

/**
 * Set the given public key of the other party.
 */
  public void setOthersPublicKey(Key othersPublicKey)
  {
    engine.setOthersPublicKey(othersPublicKey);
  }

/**
 * Set the name of the public key of the other party.
 */
  public void setOthersPublicKey(String othersPublicKeyName)
  {
    engine.setOthersPublicKey(othersPublicKeyName);
  }

/**
 * Set the secret key ring.
 */
  public void setSecretKeyRing(Object secretKeyRing)
  {
    engine.setSecretKeyRing(secretKeyRing);
  }

/**
 * Set the name of the secret key ring.
 */
  public void setSecretKeyRing(String secretKeyRingName) throws CryptoException
  {
    engine.setSecretKeyRing(secretKeyRingName);
  }

/**
 * Set the public key ring.
 */
  public void setPublicKeyRing(Object publicKeyRing)
  {
    engine.setPublicKeyRing(publicKeyRing);
  }

/**
 * Set the name of the public key ring.
 */
  public void setPublicKeyRing(String publicKeyRingName) throws CryptoException
  {
    engine.setPublicKeyRing(publicKeyRingName);
  }

/**
 * Set encryption related properties.
 */
  public void setProperties(Properties properties) throws CryptoException
  {
    if (properties != null)
    {
      String property;

      property = properties.getProperty(PUBLIC_KEY_RING);
      if (property != null)
        setPublicKeyRing(property);

      property = properties.getProperty(SECRET_KEY_RING);
      if (property != null)
        setSecretKeyRing(property);

      property = properties.getProperty(MY_PRIVATE_KEY_NAME);
      if (property != null)
        setMyPrivateKey(property, properties.getProperty(PASSPHRASE));

      property = properties.getProperty(OTHERS_PUBLIC_KEY_NAME);
      if (property != null)
        setOthersPublicKey(property);

      property = properties.getProperty(ENCRYPTION_METHOD);
      if (property != null)
        setEncryptMethod(Integer.parseInt(property));
    }
  }

  private void validateSessionInfo(byte[] si) throws MessageException
  {
    // Verify the contents of the SessionInfo field
    if (si == null)
      throw new MessageException(610, "Missing encryption session information structure");

    if (si.length != 24)
      throw new MessageException(616, "Unrecognized encryption session information structure");
  }

  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException error)
    {
      throw new NoClassDefFoundError(error.getMessage());
    }
  }

}
