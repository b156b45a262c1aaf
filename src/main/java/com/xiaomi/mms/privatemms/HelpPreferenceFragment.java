/*
 * Base preference screen that can offer a help menu item and counts clicks on indexed preferences.
 * onCreate resolves the help URL from the subclass's resource, onActivityCreated requests an
 * options menu only for a non-empty URL, and onCreateOptionsMenu adds an item that opens it.
 * Clicks gather in CounterStore's in-memory map and are written out when the fragment is
 * destroyed.
 */
package com.xiaomi.mms.privatemms;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.miui.mmslite.R;

public class HelpPreferenceFragment extends PreferenceFragment implements HelpSupport {
    private String helpUrl;
    LoadingDialog dialog;

    /**
     * Subclasses return a string resource holding the help URL. The default 0 means no help item
     * is offered.
     */
    protected int getHelpUriResId() {
        return 0;
    }

    public Dialog onCreateDialog(final int id) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a non-empty URL the fragment never asks for an options menu.
        if (!TextUtils.isEmpty(helpUrl)) {
            setHasOptionsMenu(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getHelpUriResId();
        if (id != 0) {
            helpUrl = getResources().getString(id);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (helpUrl != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(helpUrl));
            // The viewing activity opens in a separate task that is kept out of recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            MenuItem menuItem = menu.add(0, 101, 0, R.string.help_label);
            // 0 keeps the item in the overflow menu, and selecting it fires the attached intent.
            menuItem.setShowAsAction(0);
            menuItem.setIntent(intent);
        }
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Counts clicks on preferences that have a registered index.
        if (!TextUtils.isEmpty(key)) {
            final int keyIndex = KeyIndexRegistry.getKeyIndex(key);

            // Keys for which getKeyIndex gives -1 are skipped. The key doubles as the search key,
            // and the count stays in memory until flushPending.
            if (keyIndex >= 0) {
                CounterStore.increment(key, key, keyIndex);
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void onDestroy() {
        // Writes the clicks counted while this fragment was shown. The application context is
        // passed because the writes run on a thread that may outlive the activity.
        CounterStore.flushPending(getActivity().getApplicationContext());
        super.onDestroy();
    }

    public void onDetach() {
        // Only a fragment that is being removed drops its dialog. A detach for other reasons
        // leaves the dialog in place.
        if (this.isRemoving() && this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onDetach();
    }

    // Opens the fragment as a preference panel titled with the lock settings title.
    public boolean launchPreferencePanel(Fragment fragment, String fragmentClass, int requestCode, Bundle extras) {
        return launchPreferencePanel(fragment, fragmentClass, requestCode, extras, R.string.lock_settings_title);
    }

    // Starts the fragment as a panel of the parent PreferenceActivity and returns true;
    // returns false if the parent activity is not a PreferenceActivity.
    public boolean launchPreferencePanel(Fragment fragment, String fragmentClass, int requestCode, Bundle extras, int titleRes) {
        boolean launched;
        if (getActivity() instanceof PreferenceActivity) {
            PreferenceActivity preferenceActivity = (PreferenceActivity) getActivity();
            preferenceActivity.startPreferencePanel(fragmentClass, extras, titleRes, null, fragment, requestCode);
            launched = true;
        } else {
            Log.w("SettingsPreferenceFragment", (new StringBuilder()).append("Parent isn't PreferenceActivity, thus there's no way to launch the given Fragment (name: ").append(fragmentClass).append(", requestCode: ").append(requestCode).append(")").toString());
            launched = false;
        }
        return launched;
    }


}
