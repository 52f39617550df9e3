package com.melnebex.fix.crypto;

import com.melnebex.fix.exception.CryptoException;

/**
 * This crypto engine performs no encryption.
 */

public class NullCrypto extends EncryptionEngineBase
{
  public void createCiphers(byte[] sk1, byte[] sk2) throws CryptoException
  {
  }

/**
 * Decrypt the given bytes. This implementation simply returns the same bytes sent in.
 */
  public byte[] decryptBytes(byte[] bytesToDecrypt)
  {
    return bytesToDecrypt;
  }

/**
 * Encrypt the given bytes. This implementation simply returns the same bytes sent in.
 */
  public byte[] encryptBytes(byte[] bytesToEncrypt)
  {
    return bytesToEncrypt;
  }

  public boolean isEncryptionEnabled()
  {
    return false;
  }

  public boolean isEncryptionInstalled()
  {
    return false;
  }

/**
 * Returns the logon message unchanged.
 */
  public byte[] logonMessageDecryption(byte[] message) throws CryptoException
  {
    return message;
  }

/**
 * Returns the logon message unchanged.
 */
  public byte[] logonMessageEncryption(byte[] message) throws CryptoException
  {
    return message;
  }

  public void setDesMasterKey(String key) throws CryptoException
  {
  }

/**
 * Set the encryption method. Only no encryption (0) is supported.
 */
  public void setEncryptMethod(int encryptMethod) throws CryptoException
  {
    if(encryptMethod != 0)
    {
      throw new CryptoException(208, "Unsupported encryption method-" + encryptMethod);
    }
  }

}
