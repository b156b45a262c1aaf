/*
 * Hosts a service-provider conversation list and a search fragment in one container, showing
 * search results only while a search action mode holds non-empty text. startSearchMode starts that
 * action mode, whose callback attaches a text watcher that shows the search fragment and queries
 * it, or hides it when the text empties. Leaving search mode replays an empty text change so the
 * results are hidden. A static mark-as-read task is shared across activity instances, and a static
 * weak reference to the newest instance lets the task's completion stop the loading animation on
 * whichever screen is current.
 */
package com.android.mms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.Conversation;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import mifx.miui.v5.app.ActionBar;
import mifx.miui.v5.view.ActionModeCallback;
import mifx.miui.v5.view.SearchActionMode;

public class ServiceProviderConversationListActivity extends ActionBarActivity {

    /**
     * Static so a running task outlives activity recreation; non-null means a task is running,
     * which stops startMarkAsReadTask from starting a second one, and onPostExecute clears it.
     */
    static AsyncTask<Void, Void, Void> sMarkAsReadTask;

    /**
     * Weak so a finished activity can still be collected; onCreate points it at the newest
     * instance, which is the one onPostExecute updates.
     */
    private static WeakReference<ServiceProviderConversationListActivity> sCurrentActivity;

    private ActionBar mActionBar;

    /**
     * Changed only through setSearchMode, which acts on transitions alone; onBackPressed reads it
     * to decide whether back leaves search or leaves the screen.
     */
    private boolean mSearchMode = false;
    /**
     * Set by startSearchMode before startActionMode so onCreateActionMode can use it as the
     * anchor.
     */
    View mSearchView;
    ConversationFragment mConversationFragment;
    SearchFragment mSearchFragment;

    private ActionModeCallback mSearchActionModeCallback = new ActionModeCallback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            SearchActionMode cm = (SearchActionMode) mode;
            cm.setAnchorView(mSearchView);
            cm.setAnimateView(mConversationFragment.getView());
            cm.setResultView(mSearchFragment.getView());
            cm.getSearchView().addTextChangedListener(mSearchTextWatcher);
            // Marks search mode on so the next back press, or the destruction of this mode, leaves
            // search instead of the screen.
            setSearchMode(true);

            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            ((SearchActionMode) mode).getSearchView().removeTextChangedListener(mSearchTextWatcher);
            // If search mode is still on, this turns it off and hides results; if it is already
            // off, back handling falls through to the default.
            onBackPressed();
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }
    };

    TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A null sequence is treated like empty text, which is how setSearchMode hides the
            // results.
            String str = null;
            if (s != null)
                str = s.toString();

            if (mSearchFragment != null) {
                // Empty text hides the fragment only if it is visible; non-empty text shows it if
                // hidden and queries on every change, so typing "ab" queries "a" and then "ab".
                if (TextUtils.isEmpty(str)) {
                    if (!mSearchFragment.isHidden())
                        updateSearchFragementVisibility(false);
                } else {
                    if (mSearchFragment.isHidden())
                        updateSearchFragementVisibility(true);

                    mSearchFragment.query(str);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_conversation_list_screen);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments restored by tag after recreation are reused, and new ones are added only when
        // absent, so the container never holds duplicates.
        mConversationFragment = (ConversationFragment)fragmentManager.findFragmentByTag("ConversationFragment");
        if (mConversationFragment == null) {
            mConversationFragment = new ServiceProviderConversationFragment();
            fragmentTransaction.add(R.id.screen_container, mConversationFragment, "ConversationFragment");
        }

        mSearchFragment = (SearchFragment)fragmentManager.findFragmentByTag("SearchFragment");
        if (mSearchFragment == null) {
            mSearchFragment = new SearchFragment(false, true);
            fragmentTransaction.add(R.id.screen_container, mSearchFragment, "SearchFragment");
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search fragment always starts hidden, and executing the transaction at once attaches
        // both fragments during onCreate instead of later.
        fragmentTransaction.hide(mSearchFragment);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        sCurrentActivity = new WeakReference<ServiceProviderConversationListActivity>(this);
        // A task started by an earlier instance may still be running, so this instance shows the
        // loading animation until the task's completion hides it.
        if (sMarkAsReadTask != null) {
            mConversationFragment.setMarkAsReadLoadingAnimVisibility(true);
        } else {
            mConversationFragment.setMarkAsReadLoadingAnimVisibility(false);
        }
    }

    protected void startMarkAsReadTask() {
        if (sMarkAsReadTask == null) {
            sMarkAsReadTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    mConversationFragment.setMarkAsReadLoadingAnimVisibility(true);
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Cleared first so a new task can start even when no activity is left to
                    // update.
                    sMarkAsReadTask = null;
                    ServiceProviderConversationListActivity activity =
                            sCurrentActivity != null ? sCurrentActivity.get() : null;
                    if (activity != null && activity.mConversationFragment != null) {
                        activity.mConversationFragment.setMarkAsReadLoadingAnimVisibility(false);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs against the instance that started the task, while onPostExecute updates
                    // the current instance through sCurrentActivity.
                    Conversation.markSPAsReadSync(ServiceProviderConversationListActivity.this);
                    return null;
                }
            };
            AsyncTaskUtils.executeOnPoolOne(sMarkAsReadTask, new Void[0]);
        }
    }

    /**
     * None of the three menu callbacks adds items or handles them; each simply returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Only the target view is kept; starting the action mode then runs onCreateActionMode, which
     * needs it.
     */
    public void startSearchMode(View targetSearchView, View sourceSearchView) {
        mSearchView = targetSearchView;
        startActionMode(mSearchActionModeCallback);
    }

    final void updateSearchFragementVisibility(boolean visible) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (visible)
            fragmentTransaction.show(mSearchFragment);
        else
            fragmentTransaction.hide(mSearchFragment);

        // Commits and runs the transaction only when it holds an operation.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

    }

    final void setSearchMode(boolean searchMode) {
        if (mSearchMode != searchMode) {
            mSearchMode = searchMode;
            // Leaving search mode clears the query and hides the results.
            if (!mSearchMode)
                mSearchTextWatcher.onTextChanged(null, 0, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press in search mode only leaves search; a later one uses the default
        // behaviour.
        if (mSearchMode) {
            setSearchMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
