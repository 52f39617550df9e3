/*
 * Holds the configuration that encryption engines share: the method number, the auto-initialize
 * flag, private and public keys given either as Key objects or by name with a passphrase, and key
 * rings given either as objects or by name. Every setter here only stores its value, leaving use
 * of it to subclasses, which supply cipher creation, byte and logon message handling, master key
 * handling and the installed check. Whether encryption is enabled is worked out from the stored
 * method number alone.
 */
package com.melnebex.fix.crypto;

import com.melnebex.fix.exception.CryptoException;

import java.security.Key;
import java.security.MessageDigest;

public abstract class EncryptionEngineBase implements IEncryptionEngine
{
  /**
   * Starts true; this class only stores and returns it, so any effect comes from a subclass
   * reading it.
   */
  protected boolean autoInitializeCipher = true;
  /**
   * Starts at 0, which isEncryptionEnabled treats as disabled until setEncryptMethod stores
   * another value.
   */
  protected int encryptMethod = 0;
  protected Key myPrivateKey;
  protected Key othersPublicKey;
  protected String passphrase;
  protected String myKey;
  protected String othersKey;
  protected Object secretKeyRing;
  protected Object publicKeyRing;
  protected String secretKeyRingName;
  protected String publicKeyRingName;
  protected MessageDigest messageDigest;

  public void setMyPrivateKey(Key myPrivateKey)
  {
    this.myPrivateKey = myPrivateKey;
  }

  /**
   * Name and passphrase are replaced together, so a later call with a null passphrase clears the
   * earlier one.
   */
  public void setMyPrivateKey(String myPrivateKeyName, String passphrase)
  {
    this.myKey = myPrivateKeyName;
    this.passphrase = passphrase;
  }

  public void setOthersPublicKey(Key othersPublicKey)
  {
    this.othersPublicKey = othersPublicKey;
  }

  public void setOthersPublicKey(String othersPublicKeyName)
  {
    this.othersKey = othersPublicKeyName;
  }

  public void setSecretKeyRing(Object secretKeyRing)
  {
    this.secretKeyRing = secretKeyRing;
  }

  /**
   * Records only the name; the declared CryptoException lets a subclass load the ring here, while
   * this version cannot fail.
   */
  public void setSecretKeyRing(String secretKeyRingName) throws CryptoException
  {
    this.secretKeyRingName = secretKeyRingName;
  }

  public void setPublicKeyRing(Object publicKeyRing)
  {
    this.publicKeyRing = publicKeyRing;
  }

  public void setPublicKeyRing(String publicKeyRingName) throws CryptoException
  {
    this.publicKeyRingName = publicKeyRingName;
  }

/**
 * Return the encryption method.
 */
  public int getEncryptMethod()
  {
    return encryptMethod;
  }

/**
 * Set the encryption method.
 */
  public void setEncryptMethod(int encryptMethod) throws CryptoException
  {
    this.encryptMethod = encryptMethod;
  }

  public boolean isAutoInitializeCipher()
  {
    return autoInitializeCipher;
  }

  public void setAutoInitializeCipher(boolean autoInitializeCipher)
  {
    this.autoInitializeCipher = autoInitializeCipher;
  }

  /**
   * Only methods 1 through 6 count as enabled; 0, negatives and 7 or more give false, so 3 gives
   * true and 7 gives false.
   */
  public boolean isEncryptionEnabled()
  {
    // Methods 1 to 6 are the encrypting ones
    switch(encryptMethod)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        return true;

      default:
        return false;
    }
  }

  /**
   * Returns the field as a subclass set it; it stays null unless one assigns it.
   */
  public MessageDigest getMessageDigest()
  {
    return messageDigest;
  }

}
