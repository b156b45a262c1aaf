package mifx.miui.widget;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

/**
 * The switch of one account's sync for one authority, showing beside it a spinner while the sync
 * runs or waits and a failure icon when the last one failed. Without a SIM, or while the SIM is
 * being activated, the summary says so.
 */
public class SyncStatePreference extends CheckBoxPreference {
    private Account mAccount;
    private String mAuthority;
    private boolean mIsActive;
    private boolean mIsPending;
    private boolean mFailed;
    private boolean mNoSim;
    private boolean mActivating;

    public SyncStatePreference(Context context) {
        this(context, null);
    }

    public SyncStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_sync_toggle);
    }

    public SyncStatePreference(Context context, Account account, String authority) {
        this(context, (AttributeSet) null);
        mAccount = account;
        mAuthority = authority;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        AnimatedImageView syncActive = (AnimatedImageView) view.findViewById(R.id.sync_active);
        boolean syncing = mIsActive || mIsPending;
        syncActive.setVisibility(syncing ? View.VISIBLE : View.GONE);
        syncActive.setAnimating(mIsActive);
        view.findViewById(R.id.sync_failed).setVisibility(mFailed && !syncing ? View.VISIBLE : View.GONE);
        if (mNoSim || mActivating) {
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            summary.setText(mNoSim ? R.string.no_sim : R.string.activating);
            summary.setVisibility(View.VISIBLE);
        }
    }

    /** With automatic sync off, a tap asks for one sync instead of switching. */
    public boolean isOneTimeSyncMode() {
        return !ContentResolver.getMasterSyncAutomatically();
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public void setAuthority(String authority) {
        mAuthority = authority;
    }

    public void setActive(boolean active) {
        mIsActive = active;
        notifyChanged();
    }

    public void setPending(boolean pending) {
        mIsPending = pending;
        notifyChanged();
    }

    public void setFailed(boolean failed) {
        mFailed = failed;
        notifyChanged();
    }

    public void setNoSim(boolean noSim) {
        mNoSim = noSim;
        notifyChanged();
    }

    public void setActivating(boolean activating) {
        mActivating = activating;
        notifyChanged();
    }
}
