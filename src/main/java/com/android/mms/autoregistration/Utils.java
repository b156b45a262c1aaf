/*
 * Helpers for the registration flows: building the CU registration JSON from device and SIM
 * details, MD5 hashing, AES and RSA encryption, Base64 encoding and reading the active network
 * type. The methods are static and keep no state, so they can be called in any order. The
 * encryption helpers report failure by printing the exception and returning null, while the MD5
 * helper throws unchecked exceptions instead.
 */
package com.android.mms.autoregistration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.Time;
import android.util.Base64;

import com.xiaomi.mms.utils.log.LogHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String ACCTYPE_MOBILE = "Mobile";
    public static final String ACCTYPE_WIFI = "WiFi";

    /**
     * Returns the JSON text, or null when accType is neither ACCTYPE_WIFI nor ACCTYPE_MOBILE or
     * when a JSONException occurs. Values the telephony manager reports as null, such as an absent
     * IMSI, are dropped from the object, since JSONObject.put removes the key when given a null
     * value.
     */
    public static String makeCUDataRegMessage(Context context, String accType) {
        // generate registration message for the given access type
        LogHelper.verbose("HttpAutoRegistration", "makeCUDataRegMessage");

        if (!ACCTYPE_WIFI.equals(accType) && !ACCTYPE_MOBILE.equals(accType)) {
            LogHelper.error("HttpAutoRegistration", "makeCUDataRegMessage failed! Wrong AccType:"
                    + accType);
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            // 1. Manuf
            obj.put("Manuf", Build.MANUFACTURER);
            // 2. Model
            obj.put("Model", Build.MODEL);
            // 3. SWVersion
            obj.put("SWVersion", "MIUI-" + Build.VERSION.INCREMENTAL);
            // 4. HWVersion
            String hwVersion = Settings.System.getString(context.getContentResolver(),
                    "hardware_version");
            // Falls back to a fixed string when the "hardware_version" system setting is absent.
            if (hwVersion == null) {
                hwVersion = "MI2_V1";
            }
            obj.put("HWVersion", hwVersion);
            // 5. OS
            obj.put("OS", "Android");
            // 6. OSVersion
            obj.put("OSVersion", Build.VERSION.RELEASE);
            // 7. IMEI1
            TelephonyManager telMan = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            obj.put("IMEI1", telMan.getDeviceId());
            // 8. ICCID1
            obj.put("ICCID1", telMan.getSimSerialNumber());
            // 9. IMSI1
            obj.put("IMSI1", telMan.getSubscriberId());
            // 10. MSISDN1
            obj.put("MSISDN1", telMan.getMsisdn());
            // 11. MNC1
            obj.put("MNC1", telMan.getSimOperator());
            // 14. NCLS1
            switch(telMan.getNetworkType())
            {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                obj.put("NCLS1", "GSM");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                obj.put("NCLS1", "WCDMA");
                break;
            // Network types not listed above, including LTE and unknown, map to "WCDMA" when the
            // SIM is ready and to an empty string otherwise.
            default:
                LogHelper.verbose("HttpAutoRegistration", "Unknown network type:" + telMan.getNetworkType());
                if (telMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    obj.put("NCLS1", "WCDMA");
                } else {
                    obj.put("NCLS1", "");
                }
            }
            // 12. CellID1
            // 13. LAC1
            try {
                // The cast throws ClassCastException for a non-GSM location such as a CDMA one,
                // caught below; a null location leaves both CellID1 and LAC1 out of the message.
                GsmCellLocation loc = (GsmCellLocation) telMan.getCellLocation();
                if (loc != null) {
                    // -1 marks an unknown value, so it is sent as an empty string rather than
                    // "-1".
                    if (loc.getCid() == -1) {
                        obj.put("CellID1", "");
                    } else {
                        obj.put("CellID1", String.valueOf(loc.getCid()));
                    }
                    if (loc.getLac() == -1) {
                        obj.put("LAC1", "");
                    } else {
                        obj.put("LAC1", String.valueOf(loc.getLac()));
                    }
                } else {
                    LogHelper.error("HttpAutoRegistration",
                            "getCellLocation failed, ignore cellid/lac");
                }
            } catch (ClassCastException e) {
                // The cell location is not a GSM one; ignore cellid/lac in this case.
                LogHelper.error("HttpAutoRegistration",
                        "getCellLocation cast error, ignore cellid/lac");
            }
            // 15. AccType
            obj.put("AccType", accType);
            // 16. Time
            final long systemTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            Time t = new Time();
            t.set(systemTimeMillis);
            // Formatted in the device's local time zone as four-digit year, month and day, then
            // 24-hour time with seconds.
            obj.put("Time", t.format("%Y-%m-%d %H:%M:%S"));

            LogHelper.verbose("HttpAutoRegistration", obj.toString());
        } catch (JSONException e) {
            LogHelper.error("HttpAutoRegistration", "make json message failed:" + e);
            return null;
        }

        return obj.toString();
    }

    /**
     * Flags 0 is Base64.DEFAULT, which inserts a line break every 76 output characters and one at
     * the end; content must be non-null.
     */
    public static String Base64Encode(byte[] content) {
        return Base64.encodeToString(content, 0, content.length, 0);
    }

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes of data; the algorithm and charset are
     * both guaranteed on the platform, so their checked exceptions are rethrown unchecked rather
     * than turned into a null result.
     */
    public static byte[] generateMD5Data(String data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * AES in ECB mode with PKCS5 padding always pads to the next multiple of 16 bytes: 20 input
     * bytes give 32, and exactly 16 also give 32. The key must be 16, 24 or 32 bytes long; any
     * cipher failure is printed and the method returns null.
     */
    public static byte[] generateEncryptAESData(byte[] data, byte[] key) {
        byte[] encryptData = null;
        try {
            SecretKeySpec sks = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            int mode = Cipher.ENCRYPT_MODE;

            cipher.init(mode, sks);
            encryptData = cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    /**
     * pubkey is parsed by getPrivateKey as a Base64 PKCS#8 RSA private key, and the data is
     * encrypted with that key under PKCS#1 padding. Input may be at most the key size in bytes
     * minus 11, for example 117 bytes for a 1024-bit key. Longer input, a malformed key string or
     * any other exception yields null.
     */
    public static byte[] generateEncryptRSAData(byte[] data, String pubkey) {
        byte[] encryptData = null;
        try {
            PrivateKey privateK = Utils.getPrivateKey(pubkey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateK);
            encryptData = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    public static PrivateKey getPrivateKey(String base64Key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        PrivateKey privateKey = null;
        // Base64.decode throws IllegalArgumentException on malformed input, and generatePrivate
        // below throws InvalidKeySpecException if the bytes are not a PKCS#8 RSA key.
        byte[] buffer = Base64.decode(base64Key, Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /**
     * Returns a ConnectivityManager type such as TYPE_MOBILE or TYPE_WIFI only when the active
     * network is fully connected; no active network, or one still connecting, yields TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int type = ConnectivityManager.TYPE_NONE;
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            type = info.getType();
        }
        return type;
    }

    public static int getRandom5to10() {
        int sec = (int) (Math.random() * 2.0);
        return sec + 5;
    }
}
