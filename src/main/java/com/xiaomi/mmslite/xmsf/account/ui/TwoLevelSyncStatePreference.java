/*
 * A preference row showing the sync state of one account and authority. It shows a spinner that
 * animates while active, a failure icon, an on/off label and an "activating" summary. Only
 * setSyncEnabled calls notifyChanged. The other setters just store flags, which take effect the
 * next time onBindView runs.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;

import ixtavex.compat.preference.PreferenceCompat;

import mifx.miui.util.IconUtils;
import mifx.miui.widget.AnimatedImageView;

public final class TwoLevelSyncStatePreference extends Preference {
	/**
	 * Chooses between syncOnTextRes and syncOffTextRes for the status label.
	 */
	private boolean syncEnabled;
	
	private Account mAccount;
	private String mAuthority;
	private boolean mIsActive = false;
	private boolean mIsPending = false;
	private boolean mFailed = false;
	private boolean mActivating = false;

	private int syncOnTextRes;
	private int syncOffTextRes;
	
	public TwoLevelSyncStatePreference(Context context) {
		super(context, null);
		syncOnTextRes = R.string.sync_on;
		syncOffTextRes = R.string.sync_off;
		initLayout();
	}
	
	public TwoLevelSyncStatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		syncOnTextRes = R.string.sync_on;
		syncOffTextRes = R.string.sync_off;
		initLayout();
	}

	public static TwoLevelSyncStatePreference create(Context context, PreferenceManager preferenceMgr) {
		TwoLevelSyncStatePreference ret = new TwoLevelSyncStatePreference(context);
		// Attaches the new preference to preferenceMgr before handing it back, so it has a manager
		// even when not inflated from XML.
		ret.onAttachedToHierarchy(preferenceMgr);
		return ret;
	}
	
	private void initLayout() {
		setLayoutResource(R.layout.v5_preference);
		setWidgetLayoutResource(R.layout.preference_widget_sub_sync_toggle);
		// The row shows no right arrow.
		PreferenceCompat.setRightArrow(this, false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		AnimatedImageView syncStateWidget = (AnimatedImageView)view.findViewById(R.id.sync_active);
		View syncFailedIcon = view.findViewById(R.id.sync_failed);
		// The spinner shows while active or pending but animates only when active. For example,
		// pending alone gives a visible, still spinner.
		boolean syncing = mIsActive || mIsPending;
		syncStateWidget.setVisibility(syncing ? View.VISIBLE : View.GONE);
		syncStateWidget.setAnimating(mIsActive);
		// The failure icon only shows while no sync is running or pending
		boolean syncError = mFailed && !syncing;
		syncFailedIcon.setVisibility(syncError ? View.VISIBLE : View.GONE);

		TextView syncStateText = (TextView)view.findViewById(R.id.sync_status);
		syncStateText.setText(syncEnabled ? syncOnTextRes : syncOffTextRes);
		
		TextView summary = (TextView)view.findViewById(android.R.id.summary);
		// The "activating" text replaces any summary. Otherwise an empty summary hides the summary
		// view.
		if (mActivating) {
			summary.setText(getContext().getString(R.string.activating));
		} else if (TextUtils.isEmpty(getSummary())) {
			summary.setVisibility(View.GONE);
		}
		
		ImageView icon = (ImageView)view.findViewById(android.R.id.icon);
		// The icon's enabled look follows the preference's enabled state.
		IconUtils.updateEnabledState(icon, isEnabled());
	}

	public void setSyncEnabled(boolean enabled) {
		syncEnabled = enabled;
		// notifyChanged triggers a rebind so the label updates right away.
		notifyChanged();
	}

	public Account getAccount() {
		return mAccount;
	}

	public void setAccount(Account account) {
		mAccount = account;
	}

	/**
	 * This setter does not rebind, so the spinner changes on the next bind.
	 */
	public void setActive(boolean active) {
		mIsActive = active;
	}

	public void setPending(boolean pending) {
		mIsPending = pending;
	}

	public void setFailed(boolean failed) {
		mFailed = failed;
	}

	public String getAuthority() {
		return mAuthority;
	}

	public void setAuthority(String authority) {
		mAuthority = authority;
	}
}
