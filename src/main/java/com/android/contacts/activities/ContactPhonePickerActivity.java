package com.android.contacts.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import com.android.contacts.list.ContactsRequest;
import com.android.contacts.picker.PickerAllFragment;
import com.android.contacts.picker.PickerRecentFragment;
import com.android.contacts.util.NickNameUtils;
import com.miui.mmslite.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import app.util.IoUtils;
import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * Picks several phone numbers, from all contacts or from the recent calls and messages, and
 * returns them as com.android.contacts.extra.PHONE_URIS. The checked numbers are kept here, so
 * both tabs show the same choice.
 */
public class ContactPhonePickerActivity extends Activity {
    private static final int MENU_SELECT_ALL = 1;
    private static final int MENU_DONE = 2;

    /** A tab's list learns that a number was checked or unchecked elsewhere. */
    public interface OnDataSelectedListener {
        void onDataSelected(Uri uri, boolean selected);
    }

    public interface OnSelectAllListener {
        void onSelectAll(boolean selected);
    }

    public interface OnTabSelectedListener {
        void onTabSelected();
    }

    private final Set<Uri> mSelectedUris = new LinkedHashSet<Uri>();
    private final Set<String> mSentAddresses = new HashSet<String>();
    private final Fragment[] mTabs = new Fragment[2];
    private boolean mSelectAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_phone_picker);
        loadSentAddresses();

        Intent intent = getIntent();
        ContactsRequest request = new ContactsRequest();
        request.setActionCode(ContactsRequest.ACTION_PICK_MULTIPLE_PHONES);
        request.setIncludeUnknownNumbers(intent.getBooleanExtra("android.intent.extra.include_unknown_numbers", false));
        Bundle args = new Bundle();
        args.putParcelable("com.android.contacts.extra.CONTACT_REQUEST", request);
        args.putStringArray("com.android.contacts.extra.EXCLUDED_NUMBERS",
                intent.getStringArrayExtra("com.android.contacts.extra.EXCLUDED_NUMBERS"));
        mTabs[0] = findOrCreateTab(PickerAllFragment.class.getName(), args);
        mTabs[1] = findOrCreateTab(PickerRecentFragment.class.getName(), args);
        FragmentTransaction restored = getFragmentManager().beginTransaction();
        for (Fragment tab : mTabs) {
            if (tab.isAdded()) {
                restored.hide(tab);
            }
        }
        restored.commit();

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.picker_all_tab).setTabListener(new TabListener(mTabs[0])), false);
        actionBar.addTab(actionBar.newTab().setText(R.string.picker_recent_tab).setTabListener(new TabListener(mTabs[1])), false);
        actionBar.selectTab(actionBar.getTabAt(intent.getIntExtra("android.intent.extra.initial_picker_tab", 0) == 1 ? 1 : 0));
        updatePickerTitle();
    }

    private Fragment findOrCreateTab(String className, Bundle args) {
        Fragment tab = getFragmentManager().findFragmentByTag(className);
        return tab != null ? tab : Fragment.instantiate(this, className, args);
    }

    /** The numbers a festival message already went to are marked in the lists. */
    private void loadSentAddresses() {
        Cursor cursor = NickNameUtils.getAdressLastSentTimeCursor(this, 0);
        try {
            while (cursor != null && cursor.moveToNext()) {
                mSentAddresses.add(cursor.getString(cursor.getColumnIndex("address")));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public boolean isMessageSentAddress(String number) {
        return number != null && mSentAddresses.contains(PhoneNumberUtils2.normalizeNumber(number));
    }

    public boolean containsUri(Uri uri) {
        return mSelectedUris.contains(uri);
    }

    /** Checks or unchecks one number and tells both tabs. */
    public void checkUri(Uri uri, boolean checked) {
        if (uri == null || (checked ? !mSelectedUris.add(uri) : !mSelectedUris.remove(uri))) {
            return;
        }
        for (Fragment tab : mTabs) {
            if (tab instanceof OnDataSelectedListener && tab.isAdded()) {
                ((OnDataSelectedListener) tab).onDataSelected(uri, checked);
            }
        }
    }

    public void updatePickerTitle() {
        setTitle(getString(R.string.picker_selected_title, mSelectedUris.size()));
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SELECT_ALL, 0, R.string.picker_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_DONE, 0, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(MENU_SELECT_ALL).setTitle(mSelectAll ? R.string.picker_select_all : R.string.picker_unselect_all);
        menu.findItem(MENU_DONE).setEnabled(!mSelectedUris.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SELECT_ALL:
                Fragment current = mTabs[getActionBar().getSelectedNavigationIndex()];
                if (current instanceof OnSelectAllListener) {
                    ((OnSelectAllListener) current).onSelectAll(mSelectAll);
                    mSelectAll = !mSelectAll;
                }
                return true;
            case MENU_DONE:
                Intent result = new Intent();
                result.putExtra("com.android.contacts.extra.PHONE_URIS", mSelectedUris.toArray(new Parcelable[0]));
                setResult(RESULT_OK, result);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Shows one tab's list and hides the other. */
    private class TabListener implements ActionBar.TabListener {
        private final Fragment mFragment;

        TabListener(Fragment fragment) {
            mFragment = fragment;
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment.isAdded()) {
                ft.show(mFragment);
            } else {
                ft.add(R.id.picker_container, mFragment, mFragment.getClass().getName());
            }
            mSelectAll = true;
            if (mFragment instanceof OnTabSelectedListener) {
                ((OnTabSelectedListener) mFragment).onTabSelected();
            }
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.hide(mFragment);
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
