/*
 * Static helpers for the Xiaomi account in this app. addXiaomiAccount holds LOCK while it checks
 * for an existing account and stores the new one with an activation flag, sending pre- and
 * post-change broadcasts and handing a failed read-back to AccountReAddCallback. getXiaomiAccount
 * reads that same flag. The other methods stand alone: sync control for an account's adapters,
 * intents for sync settings, back navigation and a web page, password checks and CloudCoder
 * encoding, copying a stream to a private file, and formatting a byte count.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import app.util.IoUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.AccountConstants;
import com.xiaomi.mmslite.xmsf.account.AlertSyncService;
import com.xiaomi.mmslite.xmsf.account.MiCloudStatusService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.account.AccountHelper;
import mifx.miui.net.CloudCoder;
import mifx.miui.util.MiCloudSyncUtils;

public class AccountUtils {
    /**
     * Serializes addXiaomiAccount across threads; no other method here takes it.
     */
    private static final Object LOCK = new Object();

    /**
     * setPackage limits resolution to this app's own package, so only its activation query service
     * is started, with extra_reset_count set to true.
     */
    public static void requestActivationReset(Context context) {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.XIAOMI_QUERY_ACTIVATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_reset_count", true);
        context.startService(intent);
    }

    /**
     * Length must be 8 to 16 inclusive, with at least one ASCII letter (a-z or A-Z) and at least
     * one digit 0-9. Other characters are allowed but count toward neither rule. So "abcdefg1"
     * passes, while "abcdefgh", "12345678", "ab1" and null all give false.
     */
    public static boolean isValidPassword(String password) {
        boolean z = false;
        if (password != null) {
            int length = password.length();
            if (length >= 8 && length <= 16) {
                boolean haveChar = false;
                boolean haveDigit = false;
                int i = 0;
                while (i < length) {
                    char c = password.charAt(i);
                    if (c >= 'a' && c <= 'z') {
                        haveChar = true;
                        break;
                    } else if (c >= 'A' && c <= 'Z') {
                        haveChar = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (haveChar) {
                    int i2 = 0;
                    while (i2 < length) {
                        char c = password.charAt(i2);
                        if (c < '0' || c > '9') {
                            i2++;
                        } else {
                            haveDigit = true;
                            break;
                        }
                    }
                    if (haveDigit) {
                        z = true;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Does nothing if an activated Xiaomi account exists. It marks the caller's bundle as activated before
     * adding, so the bundle is changed. If the stored flag does not read back as true, the account
     * is removed and AccountReAddCallback adds it again.
     */
    public static void addXiaomiAccount(Context context, Account account, String password, Bundle userdata) {
        // Holding LOCK across the lookup and the add stops two callers from both finding no
        // account and both adding one. The later removal and re-add run asynchronously and are not
        // covered by the lock.
        synchronized (LOCK) {
            Account oldAccount = AccountHelper.findXiaomiAccount(context);
            if (oldAccount != null) {
                LogHelper.warn("SysHelper", "Xiaomi account already exists, ignore adding, current: " + oldAccount);
            } else {
                // Written into the caller's Bundle, so the same flag reaches both this
                // addAccountExplicitly and the re-add in AccountReAddCallback.
                userdata.putString("extra_account_activated", String.valueOf(true));
                // Receivers hear of the change before addAccountExplicitly runs, and again through
                // the post-change broadcast once the flag reads back.
                Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
                intent.putExtra("extra_account", account);
                intent.putExtra("extra_update_type", 2);
                context.sendBroadcast(intent);
                AccountManager accountManager = AccountManager.get(context);
                accountManager.addAccountExplicitly(account, password, userdata);
                // parseBoolean gives false for null. So an add that stored nothing, for example
                // because an account with that name already exists, also takes the removal branch.
                if (Boolean.parseBoolean(accountManager.getUserData(account, "extra_account_activated"))) {
                    AccountPrefs.setContactFirstRun(context, false);
                    intent = new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
                    intent.putExtra("extra_account", account);
                    intent.putExtra("extra_update_type", 2);
                    context.sendBroadcast(intent);
                    LogHelper.info2("SysHelper", "add Xiaomi account: " + account);
                    // The sync-off reminders and the daily quota check run from now on.
                    context.startService(new Intent(context, AlertSyncService.class));
                    context.startService(new Intent("com.xiaomi.xmsf.action.MICLOUD_STATUS_ALARM_REMINDER")
                            .setClass(context, MiCloudStatusService.class));
                } else {
                    // With a null handler the callback runs later on the main thread. This method
                    // returns before the account is added again and without starting the two
                    // services.
                    accountManager.removeAccount(account, new AccountReAddCallback(context, accountManager, account, password, userdata), null);
                }
            }
        }
    }

    public static void disableSyncForAccount(Account account) {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            // Only adapters for this account's type whose authority passes MiCloudSyncUtils.isSyncProvider get automatic
            // sync off and their syncs cancelled.
            if (account.type.equals(type.accountType) && MiCloudSyncUtils.isSyncProvider(type.authority)) {
                ContentResolver.setSyncAutomatically(account, type.authority, false);
                setSyncEnabled(account, type.authority, false);
            }
        }
    }

    /**
     * Enabling requests an immediate sync with the force extra; disabling only cancels pending or
     * running syncs for the pair. Neither branch changes the automatic-sync setting, which
     * disableSyncForAccount switches off itself.
     */
    public static void setSyncEnabled(Account account, String authority, boolean enabled) {
        if (enabled) {
            Bundle extras = new Bundle();
            extras.putBoolean("force", true);
            ContentResolver.requestSync(account, authority, extras);
            return;
        }
        ContentResolver.cancelSync(account, authority);
    }

    /**
     * The sync settings of the authority in this app, where an activation that failed can be
     * started again.
     */
    public static Intent buildActivateIntent(Context context, Account account, String authority) {
        Intent intent = new Intent(authority + ".SYNC_SETTINGS");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Unlike buildActivateIntent, this intent is not tied to this package and carries the account
     * and authority. It is returned only if some activity resolves it, otherwise null, so callers
     * must check before starting it.
     */
    public static Intent getSyncSettingsIntent(Context context, Account account, String authority) {
        Intent intent = new Intent(authority + ".SYNC_SETTINGS");
        intent.putExtra("account", account);
        intent.putExtra("authority", authority);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 32);
        if (resolveInfoList.isEmpty()) {
            return null;
        }
        return intent;
    }

    /**
     * Each extra is copied through getString, so String extras keep their values while extras of
     * other types arrive as null under the same key. flag_from_back_nav is set after the copy and
     * overrides a source extra of that name. CLEAR_TOP finishes the activities above an existing
     * targetCls instance.
     */
    public static Intent buildBackNavIntent(Context context, Intent sourceIntent, Class<? extends Activity> targetCls) {
        Intent intent = new Intent(context, targetCls);
        Bundle extras = sourceIntent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.getString(key));
            }
        }
        intent.putExtra("flag_from_back_nav", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Only the first account of type com.xiaomi is checked, and it is returned only when its
     * extra_account_activated value does not parse as true (a missing value counts as not true).
     * An account flagged "true" by addXiaomiAccount gives null, as does having no such account.
     */
    public static Account getXiaomiAccount(Context context) {
        boolean z = false;
        AccountManager accountManager = (AccountManager) context.getSystemService("account");
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        Account targetAccount = null;
        if (accounts.length > 0) {
            z = !Boolean.parseBoolean(accountManager.getUserData(accounts[0], "extra_account_activated"));
        }
        if (z) {
            targetAccount = accounts[0];
        }
        return targetAccount;
    }

    /**
     * Copies in 1024-byte chunks into a private app file, replacing earlier content, and returns
     * that file once read gives -1. Only the output stream is closed here, also on an exception;
     * the caller still owns inputStream. destPath goes to openFileOutput, so it must be a plain
     * file name.
     */
    public static File copyStreamToFile(Context context, InputStream inputStream, String destPath) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        OutputStream outputStream = new BufferedOutputStream(context.openFileOutput(destPath, 0));
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int byteCount = bufferedInputStream.read(buffer);
                if (byteCount != -1) {
                    outputStream.write(buffer, 0, byteCount);
                } else {
                    return context.getFileStreamPath(destPath);
                }
            }
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Returns CloudCoder's Base64 text for the password keyed by instanceId, or null after logging
     * when any of the three checked exceptions occurs.
     */
    public static String encodePassword(String password, String instanceId) {
        String str = null;
        try {
            // keeps the checked exception handlers below valid
            if (false) {
                throw (IllegalBlockSizeException) null;
            }
            if (false) {
                throw (BadPaddingException) null;
            }
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            str = CloudCoder.encodeToBase64(password, instanceId);
        } catch (IllegalBlockSizeException e) {
            LogHelper.error("SysHelper", "error when encode password", e);
        } catch (BadPaddingException e2) {
            LogHelper.error("SysHelper", "error when encode password", e2);
        } catch (UnsupportedEncodingException e3) {
            LogHelper.error("SysHelper", "error when encode password", e3);
        }
        return str;
    }

    /**
     * Reverses encodePassword with the same instanceId. Text that cannot be decrypted gives null
     * after logging, not an exception, so callers must handle null.
     */
    public static String decodePassword(String password, String instanceId) {
        String str = null;
        try {
            str = CloudCoder.decodeToString(password, instanceId);
        } catch (IllegalBlockSizeException e) {
            LogHelper.error("SysHelper", "error when decode password", e);
        } catch (BadPaddingException e2) {
            LogHelper.error("SysHelper", "error when decode password", e2);
        } catch (UnsupportedEncodingException e3) {
            LogHelper.error("SysHelper", "error when decode password", e3);
        }
        return str;
    }

    /**
     * Gives 145 when checked and 129 when not: 16 is added only for a checked box, and bit 1 is
     * always set.
     */
    public static int getCheckBoxFlags(CheckBox checkBox) {
        return (checkBox.isChecked() ? 144 : 128) | 1;
    }

    /**
     * Opens AccountConstants.forgetPasswordUrl in a new task kept out of the recent apps list. If
     * no app handles VIEW for it, startActivity throws.
     */
    public static void openHomePage(Activity activity) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(AccountConstants.forgetPasswordUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * Above 0.1 GB (1024^3 / 10 bytes) the size is shown in GB, and above 0.1 MB in MB, each with
     * two decimals in the default locale. Smaller positive sizes show "0.1MB", and zero or
     * negative show "0MB". For example, 2097152 gives "2.00MB", 50000 gives "0.1MB" and 2147483648
     * gives "2.00GB".
     */
    public static String formatFileSize(long size) {
        float fSize = (float) size;
        if (fSize > 1.07374184E8f) {
            return String.format("%1$.2fGB", Float.valueOf(fSize / 1024.0f / 1024.0f / 1024.0f));
        } else if (fSize > 104857.6f) {
            return String.format("%1$.2fMB", Float.valueOf((fSize / 1024.0f) / 1024.0f));
        } else {
            return fSize > 0.0f ? "0.1MB" : "0MB";
        }
    }
}
