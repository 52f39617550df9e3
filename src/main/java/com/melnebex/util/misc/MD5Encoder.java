/*
 * Computes the MD5 digest of a string's ASCII bytes and returns it Base64-encoded. Any failure,
 * including a null input, is logged and yields an empty string.
 */
package com.melnebex.util.misc;

import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.security.MessageDigest;
import java.util.Base64;

public class MD5Encoder
{

    static Class md5EncoderClass;
    /**
     * Resolves this class through loadClass on first use and caches it in md5EncoderClass.
     */
    private static ILogger logger = LoggerManager.getLogger(md5EncoderClass == null ? (md5EncoderClass = loadClass("com.melnebex.util.misc.MD5Encoder")) : md5EncoderClass);

    public static synchronized String getMD5Hash(String value) {
        String hashValue = "";
        try {
            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("MD5");
            // Characters outside ASCII are encoded as '?' before hashing, so such inputs can hash
            // alike.
            messageDigest.update(value.getBytes("ASCII"));
            byte [] md5value = messageDigest.digest();
            // A 16-byte digest always gives 24 Base64 characters, the last two being '=' padding.
            hashValue = Base64.getEncoder().encodeToString(md5value);
        }
        catch(Exception ex) {
            logger.error("getMD5Hash(): Error while calculation MD5 hash.", ex);
        }
        return hashValue;
    }

//end getMD5Hash method

	static Class loadClass(String className)
	{
		try	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


} //end MD5Encoder class
