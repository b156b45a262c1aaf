/*
 * Static, stateless helpers for an Android app: building a sorted-parameter signature and a signed
 * query string, checking whether a fixed package or a bindable service exists, reading static int
 * fields by reflection, tiling a bitmap into a layered drawable, hashing strings and files,
 * checking network state, choosing and creating a cache folder, and writing bytes to a file. There
 * are no fields, so the methods can be called in any order. Several build on each other:
 * buildSignedQuery uses buildSign, the version-presence checks combine the package check with
 * getStaticIntField, getPackageSha1 uses getFileSha1, and getCacheDir picks one of the two
 * cache-folder helpers.
 */
package mifx.miui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import mifx.miui.analytics.AnalyticsTracker;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.channel.tools.NetworkUtils2;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mms.utils.log.StringUtils;
import app.log.StorageUtils;
import app.util.IoUtils;

import junit.framework.Assert;

public class CommonUtils {

    /**
     * 构建签名.
     * @return: 构建好的签名
     * 
     **/
    public static String buildSign(Map<String, String> params,
            String appKey, String secretKey) {
        // An empty map returns an empty string at once, and buildSignedQuery passes that empty
        // string through as its own result.
        if (params.isEmpty()) {
            return "";
        }

        String[] keys = params.keySet().toArray(new String[0]);
        // Keys are sorted so the signature does not depend on the map's iteration order. With
        // {b=2, a=1}, appKey K and secret S, the text that is hashed is "Ka1b2S".
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        builder.append(appKey);// 密钥第一位
        // 所有参数按照key排序，拼装到签名中
        for (String key : keys) {
            builder.append(key).append(params.get(key));
        }
        builder.append(secretKey);
        // The hex text from CryptoUtils.sha is upper-cased before it is returned.
        return CryptoUtils.sha(builder.toString()).toUpperCase();
    }

    /**
     * Builds appkey=...&sign=... and then every parameter as key=value. Unlike the signature, the
     * parameters here follow the HashMap's iteration order and are not sorted.
     */
    public static String buildSignedQuery(HashMap<String, String> params,
            String appKey, String secretKey) {
        String sign = buildSign(params, appKey, secretKey);
        // When params was empty, the empty string is returned as is, not a query that holds only
        // appkey.
        if (sign.length() == 0) {
            return sign;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("appkey=").append(appKey).append("&sign=").append(sign);
        for (Map.Entry<String, String> p : params.entrySet()) {
            builder.append('&').append(p.getKey()).append('=')
                    .append(p.getValue());
        }
        return builder.toString();
    }

	/**
	 * True when the package manager knows the fixed package named in the call. A missing package
	 * raises NameNotFoundException, which maps to false.
	 */
	public static boolean isCloudServiceInstalled(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					"com.miui.cloudservice", PackageManager.GET_CONFIGURATIONS) != null;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Both activate-phone checks pass a fixed intent action to isServiceAvailable.
	 */
	public static boolean isActivatePhoneServiceAvailable(Context context) {
		return isServiceAvailable(context, "android.intent.action.XIAOMI_ACTIVATE_PHONE");
	}

	public static boolean isProxyActivatePhoneServiceAvailable(Context context) {
		return isServiceAvailable(context, "android.intent.action.XIAOMI_PROXY_ACTIVATE_PHONE");
	}

	/**
	 * Checks by binding for real. The result of bindService with BIND_AUTO_CREATE is the answer,
	 * and the connection is released at once, so the service may be created briefly as a side
	 * effect.
	 */
	public static boolean isServiceAvailable(Context context, String action) {
		boolean isOK = false;
		try {
			Intent intent = new Intent(action);
			EmptyServiceConnection conn = new EmptyServiceConnection();
			isOK = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                        context.unbindService(conn);
		} catch (SecurityException e) {
			// A SecurityException returns false with no tracking. Any other exception also returns
			// false but records an analytics event.
			isOK = false;
		} catch (Exception e) {
			isOK = false;
			AnalyticsTracker.trackEvent("activate", "findServiceError");
		}
		return isOK;
	}

	/**
	 * Performs the same check as isCloudServiceInstalled.
	 */
	public static boolean hasCloudService(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					"com.miui.cloudservice", PackageManager.GET_CONFIGURATIONS) != null;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This method and isCloudServiceAbsent are the negation of the installed check, and they
	 * return true on NameNotFoundException.
	 */
	public static boolean isCloudServiceNotInstalled(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					"com.miui.cloudservice", PackageManager.GET_CONFIGURATIONS) == null;
		} catch (NameNotFoundException e) {
			return true;
		}
	}

	public static boolean isCloudServiceAbsent(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					"com.miui.cloudservice", PackageManager.GET_CONFIGURATIONS) == null;
		} catch (NameNotFoundException e) {
			return true;
		}
	}

    /**
     * Reads a static int field by reflection; getInt(null) is valid only for static fields.
     * Returns -1 when the class or field is missing or access fails, so a field whose real value
     * is -1 looks the same as a failure.
     */
    public static int getStaticIntField(String className, String fieldName) {
        int id = -1;
        try {
            Class<?> objectClass = Class.forName(className);
            Field field = objectClass.getDeclaredField(fieldName);
            id = field.getInt(null);
        } catch (NoSuchFieldException e) {
            Log.d("CommonUtils", e.toString());
        } catch (ClassNotFoundException e) {
            Log.d("CommonUtils", e.toString());
        } catch (IllegalArgumentException e) {
            Log.d("CommonUtils", e.toString());
        } catch (IllegalAccessException e) {
            Log.d("CommonUtils", e.toString());
        }
        return id;
    }

    /**
     * Both version-presence checks need the package to be installed and the named field to read
     * above -1. Because of &&, the reflection lookup is skipped when the package is absent.
     */
    public static boolean isMiuiUiVersionPresent(Context context) {
        return isCloudServiceInstalled(context)
				&& getStaticIntField("miui.R$attr", "miui_ui_version") > -1;
    }

    public static boolean isMiuiVersionPresent(Context context) {
        return isCloudServiceInstalled(context)
				&& getStaticIntField("miui.R$attr", "miui_version") > -1;
    }
    
    /**
     * Only in debuggable builds does a false condition throw junit's AssertionFailedError; in
     * other builds the condition is ignored.
     */
    public static void assertTrueIfEnabled(boolean cond) { 
        if (DisplayConfig.isDebuggable()) {
            Assert.assertTrue(cond); 
        }
    }

    /**
     * Cuts the bitmap into partsize-square tiles, with a smaller last row and column, and stacks
     * them in a LayerDrawable whose offsets rebuild the full image. partsize must be positive, and
     * a null bitmap gives null.
     */
    public static Drawable splitBitmapToDrawable(Resources res, Bitmap bitmap, int partsize) {
        if (bitmap == null) {
            return null;
        }
          
       // Example: a 250x100 bitmap with partsize 100 gives rowCount ceil(100/100)=1 and colCount
       // ceil(250/100)=3.
       int rowCount = (int) Math.ceil((float) bitmap.getHeight() / (float) partsize); 
        int colCount = (int) Math.ceil((float) bitmap.getWidth() / (float) partsize); 
          
        BitmapDrawable[] arrayDrawables = new BitmapDrawable[rowCount * colCount]; 
        int tempY = 0, tempX;   
        int tempWidth, tempHeight;   
        for (int i = 0; i < rowCount; i++) {
            if ((i + 1) * partsize > bitmap.getHeight())
                tempHeight = bitmap.getHeight() - i * partsize;
            else 
                tempHeight = partsize;   
            tempX = 0;   
            for (int j = 0; j < colCount; j++) {
                // The last column keeps the remainder: for width 250 and j=2, 3*100 > 250, so
                // tempWidth = 250-200 = 50.
                if ((j + 1) * partsize > bitmap.getWidth())
                    tempWidth = bitmap.getWidth() - j * partsize;
                else 
                    tempWidth = partsize;     
                BitmapDrawable bd = new BitmapDrawable(res,Bitmap.createBitmap(bitmap, tempX,   
                        tempY, tempWidth, tempHeight)); 
                // LEFT|TOP keeps each tile at its own size in the top-left corner of its layer, so
                // it is not stretched to the layer bounds.
                bd.setGravity(Gravity.LEFT | Gravity.TOP);
                // Tiles are stored row-major at index i*colCount+j, and the inset loop below
                // relies on that order to place each tile.
                arrayDrawables[i * colCount + j] = bd;
                tempX = tempX + tempWidth; 
            } 
            tempY = tempY + tempHeight; 
        } 
       LayerDrawable layerdrawable = new LayerDrawable(arrayDrawables); 
        for (int i = 0; i < rowCount; i++) {   
            for (int j = 0; j < colCount; j++) {
                // LayerDrawable 按z坐标轴重叠排列，无论xy如何设置都会完全重叠（gravity=FILL)
                // setLayerInset 会改变layer的x/y/right/bottom，实现左上角对齐
                layerdrawable.setLayerInset(i * colCount + j, j * partsize, i * partsize, 0, 0);
            } 
        }
        return layerdrawable;
    }
    
    public static String md5(String userID) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(getBytes(userID));
            // BigInteger(1, ...) treats the digest as positive, and %032X left-pads with zeros to
            // 32 upper-case hex digits. A digest that starts with byte 0x0A therefore still begins
            // with "0A".
            return String.format("%1$032X", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static byte[] getBytes(String s) {
        try {
            // UTF-8 is tried first; the fallback uses the platform default charset.
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        int bestNetworkType = NetworkUtils2.getActiveNetworkType(context);
        // Any non-negative network type from NetworkUtils2 counts as available; a negative value
        // means no network.
        return (bestNetworkType >= 0);
    }

    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        // Returns false when the service is missing, when there is no active network, or when any
        // exception is thrown while reading it. It is true only for an active Wi-Fi network.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        try {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null)
                return false;
            result = (ConnectivityManager.TYPE_WIFI == info.getType());
        } catch (Exception e) {
        }
        return result;
    }

    public static int getUtf8Length(String payload) {
        int length = 0;
        try {
            // Counts encoded bytes, not chars: "aé" is 2 chars but 3 bytes. The length stays 0 if
            // UTF-8 is unsupported.
            length = payload.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {

        }
        return length;
    }

    /**
     * Matches only when the default locale string is zh_CN or zh, ignoring case, so zh_TW or en_US
     * return false. The context argument is not read.
     */
    public static boolean isChineseLocale(Context context) {
        // $ adb shell "setprop persist.sys.language en;setprop persist.sys.country US;stop;start"
        return (Locale.CHINA.toString().equalsIgnoreCase(Locale.getDefault().toString())
                || Locale.CHINESE.toString().equalsIgnoreCase(Locale.getDefault().toString()));
    }

    /**
     * Reads CRC-32 checksum for input file. Method uses a CheckedInputStream with Java CRC-32 method.
     *
     * @param file - input file to calculate checksum.
     * @return CRC-32 checksum for input file.
     * @throws java.io.IOException - if error occurred during reading from file.
     */
    public static int getCrc32(File file) throws IOException {
        CheckedInputStream checkedInputStream = null;
        try {
            // CheckedInputStream updates the CRC32 on every read, so the empty loop only drains
            // the file in 1 KB chunks.
            checkedInputStream = new CheckedInputStream(new FileInputStream(file), new CRC32());
            byte[] buf = new byte[1024];
            while (checkedInputStream.read(buf) >= 0) {
            }
            // The 32-bit CRC arrives as a long. The int cast keeps its low 32 bits, so values of
            // 2^31 and above come back negative.
            return (int) checkedInputStream.getChecksum().getValue();
        } finally {
            if (checkedInputStream != null) {
                // Closing the outer stream also closes the FileInputStream it wraps.
                checkedInputStream.close();
            }
        }
    }
    
    /**
     * Uses MessageDigest to calculate SHA-1 hash sum for specified file
     * 
     * @param filepath - path to file
     * @return Encoded magic sum (SHA-1 hash sum in byte array form)
     * @throws NoSuchAlgorithmException if underlying platform doesn't have SHA-1 algorithm
     * @throws FileNotFoundException if filepath is incorrect or file doesn't exist
     * @throws IOException if file cannot be opened
     */
    public static byte[] getFileSha1(String filepath) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        File f = new File(filepath);
        // The stream is opened before the try, so a missing file throws FileNotFoundException with
        // nothing to close.
        FileInputStream fis = new FileInputStream(f);
        try {
            byte[] buf = new byte[4096];
            
            int read = fis.read(buf);
            // read returns -1 at end of file, and only the bytes actually read are fed to the
            // digest.
            while (read != -1) {
                md.update(buf, 0, read);
                read = fis.read(buf);
            }
            
            return md.digest();
        } finally {
            fis.close();
        }
    }

    /**
     * Converts magic sum (Encoded message digest) to hex string
     * 
     * @param messageDigest - Encoded message digest
     * @return Message digest in hex string form
     */
    public static String getHexString(byte[] messageDigest) {
        String result = "";
        for (int i = 0; i < messageDigest.length; i += 1) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, giving
            // two lower-case digits per byte: 0x0A becomes 266, then "10a", then "0a".
            result += Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
    
    /**
     * @return -1 if not found,>0 if found
     */
    public static int getVersionCode(Context context) {
        // Reads this app's own versionCode; a failed package lookup is logged and gives -1.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return info.versionCode;
        } catch (NameNotFoundException e) {
            LogHelper.error("cannot find package" + e);
        }
        return -1;
    }

    /**
     * @param context - input context
     * @return PackageInfo instance or null if an error occurred
     */
    public static PackageInfo getPackageInfo2(Context context) {
        // Performs the same own-package lookup with GET_META_DATA. The exception is swallowed, so
        // null signals failure.
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
        }

        return info;
    }
    
    /**
     * @param context - input context
     * @return path to APK file or null if an error occurred
     */
    public static String getApkPath(Context context) {
        String apkPath = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            // sourceDir is the path of the installed APK; apkPath stays null if the lookup fails.
            apkPath = applicationInfo.sourceDir;
        } catch (NameNotFoundException e) {
            LogHelper.error("error in get package path...", e);
        }
        return apkPath;
    }

    /**
     * @param context - input context
     * @param apkPath - path to apk file
     * @return MagicSum for apk file if everything was ok else return null 
     */
    public static String getPackageSha1(Context context, String apkPath) {
        String result = null;
        try {
            // Hashes the given path, not one from getApkPath, and the context argument is not
            // read. The hex step uses StringUtils.getHexString rather than this class's method,
            // and any hashing or I/O error gives null.
            byte[] packageSha1 = getFileSha1(apkPath);
            if (packageSha1 != null) {
                result = StringUtils.getHexString(packageSha1);
            }
        } catch (NoSuchAlgorithmException e) {
            LogHelper.error("error in calc package sha1...", e);
        } catch (IOException e) {
            LogHelper.error("error in calc package sha1...", e);
        }
        
        return result;
    }

    public static File getExternalCacheDir() {
        // A fixed folder under the external storage root, created on first use.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "MmsLite");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getInternalCacheDir(Context ctx) {
        File file = null;
        File dir = ctx.getCacheDir();
        // Null is returned when the app cache directory is missing or not writable, so callers
        // must handle null.
        if (dir != null && dir.exists() && dir.canWrite()) {
            file = new File(dir.getAbsolutePath(), "MmsLite");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    public static File getCacheDir(Context ctx) {
        File file = null;
        // 优先使用外部存储
        if (StorageUtils.isUnmounted() || StorageUtils.isRemoved() || StorageUtils.isLowSpace()) {
            // Falls back to the internal folder when any of the three StorageUtils checks is true,
            // so the result can be null through getInternalCacheDir.
            LogHelper.error("sdcard is busy, cannot get external cache dir");
            file = getInternalCacheDir(ctx);
        } else {
            file = getExternalCacheDir();
        }
        
        return file;
    }
    
    /**
     * Wrapper for {@link #generateFileName(String)} with pre-define extension
     * @return generated fileName with ".jpg" extension
     */
    public static String generateJpgFileName() {
        return generateFileName(".jpg");
    }
    
    public static String generateFileName(String extension) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Random r = new Random(System.currentTimeMillis());
        // The name is a millisecond timestamp, then a random 0-999 that is not zero-padded, then
        // the extension, for example the timestamp followed by "42.jpg". Random is seeded with the
        // current time, so two calls in the same millisecond give the same name.
        return sdf.format(new Date()) + r.nextInt(1000) + extension;
    }
    
    public static File writeFile(String folder, String fileName, byte[] data) throws IOException {
        FileOutputStream fileOutput = null;
        File f = null;
        try {
            f = new File(folder, fileName);

            // FileOutputStream replaces any existing file of that name; the folder must already
            // exist.
            fileOutput = new FileOutputStream(f);

            fileOutput.write(data);
            fileOutput.flush();
        } catch (IOException e) {
            // Rethrows a new IOException that carries the original's text, and the finally block
            // still closes the stream.
            throw new IOException(e.toString());
        } finally {
            IoUtils.closeQuietly(fileOutput);
        }

        return f;
    }
    
    public static boolean isLollipopOrLater() { 
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; 
    }
}
