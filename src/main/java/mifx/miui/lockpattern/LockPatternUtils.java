/*
 * Stores and checks unlock patterns for one of two slots, chosen by the constructor's type as an
 * index into PATTERN_FILES: 0 is "access_control" and 1 is "sms". A pattern is kept as the SHA-1
 * digest of its cell indexes, in a file under the app's private directory. A FileObserver keeps
 * each slot's hasPattern flag in step with that file. Lock mode, password types, the lockout
 * deadline and view options live in a multi-process SharedPreferences file, reached through the
 * typed getters and setters at the end.
 */
package mifx.miui.lockpattern;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.collect.Lists;
import com.xiaomi.common.library.CommonConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import mifx.miui.widget.LockPatternView;

public class LockPatternUtils {
    public final static int[] LOCKOUT_DELAYS = {
        30, 300, 1800, 7200
    };
    private Context mContext;
    /**
     * Shared by every instance and by PatternFileObserver; the first instance built for a type
     * fills in that slot's path and observer.
     */
    static PatternFileState PATTERN_FILES[] = {
        new PatternFileState("access_control", "access_control.key"),
        new PatternFileState("sms", "sms_private.key")
    };
    private DevicePolicyManager mDevicePolicyManager;
    private int mLastFlag = 0;
    /**
     * Index into PATTERN_FILES; only 0 and 1 are valid, and any other value makes the constructor
     * throw ArrayIndexOutOfBoundsException.
     */
    private int mType;

    public LockPatternUtils(Context context, int type) {
        mContext = context;
        mType = type;
        PatternFileState fs = PATTERN_FILES[mType];
        // A null path means no earlier instance has set up this slot; later instances skip this
        // block and reuse the path, flag and observer.
        if (fs.filePath == null) {
            File dir = context.getDir("private", Context.MODE_PRIVATE);
            String path = dir.getPath();
            fs.filePath = path + File.separator + fs.fileName;
            // Seeds the flag from the current file length, because the observer only reports
            // changes made after it starts; a missing file has length 0 and reads as no pattern.
            fs.hasPattern.set(new File(fs.filePath).length() > 0);
            // The observer watches the whole private directory and is kept in the shared state so
            // it stays referenced; its handler matches events to a slot by file name.
            fs.observer = new PatternFileObserver(path, 904);
            fs.observer.startWatching();

            if (CommonConfig.verbose) {
                Log.e("MiuiLockPatternUtils", "context new dir "
                     + dir.getPath() + "\n data lockfile name  " +
                                     fs.filePath);
            }
        }
    }

    public LockPatternUtils(Context context) {
        this(context, 0);
    }

    public DevicePolicyManager getDevicePolicyManager() {
        // Looked up once and cached; if the service is missing the error is logged, null is
        // returned and the next call tries again.
        if (mDevicePolicyManager == null) {
            mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mDevicePolicyManager == null) {
                Log.e("MiuiLockPatternUtils", "Can't get DevicePolicyManagerService: is it running?", new IllegalStateException("Stack trace:"));
            }
        }
        return mDevicePolicyManager;
    }

    public boolean checkPattern(List<LockPatternView.Cell> chosenPattern) {
        boolean result = true;
        String fileName = PATTERN_FILES[mType].filePath;
        try {
            // Reads the whole stored file, which savePattern fills with a 20-byte SHA-1 digest,
            // and compares it byte for byte with the digest of the drawn pattern.
            RandomAccessFile raf = new RandomAccessFile(fileName, "r");
            final byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got <= 0) {
                return true;
            }
            result = Arrays.equals(stored, patternHash(chosenPattern));
        }
        catch (FileNotFoundException fnfe) {
            fileName = "Check Pattern failed; Cant find the stored file " + fileName;
            Log.e("MiuiLockPatternUtils", fileName);

        }
        catch (IOException ioe) {
            Log.e("MiuiLockPatternUtils", "Check Pattern failed");
        }
        return result;
    }

    public boolean isBiometricWeakInstalled() {
        boolean result = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            // Returns false as soon as the com.android.facelock package is absent; otherwise it
            // needs a front camera and a device policy that leaves the camera enabled.
            pm.getPackageInfo("com.android.facelock", 1);
        }
        catch (PackageManager.NameNotFoundException e) {
            return result;
        }
        
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && !getDevicePolicyManager().getCameraDisabled(null)) {
            result = true;
        }
            

        return result;
    }

     public boolean isLockPasswordEnabled() {
         long mode = getLong("lockscreen.password_type", 0x0);
         long altMode = getLong("lockscreen.password_type_alternate", 0x0);
         // True when the primary type is one of the four password values. With biometric weak in
         // use (primary 0x8000), the alternate type can also satisfy it: primary 0x8000 with
         // alternate 0x20000 gives true.
         boolean nonePassword = (mode == 0x40000) || (mode == 0x20000) || (mode == 0x50000) || (mode == 0x60000);

         boolean hasAltPassword = (altMode == 0x40000) || (altMode == 0x20000) || (altMode == 0x50000) || (altMode == 0x60000);
         return (nonePassword || ((usingBiometricWeak()) && hasAltPassword));
     }

     public void setLockPatternEnabled(boolean enabled) {
         setBoolean("lock_pattern_autolock", enabled);
     }

     public boolean isLockPatternEnabled() {
         // Both type reads default to 0x10000, so unset types count as pattern; the result also
         // needs lock_pattern_autolock, which stays false until setLockPatternEnabled(true) runs.
         boolean backup = getLong("lockscreen.password_type_alternate", 0x10000) == 0x10000;
         return getBoolean("lock_pattern_autolock", false) && ((getLong("lockscreen.password_type", 0x10000) == 0x10000) ||((usingBiometricWeak()) && backup));
     }

     public int getKeyguardStoredPasswordQuality() {
         int quality = (int) getLong("lockscreen.password_type", 0x10000);
         // When the primary type is the biometric weak value 0x8000, the alternate type is
         // reported instead, and it defaults to 0x10000 if unset.
         if (quality == 0x8000) {
             quality = (int) getLong("lockscreen.password_type_alternate", 0x10000);
         }
         return quality;
     }

     public int getActivePasswordQuality() {
         int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
         // The case labels are the decimal forms of the stored values; e.g. 65536 is 0x10000 and
         // 262144 is 0x40000. Each type counts only if its enabled check passes. Otherwise, as for
         // unknown types, PASSWORD_QUALITY_UNSPECIFIED is returned.
         switch ((int) getLong("lockscreen.password_type", 0x10000)) {
             case 65536:
             if (isLockPatternEnabled()) {
                 quality = 0x10000;
             }
             break;
             case 262144:
             if (isLockPasswordEnabled()) {
                 quality = 0x40000;
             }
             break;
             case 131072:
             if (isLockPasswordEnabled()) {
                 quality = 0x20000;
             }
             break;
             case 327680:
             if (isLockPasswordEnabled()) {
                 quality = 0x50000;
             }
             break;
             case 393216:
             if (isLockPasswordEnabled()) {
                 quality = 0x60000;
             }
             break;
             case 32768:
             if (isBiometricWeakInstalled()) {
                 quality = 0x8000;
             }
             break;
             default:
             break;
         }
         return quality;
     }

    public boolean savedPatternExists() {
       return hasStoredPattern();
    }

    public boolean hasStoredPattern() {
        // Answers from the cached flag, not the file, so it needs no disk access; savePattern and
        // the directory observer keep the flag current.
        return PATTERN_FILES[mType].hasPattern.get();
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        // patternHash returns null for a null pattern; the digest is only used in the non-null
        // branch below.
        byte[] hash = patternHash(pattern);
        String fileName = PATTERN_FILES[mType].filePath;
        try {
            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            // A null pattern truncates the file to zero length, which marks the slot empty. Every
            // digest is 20 bytes, so writing from offset 0 fully replaces an earlier one.
            if (pattern == null) {
                raf.setLength(0);
            } else {
                raf.write(hash, 0, hash.length);
            }
            raf.close();
            // The file's watcher reports the change later, on its own thread.
            PATTERN_FILES[mType].hasPattern.set(pattern != null);
        }
        catch (FileNotFoundException fnfe) {
            fileName = "File not found; Unable to save lock pattern to " + fileName;
            Log.e("MiuiLockPatternUtils", fileName);
        }
        catch (IOException ioe) {
            fileName = "Unable to save lock pattern to " + fileName;
            Log.e("MiuiLockPatternUtils", fileName);
        }
    }

    /** After the pattern file is emptied: the lock is off and no lockout is pending. */
    public void clearLock() {
        setLockPatternEnabled(false);
        clearLockoutAttemptDeadline();
    }

    public void clearLockoutAttemptDeadline() {
        setLong("lockscreen.lockoutattemptdeadline", 0x0);
    }

    public boolean usingBiometricWeak() {
        return (int) getLong("lockscreen.password_type", 0x10000) == 0x8000;
    }

    public static byte[] patternHash(List<LockPatternView.Cell> pattern) {
        return computeSha1(pattern);
    }

    /**
     * Each cell becomes one byte, row * 3 + column, with three cells per row. For example, cells
     * (0,0), (1,1) and (2,2) give bytes 0, 4 and 8, which are then digested to 20 bytes.
     */
    private static byte[] computeSha1(List<LockPatternView.Cell> pattern) {
        byte[] bytes = null;
        if (pattern == null) {
            return null;
        }
        int patternSize = pattern.size();
        bytes = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) ((cell.getRow() * 3) + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            bytes = md.digest(bytes);
        }
        catch (NoSuchAlgorithmException nsa) {}
        return bytes;
     }

     public boolean isPatternEverChosen() {
         return getBoolean("lockscreen.patterneverchosen", false);
     }

     public boolean isTactileFeedbackEnabled() {
         return getBoolean("lock_pattern_tactile_feedback_enabled", false);
     }

     public void setTactileFeedbackEnabled(boolean enabled) {
         setBoolean("lock_pattern_tactile_feedback_enabled", enabled);
     }

     public long setLockoutAttemptDeadline() {
         // The deadline is 30000 ms after now, on the elapsedRealtime clock, which counts from
         // boot.
         long deadline = SystemClock.elapsedRealtime() + 30000L;
         setLong("lockscreen.lockoutattemptdeadline", deadline);
         return deadline;
     }

     public long getLockoutAttemptDeadline() {
         long deadline = getLong("lockscreen.lockoutattemptdeadline", 0L);
         long now = SystemClock.elapsedRealtime();
         // A deadline that has passed, or that lies more than 30 s ahead, is treated as none. For
         // example, 100000 read when now is 50000 exceeds 80000 and gives 0; this also discards a
         // deadline stored before the boot clock restarted.
         if ((deadline < now) || (deadline > now + 30000L)) {
             return 0L;
         }
         return deadline;
     }

     public boolean isVisiblePatternEnabled() {
         return getBoolean("lock_pattern_visible_pattern", false);
     }

     public void setVisiblePatternEnabled(boolean enabled) {
         setBoolean("lock_pattern_visible_pattern", enabled);
     }

     public static List<LockPatternView.Cell> stringToPattern(String string) {
         List<LockPatternView.Cell> result = Lists.newArrayList();
         // Reverses patternToString: byte 5 becomes the cell at row 1, column 2.
         final byte[] bytes = string.getBytes();
         for (int i = 0; i < bytes.length; i++) {
             byte b = bytes[i];
             result.add(LockPatternView.Cell.of(b / 3, b % 3));
         }
         return result;
     }

     public static String patternToString(List<LockPatternView.Cell> pattern) {
         // A null pattern gives an empty string; otherwise each cell's index byte becomes one
         // character, so the string holds control characters 0 to 8 rather than printable digits.
         if (pattern == null) {
             return "";
         }
         int patternSize = pattern.size();
         byte[] res = new byte[patternSize];
         for (int i = 0; i < patternSize; i++) {
             LockPatternView.Cell cell = pattern.get(i);
             res[i] = (byte) ((cell.getRow() * 3) + cell.getColumn());
         }
         return new String(res);
     }

     private boolean getBoolean(String systemSettingKey, boolean def) {
        return getPreferences().getBoolean(systemSettingKey, def);
    }

    public void setBoolean(String systemSettingKey, boolean val) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(systemSettingKey, val);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    private long getLong(String systemSettingKey, long def) {
        return getPreferences().getLong(systemSettingKey, def);
    }

    private void setLong(String systemSettingKey, long val) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(systemSettingKey, val);
        editor.commit();
    }

    public SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS makes each call check the file for changes written by other
        // processes, so all the getters and setters above share one view.
        return mContext.getSharedPreferences("LockPattern_preference", Context.MODE_MULTI_PROCESS);
    }
}
