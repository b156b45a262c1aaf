/*
 * Gives an uppercase hex MD5 of a string's UTF-8 bytes, plus the encoding helper used to get those
 * bytes.
 */
package app.log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String md5(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(getBytes(key));
            // BigInteger with signum 1 reads the digest as positive, and the 032 width keeps
            // leading zeros, so a digest starting with byte 0x0F still prints as "0F..." with 32
            // characters.
            return String.format("%1$032X", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getBytes(String key) {
        try {
            // If UTF-8 is reported unsupported, the platform default charset is used instead.
            return key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key.getBytes();
        }
    }
}
