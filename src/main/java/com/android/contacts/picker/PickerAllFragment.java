/*
 * Lists all phone numbers with checkboxes for the multi-number picker. It builds a
 * MultiPhoneNumberListAdapter and converts list clicks into adapter positions to toggle selection.
 * It also responds to the activity's select-all and data-selected callbacks. In each case the
 * adapter is updated or refreshed so that rows rebind from the activity's selection state.
 */
package com.android.contacts.picker;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.contacts.activities.ContactPhonePickerActivity.OnDataSelectedListener;
import com.android.contacts.activities.ContactPhonePickerActivity.OnSelectAllListener;
import com.android.contacts.list.ContactEntryListAdapter;
import com.android.contacts.list.ContactListItemView;
import com.android.contacts.list.PhoneNumberPickerFragment;
import com.miui.mmslite.R;

public class PickerAllFragment extends PhoneNumberPickerFragment implements OnDataSelectedListener,
        OnSelectAllListener {

    private static final String TAG = "MultiPhoneNumberPickerFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Request settings are copied only when a request is set. Directory search mode is forced
        // to 0 either way.
        if (mRequest != null) {
            setLegacyCompatibilityMode(mRequest.isLegacyCompatibilityMode());
            setContactsRequest(mRequest);
            setSearchMode(mRequest.isSearchMode());
            setQueryString(mRequest.getQueryString(), false);
        }
        setDirectorySearchMode(0);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.picker_all_list_content, null);
        super.configureSearchViewForAllFragment(rootView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && view instanceof ContactListItemView) {

            ContactListItemView contactView = (ContactListItemView) view;

            // Converts the list position to an adapter position. For example, position 5 with 1
            // pinned header and 1 list header view becomes 3. List header views are subtracted
            // only outside search mode.
            position -= ((MultiPhoneNumberListAdapter) getAdapter()).getPinnedHeaderCount();
            if (!isSearchMode()) {
                position -= getListView().getHeaderViewsCount();
            }

            // toggle the checked state of the clicked view
            contactView.setChecked(!contactView.isChecked());
            ((MultiPhoneNumberListAdapter) getAdapter()).selectItem(position,
                    contactView.isChecked());
        }
    }

    @Override
    protected ContactEntryListAdapter createListAdapter() {
        // Passes the activity as context, which the adapter's constructor casts to
        // ContactPhonePickerActivity.
        MultiPhoneNumberListAdapter adapter = new MultiPhoneNumberListAdapter(getActivity(), true);
        configureListAdapter(adapter);
        return adapter;
    }

    protected void configureListAdapter(MultiPhoneNumberListAdapter adapter) {
        // Starred contacts first, section headers and photos are shown, and quick contact badges
        // are turned off for the picker rows.
        adapter.setStarredTop(true);
        adapter.setSectionHeaderDisplayEnabled(true);
        adapter.setDisplayPhotos(true);
        adapter.setQuickContactEnabled(false);
    }

    @Override
    public void onSelectAll(boolean selected) {
        // The adapter updates the activity's selection and redraws the list. The search view then
        // loses focus.
        MultiPhoneNumberListAdapter adapter = ((MultiPhoneNumberListAdapter) getAdapter());
        adapter.selectAll(selected);
        super.defocusSearchView();
    }

    @Override
    public void onDataSelected(Uri uri, boolean selected) {
        // Rebinding makes each visible row re-read its checked state from the activity. The uri
        // and flag themselves are not used here.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

}
