/*
 * Shows the introduction and agreement screen that must be passed before the messaging feature is
 * activated. In onCreate, the tips text is built with two tappable agreement links, the start
 * button is tied to the agreement checkbox, and a launcher shortcut is created on the first visit
 * only. Pressing start calls enableMx, which checks for a ready SIM and a network connection
 * before starting activation and moving on to SMS import. A broadcast receiver is defined to
 * dismiss the progress dialog and, on an activation-status action, either open messaging or show a
 * failure toast.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.mmslite.R;
import mifx.miui.analytics.AnalyticsTracker;
import com.xiaomi.mms.channel.common.network.HttpRequester;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.transaction.MxActivateService;

import mifx.com.miui.internal.app.LicenseSpan;
import mifx.com.miui.internal.app.MiuiLicenseActivity;
import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.msim.MsimMiuiUtils;

public class MxIntroductionActivity extends Activity {
    public static final String KEY_PREF_HAS_CREATE_SHORTCUT = "key_pref_has_create_shortcut";
    public static final String KEY_PREF_HAS_SHOW_ENABLE = "key_pref_has_show_enable";
    private IntentFilter mBroadcastFilter;
    ProgressDialog mDialog;
    Button mButton = null;
    private TextView mMxTipsTextView = null;
    private CheckBox mMxTipsCheckBox = null;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if ("com.xiaomi.mmslite.xmsf.action.ACTIVATE_STATUS_CHANGED".equals(action) || "com.xiaomi.mms.mmslite.action.ACTIVATE_RESULT".equals(action)) {
                // Activation is read from the service again instead of from the intent, so the
                // same branch handles both actions.
                if (MxActivateService.isActivated(MxIntroductionActivity.this)) {
                    MxLauncherActivity.startMmsActivity(MxIntroductionActivity.this);
                    MxIntroductionActivity.this.finish();
                } else {
                    Toast.makeText(MxIntroductionActivity.this, R.string.enable_failed_tips, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.mx_introduction_activity);
        this.mButton = (Button) findViewById(R.id.start_btn);
        this.mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enableMx();
            }
        });
        String tips = getString(R.string.mx_tips);
        String agreement2 = getString(R.string.user_agreement2);
        String agreement3 = getString(R.string.user_agreement3);
        String agreement4 = getString(R.string.user_agreement4);
        // The four strings are joined in order, and only the second and fourth become links. If
        // the tips are 10 characters, agreement2 is 5, agreement3 is 4 and agreement4 is 6, the
        // spans cover 10–15 and 19–25, and characters 15–19 stay plain text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tips).append(agreement2).append(agreement3).append(agreement4);
        ssb.setSpan(new LicenseSpan(MiuiLicenseActivity.LICENSE_USER_AGREEMENT_2), tips.length(), tips.length() + agreement2.length(), 33);
        ssb.setSpan(new LicenseSpan(MiuiLicenseActivity.LICENSE_USER_AGREEMENT_4), (tips.length() + agreement2.length()) + agreement3.length(), ((tips.length() + agreement2.length()) + agreement3.length()) + agreement4.length(), 33);
        this.mMxTipsTextView = (TextView) findViewById(R.id.mx_tips_textview);
        this.mMxTipsTextView.setText(ssb);
        this.mMxTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.mMxTipsCheckBox = (CheckBox) findViewById(R.id.mx_tips_checkbox);
        // The start button follows the checkbox, so activation cannot begin until the agreement is
        // ticked.
        this.mMxTipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                MxIntroductionActivity.this.mButton.setEnabled(isChecked);
            }
        });
        // The stored flag keeps the shortcut from being added again on later visits. It is written
        // only after the shortcut call returns.
        if (!ChannelPrefs.getBoolean(this, KEY_PREF_HAS_CREATE_SHORTCUT, false)) {
            Resources res = getResources();
            Intent shortcut = new Intent();
            shortcut.setClass(this, MxLauncherActivity.class);
            shortcut.setAction("android.intent.action.MAIN");
            shortcut.addCategory("android.intent.category.LAUNCHER");
            MxLauncherActivity.createHomeScreenShortcut(this, shortcut, res.getString(R.string.application_name), R.drawable.icon_launcher, false);
            ChannelPrefs.putBoolean(this, KEY_PREF_HAS_CREATE_SHORTCUT, true);
        }
        AnalyticsTracker.trackEvent("001", "4004");
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The SIM check runs before the network check, so a device with neither shows only the SIM
     * toast. The success path starts activation in the background, records that the enable step
     * was shown, and finishes this screen, so Back does not return here.
     */
    final void enableMx() {
        if (!checkSimIsOk()) {
            Toast.makeText(this, R.string.no_sim, Toast.LENGTH_LONG).show();
        } else if (!HttpRequester.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.activation_network_error, Toast.LENGTH_LONG).show();
        } else {
            MxActivateService.startActivate(getApplicationContext(), true);
            ChannelPrefs.putBoolean(this, KEY_PREF_HAS_SHOW_ENABLE, true);
            startActivity(new Intent(this, SmsImportActivity.class));
            finish();
        }
    }

    // A SIM state of 5 means the card is ready.
    private boolean checkSimIsOk() {
        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(this);
        boolean isOk = false;
        int slot1State;
        // On dual-SIM hardware, either slot being ready is enough. Otherwise only slot zero is
        // checked.
        if (DualSimModels.supportDualSimCards()) {
            slot1State = telephonyManager.getSimState(MsimMiuiUtils.SLOT_ZERO);
            if (slot1State == 5 || telephonyManager.getSimState(MsimMiuiUtils.SLOT_ONE) == 5) {
                isOk = true;
            }
        } else {
            slot1State = telephonyManager.getSimState(MsimMiuiUtils.SLOT_ZERO);
            if (slot1State == 5) {
                isOk = true;
            }
        }
        return isOk;
    }
}
