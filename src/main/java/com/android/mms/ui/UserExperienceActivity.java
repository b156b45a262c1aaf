/*
 * Asks the user to join the user-experience program, then builds its report. Pressing Join sets
 * mIsCalculating. If the upload box is shown and checked, an account login starts for a result;
 * otherwise the setting is saved without upload and ReportTask starts at once. A successful login
 * saves the setting with upload and starts ReportTask, and a failed one clears the flag.
 * ReportTask clears the flag again when it finishes, unless the activity is finishing.
 */
package com.android.mms.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.finance.FinanceHelper;
import com.xiaomi.mms.utils.finance.FinanceUtils;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudEntryRouterActivity;

public class UserExperienceActivity extends ActionBarActivity {
    private Button mJoinBtn;
    /**
     * Busy flag shared by the click handler, back handling, the login result and ReportTask; it
     * stays true from a Join click until the report completes or the login fails.
     */
    boolean mIsCalculating = false;
    CheckBox mUploadCheckBox;
    public static final String SEND_TYPE = "send_type";
    public static final String EXTRA_CALLER_NAME = "extra_caller_name";

    /**
     * Builds the report. An AsyncTask can execute only once, so each Join runs a new one.
     */
    class ReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Toast.makeText(UserExperienceActivity.this, R.string.user_experience_calculating, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... place) {
            Intent intent = getIntent();
            // The send_type extra is passed to buildReport, with 1 used when the extra is absent.
            int flag = intent.getIntExtra(SEND_TYPE, 1);
            FinanceUtils.buildReport(UserExperienceActivity.this, flag);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skipped when the activity is finishing, so no toast, finish or follow-up task
            // happens then.
            if (!isFinishing()) {
                mIsCalculating = false;
                Toast.makeText(UserExperienceActivity.this, R.string.user_experience_join_success, Toast.LENGTH_SHORT).show();
                String caller = getIntent().getStringExtra(EXTRA_CALLER_NAME);
                // The screen stays open only when launched from
                // SingleRecipientConversationActivity (matched by class name); any other caller,
                // or a missing one, closes it.
                if (!SingleRecipientConversationActivity.class.getName().equals(caller)) {
                    finish();
                }
                // Starts the follow-up background task, named by this class, whether or not the
                // activity just finished.
                new FinanceHelper(UserExperienceActivity.this)
                    .startBackgroundTask(UserExperienceActivity.class.getName());
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_experience);
        mJoinBtn = (Button) findViewById(R.id.join_btn);
        mUploadCheckBox = (CheckBox) findViewById(R.id.agree_upload_checkbox);
        // Defaults to uploading; the login step runs only while this box is visible and checked.
        mUploadCheckBox.setChecked(true);
        mJoinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Rejects repeat clicks while a report or login is pending, so each click cycle
                // starts at most one ReportTask.
                if (mIsCalculating ) {
                    Toast.makeText(UserExperienceActivity.this, R.string.user_experience_calculating, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mIsCalculating = true;
                }
                // gets login
                if (mUploadCheckBox.getVisibility() == View.VISIBLE && mUploadCheckBox.isChecked()) {
                    Intent intent = getLoginIntent();
                    // Request code 1; onActivityResult does not check the code because this is the
                    // only request this activity starts.
                    startActivityForResult(intent, 1);
                } else {
                    setSettings(false);
                    // Runs through the pool helper from AsyncTaskUtils rather than a direct
                    // execute call.
                    AsyncTaskUtils.executeOnPoolOne(new ReportTask(), new Void[0]);
                }
             }
        });
    }

    @Override
    public void onBackPressed() {
        // Warns that work is in progress but still lets back proceed; a running ReportTask keeps
        // going, and its result is dropped if the activity is finishing.
        if (mIsCalculating) {
            Toast.makeText(this, R.string.user_experience_calculating, Toast.LENGTH_SHORT).show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancel, aborts the join and re-enables the button.
        if (resultCode == Activity.RESULT_OK) {
            setSettings(true);
            AsyncTaskUtils.executeOnPoolOne(new ReportTask(), new Void[0]);
        }
        else {
            LogHelper.verbose("MiNGActivity", "Gets account failed.");
            mIsCalculating = false;
        }
    }

    final void setSettings(boolean isUpload) {
        // The joined preference is written true on both paths, and commit writes it synchronously;
        // only the upload path also turns on finance sync, and only when an account is found.
        MmsPreferenceManager.getMmsSharedPreferences(this).edit().putBoolean("pref_key_user_experience", true).commit();
        if (isUpload) {
            Account account = MiCloudEntryRouterActivity.getXiaomiAccount(this);
            if (account != null) {
                UserExperiencePrefActivity.enableFinanceSync(account);
            } else {
                LogHelper.warn("MiNGActivity", "Gets account failed while logined when upload.");
            }
        }
    }

    /**
     * Builds the account-entry intent with the detail, auto-sync and activation extras all set to
     * false.
     */
    static Intent getLoginIntent() {
        Intent intent = new Intent("com.xiaomi.mmslite.xmsf.settings.XIAOMI_ACCOUNT_ENTRY_ROUTER");
        intent.putExtra("show_detail", false);
        intent.putExtra("extra_auto_enable_sync", false);
        intent.putExtra("extra_need_activate", false);
        return intent;
    }
}
