/*
 * Keeps an in-memory map from normalized phone addresses to cached ids and capabilities, persisted
 * as an encrypted file whose MD5 digest is kept in shared preferences. Lookups normalize the
 * address and return the entry; they also ask MxTaskService for a fresh query when the entry is
 * missing, expired or still has its initial capability. put, setOnline and markOffline update
 * entries and notify registered listeners. All map accesses hold the MxIdCache class lock, while
 * the listener list has its own lock. The volatile flags coordinate the background threads:
 * loadState tracks loading, dirty marks unsaved ids, and savePending holds off new saves while one
 * runs.
 */
package com.xiaomi.mms.data;

import app.util.IoUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.xiaomi.mms.transaction.MxTaskService;
import com.xiaomi.mms.utils.FixedSizeMap;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mifx.miui.telephony.ParsedNumber;
import mifx.miui.util.CryptoUtils;

public class MxIdCache {
    static final Map<String,MxIdCacheItem> map = new FixedSizeMap<String,MxIdCacheItem>(300, 300);
    private static final List<MxIdCacheListener> listeners = new LinkedList<MxIdCacheListener>();
    static volatile boolean dirty = false;
    static volatile boolean savePending = false;
    /**
     * 0 before any load, 1 once a load thread has been started, 2 after it finishes; only 0 lets
     * loadCacheAsync start a load.
     */
    static volatile int loadState = 0;
    /**
     * Set by the service on low memory and cleared by its start action; while it is true, no load
     * or save thread is started.
     */
    public static boolean disabled = false;

    private MxIdCache() {
    }

    /**
     * This lookup also returns expired entries, and it triggers a refresh query when one is
     * needed.
     */
    public static synchronized MxIdCacheItem query(Context context, String address) {
        return getItem(context, address, true);
    }

    static void loadCacheAsync(Context context) {
        if (loadState == 0 && !disabled) {
            // Moving to 1 before the thread starts keeps later calls from starting a second load.
            loadState = 1;
            new CacheLoadThread(context).start();
        }

    }

    public static void startCacheService(Context context) {
        context.sendBroadcast(new Intent("com.xiaomi.mms.data.BROADCAST_START_MX_ID_CACHE_SERVICE"));
    }

    static void loadCacheFile(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String digest = mPref.getString("mx_id_cache_digest", null);
        File file = context.getFileStreamPath("mx_id_cache.dat");
        // Without a stored digest the file cannot be verified, so any leftover file is deleted.
        if(TextUtils.isEmpty(digest)) {
            if(file.exists()) {
                file.delete();
            }

            mPref.edit().remove("mx_id_cache_digest").commit();
        } else if(!file.exists() || !isDigestValid(file, digest)) {
            LogHelper.d("MxIdCache", "cache file does not exit, or invalid file");
            mPref.edit().remove("mx_id_cache_digest").commit();
        } else {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;

            try {
                fis = context.openFileInput("mx_id_cache.dat");
                isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);

                // Each line holds an encrypted "address=mid" pair.
                String line;
                while((line = reader.readLine()) != null) {
                    line = decodeLine(line);
                    if(!TextUtils.isEmpty(line)) {
                        // A line containing more than one '=' splits into more than two parts and
                        // is skipped.
                        String[] segs = line.split("=");
                        if(segs.length == 2) {
                            // Entries put since startup win over the file's values. Loaded entries
                            // start expired with the initial capability, so the first getItem
                            // queries them again.
                            putIfAbsent(segs[0], segs[1]);
                            // The reverse map is filled for every loaded pair, even when the
                            // forward entry already existed.
                            ReverseIdMap.put(segs[1], segs[0]);
                        }
                    }
                }
            } catch (IOException e) {
                LogHelper.d("MxIdCache", "load mxid failed:" + e.toString());
            } finally {
                IoUtils.closeQuietly(reader);
                IoUtils.closeQuietly(isr);
                IoUtils.closeQuietly(fis);
            }
        }

    }

    static synchronized void saveCacheFile(Context context) {
        // An empty map or a null context writes nothing, so the previous file and digest stay as
        // they were.
        if(!map.isEmpty()) {
            if(context != null) {
                FileOutputStream fout = null;
                boolean res = false;

                try {
                    fout = context.openFileOutput("mx_id_cache.dat", 0);
                    Iterator<Map.Entry<String,MxIdCacheItem>> msg = map.entrySet().iterator();

                    while(msg.hasNext()) {
                        Map.Entry<String,MxIdCacheItem> e = msg.next();
                        String addr = e.getKey();
                        MxIdCacheItem item = e.getValue();
                        // Entries without an id are not written.
                        if(item.mid != null) {
                            fout.write(encodeLine(addr + "=" + item.mid).getBytes());
                            // Byte 10 is a newline, which gives loadCacheFile one encrypted pair
                            // per line.
                            fout.write(10);
                        }
                    }
                } catch (IOException e) {
                    // res marks a failure, and on failure the digest is not updated, so a partly
                    // written file fails the MD5 check on the next load.
                    res = true;
                    LogHelper.d("MxIdCache", "save mx ids failed: " + e.toString());
                } finally {
                    IoUtils.closeQuietly(fout);
                    File cache = context.getFileStreamPath("mx_id_cache.dat");
                    if(cache.exists() && !res) {
                        // The digest covers the whole encrypted file and is what loadCacheFile
                        // checks later.
                        String digest = CryptoUtils.fileMd5(cache);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                        pref.edit().putString("mx_id_cache_digest", digest).commit();
                    }

                }

            }
        }
    }

    static void saveCacheAsync(Context context) {
        if(!savePending && !disabled) {
            // savePending stays true until CacheSaveThread finishes, so calls made in the meantime
            // start nothing.
            savePending = true;
            (new CacheSaveThread(context)).start();
        }

    }

    public static synchronized MxIdCacheItem getItem(Context context, String address, boolean includeExpired) {
        address = normalizeAddress(address);
        MxIdCacheItem item = findItem(address, includeExpired);
        // The item is returned whether or not a query is sent, so the result may be null or
        // expired.
        if(item == null || item.expireTime <= System.currentTimeMillis() || item.capability == -2147483648L) {
            MxTaskService.queryMxId(context, address);
        }

        return item;
    }

    /**
     * With a country code and an unnormalized number, cc 1 and number 5550100 give +15550100. With
     * no country code, the raw address is formatted to E.164 using the SIM country when one is
     * set, and otherwise returned unchanged. A normalized number is returned as getNumber gives
     * it.
     */
    public static String normalizeAddress(String address) {
        ParsedNumber pn = ParsedNumber.parse(address);
        String newAddress = pn.getNumber();
        String cc = pn.getCountryCode();
        if(!TextUtils.isEmpty(cc) && !pn.isNormalized()) {
            newAddress = "+" + cc + newAddress;
        } else if(!pn.isNormalized()) {
            TelephonyManager tm = (TelephonyManager)MmsApp.getApplication().getSystemService("phone");
            newAddress = address;
            if(!TextUtils.isEmpty(tm.getSimCountryIso())) {
                String e164Number = PhoneNumberUtils.formatNumberToE164(address, tm.getSimCountryIso());
                if(!TextUtils.isEmpty(e164Number)) {
                    newAddress = e164Number.toUpperCase();
                }
            }

            LogHelper.v("MxIdCache", "The addr " + address + " is formatted to : " + newAddress);
        }

        pn.recycle();
        return newAddress;
    }

    public static synchronized MxIdCacheItem getCached(String address) {
        return findItem(address, false);
    }

    public static synchronized MxIdCacheItem findItem(String address, boolean includeExpired) {
        address = normalizeAddress(address);
        MxIdCacheItem item = map.get(address);
        // An expired entry is returned only when includeExpired is true.
        return item != null && (item.expireTime > System.currentTimeMillis() || includeExpired)?item:null;
    }

    public static synchronized void markOffline(String address) {
        address = normalizeAddress(address);
        MxIdCacheItem item = map.get(address);
        if(item != null && item.mid != null) {
            // Listeners are told only if the entry had some capability bit or had expired, so
            // repeating the call on a fresh offline entry stays quiet.
            boolean notify = item.capability > 0L || item.expireTime < System.currentTimeMillis();
            item.capability = 0L;
            item.transientState = true;
            // The entry has an id, so this keeps it fresh for another 5 minutes.
            item.updateExpiry();
            if(notify) {
                synchronized (listeners) {
                    Iterator<MxIdCacheListener> iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        MxIdCacheListener listener = iterator.next();
                        listener.onMxIdOffline(item.mid, address);
                    }
                }
            }
        }

    }

    public static synchronized boolean setOnline(String address, long capability, boolean transientState) {
        String formatedAddress = normalizeAddress(address);
        LogHelper.v("MxIdCache", "online notification: address " + address + ", cap " + capability + ", transientState " + transientState + ", formated addr " + formatedAddress);
        MxIdCacheItem item = map.get(formatedAddress);
        if(item != null && item.mid != null) {
            long oldCap = item.capability;
            // A transient update ORs the new bits into the current ones and a non-transient one
            // replaces them: with old 1 and new 2, the result is 3 when transient and 2 otherwise.
            item.capability = !transientState?capability:(capability |= item.capability);
            boolean shouldNotify = oldCap != item.capability || item.expireTime < System.currentTimeMillis();
            LogHelper.v("MxIdCache", "online should notify: " + shouldNotify + " because oldCap, cap: )" + oldCap + ", " + item.capability + ") expired: " + (item.expireTime < System.currentTimeMillis()));
            item.updateExpiry();
            // Only a non-transient update clears the transient flag; transient updates leave it
            // unchanged.
            if(!transientState) {
                item.transientState = transientState;
            }

            if(shouldNotify) {
                synchronized (listeners) {
                    Iterator<MxIdCacheListener> iterator = listeners.iterator();

                    while(iterator.hasNext()) {
                        MxIdCacheListener listener = iterator.next();
                        listener.onMxIdOnline(item.mid, formatedAddress);
                    }
                }
            }

            // Returns the entry's transient flag, or false when there is no entry with an id.
            return item.transientState;
        } else {
            return false;
        }
    }

    public static synchronized void put(String address, String mid) {
        address = normalizeAddress(address);
        MxIdCacheItem item = map.get(address);
        boolean create = false;
        // A new entry is stored without updateExpiry, so it starts expired with the initial
        // capability and the next getItem queries it.
        if(item == null) {
            create = false;
            item = new MxIdCacheItem(mid);
            map.put(address, item);
            if(mid != null) {
                create = true;
            }
        } else {
            // On an existing entry, only a change from no id to an id counts as new; the id is
            // overwritten, even with null, and the expiry is refreshed.
            create = item.mid == null && mid != null;
            item.mid = mid;
            item.updateExpiry();
        }

        if(create) {
            // dirty is set only here, so replacing one id with another does not mark the cache for
            // saving.
            dirty = true;
            synchronized(listeners) {
                Iterator<MxIdCacheListener> iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    MxIdCacheListener listener = iterator.next();
                    listener.onMxIdAdded(item.mid, address);
                }
            }
        }

    }

    /**
     * Only the loader calls this: it skips normalization, the dirty flag and listener calls, so
     * reading the file triggers neither a save nor callbacks.
     */
    private static synchronized void putIfAbsent(String address, String mid) {
        MxIdCacheItem item = map.get(address);
        if(item == null) {
            item = new MxIdCacheItem(mid);
            map.put(address, item);
        }

    }

    public static void addListener(MxIdCacheListener listener) {
        synchronized(listeners) {
            // Registering the same listener twice throws rather than delivering each event twice.
            if(listeners.contains(listener)) {
                throw new IllegalStateException("listener already added to cache");
            } else {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(MxIdCacheListener listener) {
        synchronized(listeners) {
            int pos = listeners.indexOf(listener);
            if(pos < 0) {
                throw new IllegalStateException("listener not in cached");
            } else {
                listeners.remove(pos);
            }
        }
    }

    private static boolean isDigestValid(File file, String digest) {
        // An empty digest never validates.
        return TextUtils.isEmpty(digest)?false:digest.equals(CryptoUtils.fileMd5(file));
    }

    private static String encodeLine(String message) {
        // Lines are AES-encrypted with the same fixed key that decodeLine uses.
        return CryptoUtils.aesEncrypt(message, "PLACEHOLDER_KEY_");
    }

    private static String decodeLine(String message) {
        return CryptoUtils.aesDecrypt(message, "PLACEHOLDER_KEY_");
    }
}
