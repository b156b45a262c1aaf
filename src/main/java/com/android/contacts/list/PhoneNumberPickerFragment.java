package com.android.contacts.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;

/**
 * A list of phone numbers loaded from the contacts provider, with an optional search box that
 * filters it. Subclasses give the layout, the adapter and what a tap does.
 */
public abstract class PhoneNumberPickerFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_PHONES = 0;

    protected ContactsRequest mRequest;
    private boolean mLegacyCompatibility;
    private boolean mSearchMode;
    private String mQueryString;
    private int mDirectorySearchMode;
    private ContactEntryListAdapter mAdapter;
    private ListView mListView;
    private TextView mSearchView;

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract ContactEntryListAdapter createListAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            mRequest = args.getParcelable("com.android.contacts.extra.CONTACT_REQUEST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateView(inflater, container);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mAdapter = createListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        if (mAdapter instanceof PhoneNumberListAdapter) {
            mListView.setFastScrollEnabled(((PhoneNumberListAdapter) mAdapter).hasFastIndexer());
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getLoaderManager().initLoader(LOADER_PHONES, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity());
        mAdapter.configureLoader(loader, mSearchMode ? mQueryString : null, mDirectorySearchMode);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    public void setContactsRequest(ContactsRequest request) {
        mRequest = request;
    }

    public boolean isLegacyCompatibilityMode() {
        return mLegacyCompatibility;
    }

    public void setLegacyCompatibilityMode(boolean flag) {
        mLegacyCompatibility = flag;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public void setSearchMode(boolean flag) {
        mSearchMode = flag;
    }

    /** Sets the filter; a loaded list is queried again at once. */
    public void setQueryString(String queryString, boolean reload) {
        mQueryString = queryString;
        mSearchMode = queryString != null && queryString.length() > 0;
        if (reload && isAdded()) {
            getLoaderManager().restartLoader(LOADER_PHONES, null, this);
        }
    }

    public void setDirectorySearchMode(int mode) {
        mDirectorySearchMode = mode;
    }

    /** Filters the list as the user types into the layout's search box. */
    protected void configureSearchViewForAllFragment(View rootView) {
        mSearchView = (TextView) rootView.findViewById(R.id.search_view);
        mSearchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setQueryString(s.toString(), true);
            }
        });
    }

    protected void defocusSearchView() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    public ContactEntryListAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mListView;
    }
}
