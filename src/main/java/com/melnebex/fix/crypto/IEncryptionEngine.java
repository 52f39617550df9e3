/*
 * Defines what every encryption engine offers: building ciphers from two session key parts,
 * encrypting and decrypting bytes and logon messages, taking a master key, keys and key rings,
 * choosing a method and reporting its state.
 */
package com.melnebex.fix.crypto;

import com.melnebex.fix.exception.CryptoException;

import java.security.Key;
import java.security.MessageDigest;

public interface IEncryptionEngine
{

  /**
   * Crypto passes two 8-byte session key parts here, either freshly random or unpacked from
   * received session info.
   */
  public void createCiphers(byte[] key1, byte[] key2) throws CryptoException;

  public byte[] decryptBytes(byte[] bytesToDecrypt) throws CryptoException;

  public byte[] encryptBytes(byte[] bytesToEncrypt) throws CryptoException;

  public byte[] logonMessageDecryption(byte[] message) throws CryptoException;

  public byte[] logonMessageEncryption(byte[] message) throws CryptoException;

  public void setDesMasterKey(String key) throws CryptoException;

  public void setMyPrivateKey(Key myPrivateKey);

  public void setMyPrivateKey(String myPrivateKeyName, String passphrase);

  public void setOthersPublicKey(Key othersPublicKey);

  public void setOthersPublicKey(String othersPublicKeyName);

  public void setSecretKeyRing(Object secretKeyRing);

  public void setSecretKeyRing(String secretKeyRingName) throws CryptoException;

  public void setPublicKeyRing(Object publicKeyRing);

  public void setPublicKeyRing(String publicKeyRingName) throws CryptoException;

  public int getEncryptMethod();

  /**
   * An engine may reject a method by throwing; NullCrypto rejects any value other than 0.
   */
  public void setEncryptMethod(int encryptMethod) throws CryptoException;

  public boolean isAutoInitializeCipher();

  public void setAutoInitializeCipher(boolean b);

  /**
   * Enabled depends on the chosen method, while installed says whether a working engine is
   * present; NullCrypto answers false to both.
   */
  public boolean isEncryptionEnabled();

  public boolean isEncryptionInstalled();

  public MessageDigest getMessageDigest();

}
