/*
 * Preference screen base that sets up a custom title bar with a back button right away, then posts
 * the rest of its setup to a TaskQueue as a DelayedInitRunnable. That runnable calls onCreateDelay
 * and onResumeDelay and then sets mDelayFinished, which onResume checks.
 */
package ixtavex.android.preference;

import app.util.TaskQueue;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.miui.mmslite.R;

public class BasePreferenceActivity extends PreferenceActivity {
	boolean mDelayFinished = false;
	private TaskQueue mDeferredHandler;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v5_preference_list_content_single);
		findViewById(R.id.back).setOnClickListener(new BackButtonListener(this));
		((TextView)findViewById(R.id.title)).setText(getTitle());
		// Until the posted runnable sets this, onResume skips onResumeDelay, since the runnable
		// calls it itself after onCreateDelay.
		mDelayFinished = false;
        mDeferredHandler = new TaskQueue();
		mDeferredHandler.postIdle(new DelayedInitRunnable(this, savedInstanceState));
	}
	
    protected void onCreateDelay(Bundle savedInstanceState) {
		ActionBar bar = getActionBar();
		if (bar != null) bar.setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mDelayFinished)
			onResumeDelay();
	}
	
	protected void onResumeDelay() {
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	    }
		return super.onOptionsItemSelected(item);
	}
}
