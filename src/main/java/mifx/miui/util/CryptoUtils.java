/*
 * Static helpers for hashing, Base64 and AES. fileMd5 and sha digest their input and render it as
 * lowercase hex through toHex and byteToHex, which share the HEX_CHARS table. The Base64 and AES
 * helpers turn strings into bytes with the platform default charset. aesEncrypt and aesDecrypt use
 * AES/CBC/PKCS5Padding with the fixed IV and a 16-byte key, Base64-encoding ciphertext on the way
 * out and decoding it on the way in, so each reverses the other under the same key. Crypto
 * failures come back as null rather than as exceptions.
 */
package mifx.miui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtils {

    private static final String   HEX_CHARS[]  = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Streams the file through MD5 in 1024-byte chunks; returns null if the file can't be opened
     * or reading fails.
     */
    public static final String fileMd5(File file) {
        byte[] buffer = new byte[1024];
        FileInputStream file_inputStream = null;
        try {
            file_inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            int n = 0;
            // read returns -1 at end of stream, so the loop ends once the whole file has been fed
            // to the digest.
            while ((n = file_inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            return toHex(md5.digest()); // md5的输出长度为16， 其toHex()后的长度随之翻倍，等于32
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once the stream is open, including the successful return.
            try {
                file_inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private static String toHex(byte buff[]) {
        StringBuffer hexstr = new StringBuffer();
        for (int i = 0; i < buff.length; i++)
            hexstr.append(byteToHex(buff[i]));

        return hexstr.toString();
    }
    private static String byteToHex(byte b) {
        // Widens the signed byte and shifts negatives into 0..255; e.g. byte -1 becomes 255, and
        // 255 / 16 = 15, 255 % 16 = 15, giving "ff".
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return HEX_CHARS[i / 16] + HEX_CHARS[i % 16];
    }

    /**
     * calculate SHA-1
     *
     * @param strSrc
     *            to be calculated
     * @return
     */
    public static final String sha(String strSrc) {
        MessageDigest md = null;
        String strDes = null;
        // Null or empty input returns null without hashing.
        if (strSrc == null || strSrc.length() == 0) {
            return strDes;
        }
        try {
            md = MessageDigest.getInstance("SHA");
            // Bytes come from the platform default charset, so non-ASCII input hashes differently
            // under different default charsets.
            md.update(strSrc.getBytes());
            strDes = toHex(md.digest()); // SHA-1的输出长度为20， 其toHex()后的长度随之翻倍，等于40
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return strDes;
    }

    public static final byte[] encodeStringBase64(String strSrc) {
        return Base64.encodeBase64(strSrc.getBytes());
    }

    public static final byte[] encodeBase64(byte[] bSrc) {
        return Base64.encodeBase64(bSrc);
    }

    public static final String decodeBase64String(String strSrc) {
        return new String(Base64.decodeBase64(strSrc.getBytes()));
    }

    public static final byte[] decodeBase64(String strSrc) {
        return Base64.decodeBase64(strSrc.getBytes());
    }

    /**
     * Shared by both AES methods as the CBC initialization vector, so a value encrypted by
     * aesEncrypt decrypts only with this same IV.
     */
    final static String         IV               = "0102030405060708";

    /**
     * AES Encrypt
     *
     * @param strSrc
     *            to be crypted
     * @param key
     *            key
     * @return
     */
    public static final String aesEncrypt(String strSrc, String key) {
        if (strSrc == null || strSrc.length() == 0) {
            return null;
        }
        String strResult = null;
        // The key string must encode to exactly 16 bytes, i.e. AES-128; any other length returns
        // null before any cipher work.
        byte[] bKeyData = key.getBytes();
        if (bKeyData == null || bKeyData.length != 16) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(bKeyData, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec aps = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, aps);
            byte[] strBytes = cipher.doFinal(strSrc.getBytes());
            // Ciphertext is padded to a multiple of 16 bytes; e.g. a 5-byte input becomes 16
            // bytes, which Base64-encodes to 24 characters.
            strResult = new String(encodeBase64(strBytes));
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        // Any caught crypto exception leaves strResult null.
        return strResult;
    }

    /**
     * AES Decrypt
     *
     * @param strSrc
     *            to be decrypted
     * @param key
     *            key
     * @return
     */
    public static final String aesDecrypt(String strSrc, String key) {
        if (strSrc == null || strSrc.length() == 0) {
            return null;
        }
        String strResult = null;
        byte[] bKeyData = key.getBytes();
        if (bKeyData == null || bKeyData.length != 16) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(bKeyData, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec aps = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, aps);
            // Decoding happens after cipher init, so a bad key or IV fails before the input is
            // examined.
            byte[] bData = decodeBase64(strSrc);
            if (bData != null) {
                // Input whose length is not a multiple of 16 raises IllegalBlockSizeException, and
                // a failed padding check raises BadPaddingException; both end in a null result.
                byte[] bDecryptedData = cipher.doFinal(bData);
                strResult = new String(bDecryptedData);
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        return strResult;
    }
}
