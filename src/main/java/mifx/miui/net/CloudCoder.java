package mifx.miui.net;

import android.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import app.util.IoUtils;

/**
 * Hashes, signatures and the RC4 encryption of the cloud protocols. A string key (a session
 * security, a user name) is turned into cipher key bytes by SHA-1; a file's key hint is used as
 * its own bytes, so the server can hand it back in hex as the download key.
 */
public class CloudCoder {

    public static Cipher newRC4Cipher(byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(mode, new SecretKeySpec(key, "RC4"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("no RC4 cipher for this key", e);
        }
    }

    private static Cipher newCipher(String key, int mode) {
        return newRC4Cipher(DigestUtils.sha1(key), mode);
    }

    /**
     * Encrypts a parameter with the session security and gives it as Base64.
     */
    public static String encodeString(String security, String value, String charset) {
        try {
            return Base64.encodeToString(newCipher(security, Cipher.ENCRYPT_MODE)
                    .doFinal(value.getBytes(Charset.forName(charset))), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("a stream cipher cannot fail on its input", e);
        }
    }

    public static String decodeString(String security, String value, String charset)
            throws IllegalBlockSizeException, BadPaddingException {
        return new String(newCipher(security, Cipher.DECRYPT_MODE)
                .doFinal(Base64.decode(value, Base64.NO_WRAP)), Charset.forName(charset));
    }

    /**
     * Encrypts file data with the key hint sent beside it.
     */
    public static byte[] encodeStream(String keyHint, byte[] data)
            throws IllegalBlockSizeException, BadPaddingException {
        return newRC4Cipher(keyHint.getBytes(Charset.forName("US-ASCII")), Cipher.ENCRYPT_MODE)
                .doFinal(data);
    }

    public static String encodeToBase64(String key, String plain)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return Base64.encodeToString(newCipher(key, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")),
                Base64.NO_WRAP);
    }

    public static String decodeToString(String key, String encoded)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return new String(newCipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP)),
                "UTF-8");
    }

    /**
     * SHA-1 in Base64 of "METHOD&path&k1=v1&...&security", the parameters sorted by name; a null
     * method or url is left out.
     */
    public static String generateSignature(String method, String url, Map<String, String> params,
            String security) {
        StringBuilder builder = new StringBuilder();
        if (method != null) {
            builder.append(method.toUpperCase()).append('&');
        }
        if (url != null) {
            builder.append(URI.create(url).getPath()).append('&');
        }
        if (params != null) {
            for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
                builder.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
        }
        builder.append(security);
        return Base64.encodeToString(DigestUtils.sha1(builder.toString()), Base64.NO_WRAP);
    }

    /**
     * Device and SIM ids never leave the phone in clear: they go as this URL-safe hash. Null stays
     * null.
     */
    public static String hashDeviceInfo(String deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        return Base64.encodeToString(DigestUtils.sha1(deviceInfo),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String getDataMd5Digest(byte[] data) {
        return DigestUtils.md5Hex(data);
    }

    public static String getDataSha1Digest(byte[] data) {
        return DigestUtils.sha1Hex(data);
    }

    /**
     * Null when the file cannot be read.
     */
    public static String getFileSha1Digest(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return DigestUtils.sha1Hex(in);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
