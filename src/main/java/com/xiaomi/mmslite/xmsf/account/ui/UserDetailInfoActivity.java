/*
 * Shows a UserDetailFragment in android.R.id.content and passes it this activity's intent extras
 * as its arguments.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;

import ixtavex.android.app.ActionBarActivity;

public class UserDetailInfoActivity extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserDetailFragment fragment = new UserDetailFragment();
		// The fragment reads everything it needs from these arguments.
		fragment.setArguments(getIntent().getExtras());
		FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action bar home button closes the activity.
		case android.R.id.home:
			this.finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
