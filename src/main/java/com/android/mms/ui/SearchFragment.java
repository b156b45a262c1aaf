package com.android.mms.ui;

import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.ContactSearchCache;
import com.android.mms.data.Conversation;
import com.android.mms.util.ContactSearchUtils;
import com.android.mms.util.SearchHistoryPreferenceManager;
import com.android.mms.util.SearchHistoryPreferenceManager.SearchHistoryResultItem;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.MmsSmsContract;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.util.TypedStrings;

/**
 * The results of a search: the matching contacts, a tap on one writing to it, then the messages; a
 * tap on a message opens the message in its conversation and keeps
 * its sender in the search history, which the host's history list (search_history_list) shows
 * while the host's search box (search_input) is empty.
 */
public class SearchFragment extends Fragment {
    private static final int SEARCH_TOKEN = 1801;
    private static final int HISTORY_SIZE = 10;
    private static final String ARG_SEARCH_CONTACTS = "search_contacts";
    private static final String ARG_SERVICE_PROVIDER_ONLY = "service_provider_only";

    /** How a contact's name matched the typed text, for its highlight. */
    public static class NameMatchInfo {
        public ArrayList<ContactSearchUtils.MatchToken> matchTokenList;
        public ArrayList<TypedStrings> namePinyinList;
    }

    private ListView mListView;
    private LinearLayout mContactsView;
    private CursorAdapter mResultAdapter;
    private AsyncQueryHandler mQueryHandler;
    private ArrayAdapter<String> mHistoryAdapter;
    private final List<SearchHistoryResultItem> mHistory = new ArrayList<SearchHistoryResultItem>();

    public SearchFragment() {
        this(true, false);
    }

    /** searchContacts adds the matching contacts; serviceProviderOnly keeps to their threads. */
    public SearchFragment(boolean searchContacts, boolean serviceProviderOnly) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SEARCH_CONTACTS, searchContacts);
        args.putBoolean(ARG_SERVICE_PROVIDER_ONLY, serviceProviderOnly);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_fragment, container, false);
        mListView = (ListView) root.findViewById(R.id.search_result_list);
        mResultAdapter = new CursorAdapter(getActivity(), null, false) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.from)).setText(cursor.getString(cursor.getColumnIndex("address")));
                ((TextView) view.findViewById(R.id.subject)).setText(cursor.getString(cursor.getColumnIndex("body")));
                ((TextView) view.findViewById(R.id.date)).setText(MessageUtils.getRelativeTimeStamp(context,
                        cursor.getLong(cursor.getColumnIndex("date"))));
            }
        };
        mContactsView = new LinearLayout(getActivity());
        mContactsView.setOrientation(LinearLayout.VERTICAL);
        mListView.addHeaderView(mContactsView, null, false);
        mListView.setAdapter(mResultAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMessage((Cursor) parent.getItemAtPosition(position));
            }
        });
        mQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (getActivity() == null) {
                    cursor.close();
                    return;
                }
                mResultAdapter.changeCursor(cursor);
            }
        };
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mResultAdapter != null) {
            mResultAdapter.changeCursor(null);
        }
    }

    /** Searches the contacts, when asked to, and the messages for the text. */
    public void query(String text) {
        mContactsView.removeAllViews();
        if (getArguments().getBoolean(ARG_SEARCH_CONTACTS)) {
            showContacts(text);
        }
        Uri.Builder uri = MmsSmsContract.SEARCH_URI.buildUpon().appendQueryParameter("pattern", text);
        if (getArguments().getBoolean(ARG_SERVICE_PROVIDER_ONLY)) {
            uri.appendQueryParameter("threads_list_type", Conversation.SERVICE_PROVIDER_THREADS);
        }
        mQueryHandler.cancelOperation(SEARCH_TOKEN);
        mQueryHandler.startQuery(SEARCH_TOKEN, null, uri.build(), null, null, null, null);
    }

    public void clearSearchResult() {
        mQueryHandler.cancelOperation(SEARCH_TOKEN);
        mResultAdapter.changeCursor(null);
        mContactsView.removeAllViews();
    }

    private void showContacts(String text) {
        ContactList contacts = new ContactList();
        ContactSearchCache.getMatchedContactList(text, contacts, new ArrayList<NameMatchInfo>(), new ArrayList<String>());
        for (final Contact contact : contacts) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.search_result_item, mContactsView, false);
            ((TextView) row.findViewById(R.id.from)).setText(contact.getName());
            ((TextView) row.findViewById(R.id.subject)).setText(contact.getNumber());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", contact.getNumber(), null))
                            .setPackage(getActivity().getPackageName()));
                }
            });
            mContactsView.addView(row);
        }
    }

    public void setListViewVisibility(boolean visible) {
        mListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the host's history list, when it has entries, or hides it. */
    public void setSearchHistoryListViewVisibility(boolean visible) {
        View history = getActivity().findViewById(R.id.search_history_list);
        if (history != null) {
            history.setVisibility(visible && !mHistory.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Fills the host's history list; a tap on an entry searches for it again. */
    public void setupSearchHistoryListView() {
        ListView history = (ListView) getActivity().findViewById(R.id.search_history_list);
        final EditText input = (EditText) getActivity().findViewById(R.id.search_input);
        mHistoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.search_history_item, R.id.text1);
        history.setAdapter(mHistoryAdapter);
        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                input.setText(mHistory.get(position).name);
            }
        });
        loadHistory();
    }

    private void loadHistory() {
        SearchHistoryPreferenceManager.getSearchHistory(getActivity(), mHistory);
        if (mHistoryAdapter != null) {
            mHistoryAdapter.clear();
            for (SearchHistoryResultItem item : mHistory) {
                mHistoryAdapter.add(item.name);
            }
        }
    }

    /** Opens the found message in its conversation and puts its sender first in the history. */
    private void openMessage(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        boolean mms = "mms".equals(cursor.getString(cursor.getColumnIndex("transport_type")));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        if (!TextUtils.isEmpty(address)) {
            addToHistory(address, address);
        }
        Intent intent = ComposeMessageRouterActivity.createIntent(getActivity(),
                cursor.getLong(cursor.getColumnIndex("thread_id")));
        intent.setData(new Uri.Builder().scheme("sms").appendPath("conversation")
                .appendQueryParameter("select_id", String.valueOf(mms ? -id : id)).build());
        startActivity(intent);
    }

    private void addToHistory(String name, String number) {
        SearchHistoryPreferenceManager.getSearchHistory(getActivity(), mHistory);
        for (int i = mHistory.size() - 1; i >= 0; i--) {
            if (number.equals(mHistory.get(i).number)) {
                mHistory.remove(i);
            }
        }
        mHistory.add(0, new SearchHistoryResultItem(name, number));
        while (mHistory.size() > HISTORY_SIZE) {
            mHistory.remove(mHistory.size() - 1);
        }
        SearchHistoryPreferenceManager.saveSearchHistory(getActivity(), mHistory);
        loadHistory();
    }
}
