package com.android.mms.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.mms.bookmark.BookmarkImage;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import ixtavex.android.provider.MessageContract;

import java.io.File;
import java.util.List;
import java.util.Locale;

import mifx.miui.account.AccountHelper;
import mifx.miui.lockpattern.ChooseLockSettingsHelper;
import mifx.miui.provider.PrivateAddresses;

/**
 * Helpers for messages and their addresses, shared by the screens and the store.
 */
public class MessageUtils {
    /** The value of "pref_key_date_type" that shows exact dates instead of relative ones. */
    private static final String DATE_TYPE_EXACT = "1";

    /** True for an address written as a phone number: digits with the usual signs and spacing. */
    public static boolean isPhoneNumber(String address) {
        return !TextUtils.isEmpty(address) && Patterns.PHONE.matcher(address).matches();
    }

    public static boolean isEmail(String address) {
        return !TextUtils.isEmpty(address) && Telephony.Mms.isEmailAddress(address);
    }

    /** The date type setting, as the numeric string that indexes entries_date_type. */
    public static String getDateType(SharedPreferences prefs) {
        return prefs.getString("pref_key_date_type", "0");
    }

    /** How often the new-message sound repeats, as a numeric string. */
    public static String getNotificationRingToneRepeat(SharedPreferences prefs) {
        return prefs.getString("pref_key_ringtone_repeat", "1");
    }

    public static boolean getPrefNotificationBodyEnabled(Context context) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_enable_notification_body", true);
    }

    /** The body shows in notifications when its setting is on and the app is not locked. */
    public static boolean getPrefNotificationBodyEnabledWithSecure(Context context) {
        return getPrefNotificationBodyEnabled(context) && !isAccessControlled(context);
    }

    public static boolean getPrefNotificationEnabled(Context context) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_enable_notifications", true);
    }

    /** Whether a message from a private sender is notified, without its sender and body. */
    public static boolean getPrefPrivateNotificationEnabled(Context context) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_enable_private_notification", true);
    }

    /** True for the URI of a blocked message, one that carries a non-zero blocked_flag. */
    public static boolean hasBlockedFlag(Uri uri) {
        String flag = uri == null ? null : uri.getQueryParameter("blocked_flag");
        return !TextUtils.isEmpty(flag) && !"0".equals(flag);
    }

    public static boolean getPrefWakeupScreenEnabled(Context context) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_enable_wake_up_screen", true);
    }

    /** True while the app is locked by the access control pattern. */
    public static boolean isAccessControlled(Context context) {
        return isLockOn(context, 0, "access_control_enabled");
    }

    /** True while private messages are kept behind their pattern. */
    public static boolean isPrivacyModeEnabled(Context context) {
        return isLockOn(context, 1, "private_sms_enabled");
    }

    private static boolean isLockOn(Context context, int type, String key) {
        ChooseLockSettingsHelper helper = new ChooseLockSettingsHelper(context, type);
        return helper.isPasswordSet() && helper.getLockPatternUtils().getPreferences().getBoolean(key, false);
    }

    /** True for an address that private messages keep behind their pattern, while they are on. */
    public static boolean checkPrivateMessage(Context context, String address) {
        if (TextUtils.isEmpty(address) || !isPrivacyModeEnabled(context)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(PrivateAddresses.CONTENT_URI, new String[] {"_id"},
                "address = ? AND deleted = 0", new String[] {address}, null);
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A new message pops up when its setting is on, the app is not locked and the sender is not private. */
    public static boolean shouldStartNewMessagePopupActivity(Context context, String from) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_enable_new_message_popup", true)
                && !isAccessControlled(context) && !checkPrivateMessage(context, from);
    }

    public static boolean isZhCnLanguage() {
        return Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault());
    }

    /** Asks for a sync of the messages with the cloud now, for the Xiaomi account if there is one. */
    public static void forceSync(Context context) {
        Account account = AccountHelper.findXiaomiAccount(context);
        if (account != null) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, "com.xiaomi.mms.providers.SmsProvider", extras);
        }
    }

    /**
     * The date of a message as the lists show it: the time for today, the day for this year and
     * the full date before, or always date and time when the date type setting asks for it.
     */
    public static String getRelativeTimeStamp(Context context, long when) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (DATE_TYPE_EXACT.equals(getDateType(MmsPreferenceManager.getMmsSharedPreferences(context)))) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        } else if (!DateUtils.isToday(when)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    /** Shows an attachment's picture; keepAspect keeps its proportions in the view's bounds. */
    public static void setAttachmentImage(ImageView view, Drawable drawable, boolean keepAspect) {
        view.setAdjustViewBounds(keepAspect);
        view.setImageDrawable(drawable);
    }

    /** The thread of the message the URI names, or 0 when there is no such message. */
    public static long getThreadId(Context context, Uri message) {
        Cursor cursor = context.getContentResolver().query(message, new String[] {"thread_id"}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Gives a list the side padding of the v5 lists, its rows taking touches inside it. */
    public static void setListViewTouchPadding(ListView listView) {
        int padding = listView.getResources().getDimensionPixelSize(R.dimen.v5_preference_item_padding_side);
        listView.setPadding(padding, listView.getPaddingTop(), padding, listView.getPaddingBottom());
    }

    /**
     * Opens a new message holding the texts of the messages, one a line, and the first picture
     * among them (fetched off the main thread); isPrivate tells that they come from private
     * conversations.
     */
    public static void forwardMessage(final Activity activity, List<MessageItem> items, boolean isPrivate) {
        StringBuilder body = new StringBuilder();
        MessageItem picture = null;
        for (MessageItem item : items) {
            String text = item.isMms() && TextUtils.isEmpty(item.getBody()) ? item.getSubject() : item.getBody();
            if (picture == null && item.getMx2Type() == 2 && item.getMx2Attachments() != null
                    && !item.getMx2Attachments().isEmpty()) {
                picture = item;
            }
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(text);
        }
        final Intent intent = new Intent(activity, NewMessageActivity.class);
        intent.putExtra("sms_body", body.toString());
        intent.putExtra("forwarded_message", true);
        intent.putExtra("orig_message_is_private", isPrivate);
        if (picture == null) {
            activity.startActivity(intent);
            return;
        }
        final MessageItem image = picture;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getPictureFile(activity, image);
            }

            @Override
            protected void onPostExecute(String file) {
                activity.startActivity(intent.putExtra(NewMessageActivity.EXTRA_PICTURE, file));
            }
        }.execute();
    }

    /**
     * The file of a picture message's image: the attachment's own file where the phone has it,
     * else the image cache's copy, fetched first if the cache lacks it. Null when there is none.
     */
    static String getPictureFile(Context context, MessageItem item) {
        String filename = item.getMx2Attachments().get(0).filename;
        if (filename != null && new File(filename).isFile()) {
            return filename;
        }
        MxHttpImage image = new BookmarkImage(item).getHttpImage();
        ImageCache cache = ImageCacheRegistry.getNamedCache(context, "common_image_cache");
        image.getBitmap(cache);
        return cache.getDiskCache() == null ? null : cache.getDiskCache().getFilePath(image.getDiskCacheKey());
    }

    /** Locks or unlocks each message in the store. */
    public static void batchLockMessages(Context context, List<MessageItem> items, boolean lock) {
        ContentValues values = new ContentValues(1);
        values.put("locked", lock ? 1 : 0);
        ContentResolver resolver = context.getContentResolver();
        for (MessageItem item : items) {
            Uri base = item.isSms() ? SmsProviderContract.CONTENT_URI : MessageContract.CONTENT_URI;
            resolver.update(ContentUris.withAppendedId(base, item.getMsgId()), values, null, null);
        }
    }
}
