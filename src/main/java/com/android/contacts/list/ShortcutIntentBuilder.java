package com.android.contacts.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Builds the launcher shortcut for one phone number: a call, or a message when asked with
 * ACTION_SENDTO. The data row is read off the main thread.
 */
public class ShortcutIntentBuilder {
    public interface OnShortcutIntentCreatedListener {
        void onShortcutIntentCreated(Uri uri, Intent shortcutIntent);
    }

    private final Context mContext;
    private final OnShortcutIntentCreatedListener mListener;

    public ShortcutIntentBuilder(Context context, OnShortcutIntentCreatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void createPhoneNumberShortcutIntent(final Uri dataUri, final String shortcutAction) {
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                Cursor cursor = mContext.getContentResolver().query(dataUri,
                        new String[] {Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    return null;
                }
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    boolean message = Intent.ACTION_SENDTO.equals(shortcutAction);
                    Intent target = new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_CALL,
                            Uri.fromParts(message ? "smsto" : "tel", cursor.getString(0), null));
                    Intent shortcut = new Intent();
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, cursor.getString(1));
                    return shortcut;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void onPostExecute(Intent shortcut) {
                if (shortcut != null) {
                    mListener.onShortcutIntentCreated(dataUri, shortcut);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
