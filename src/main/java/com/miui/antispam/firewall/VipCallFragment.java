package com.miui.antispam.firewall;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.miui.mmslite.R;

import mifx.miui.preference.RadioButtonPreference;
import mifx.miui.provider.MmsLiteSettings;
import mifx.miui.provider.WhitelistProvider;

/**
 * Who may still reach the user in quiet mode: all contacts (mode 0) or the custom list, the
 * whitelist (mode 1), shown with an add entry and a delete button on each number.
 */
public class VipCallFragment extends PreferenceFragment {
    final VipCallSettings mActivity;
    final VipCallSettings mSettings;
    Cursor mCursor;
    final DeleteListener mDeleteListener = new VipDeleteHandler(this);
    PreferenceGroup mCustomList;
    private RadioButtonPreference[] mModes;

    public VipCallFragment(VipCallSettings activity) {
        mActivity = activity;
        mSettings = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_antispam_preferences");
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(mActivity);
        setPreferenceScreen(screen);
        String[] items = getResources().getStringArray(R.array.st_vip_modes);
        ModeClickListener listener = new ModeClickListener(this, items);
        mModes = new RadioButtonPreference[items.length];
        for (int i = 0; i < items.length; i++) {
            mModes[i] = new RadioButtonPreference(mActivity);
            mModes[i].setTitle(items[i]);
            mModes[i].setPersistent(false);
            mModes[i].setOnPreferenceClickListener(listener);
            screen.addPreference(mModes[i]);
        }
        mCustomList = new PreferenceCategory(mActivity);
        mCustomList.setTitle(R.string.st_vip_custom_list);
        screen.addPreference(mCustomList);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MmsLiteSettings.getVipList(mActivity) == 0) {
            applyDefaultMode();
        } else {
            applyCustomMode();
        }
    }

    void applyDefaultMode() {
        mModes[0].setChecked(true);
        mModes[1].setChecked(false);
        mCustomList.removeAll();
        mCustomList.setEnabled(false);
    }

    /** Lists the whitelist under an entry that adds a number to it. */
    void applyCustomMode() {
        mModes[0].setChecked(false);
        mModes[1].setChecked(true);
        mCustomList.setEnabled(true);
        mCustomList.removeAll();
        Preference add = new Preference(mActivity);
        add.setTitle(R.string.st_vip_add);
        add.setIntent(new Intent().setClassName(mActivity, "com.miui.antispam.firewall.transfer.AddWhiteList"));
        mCustomList.addPreference(add);
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = mActivity.getContentResolver().query(WhitelistProvider.CONTENT_URI,
                new String[]{"_id", "number"}, null, null, "_id");
        if (mCursor != null) {
            new UpdateCustomListTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
        }
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
