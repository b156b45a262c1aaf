package com.android.mms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.miui.mmslite.R;

import mifx.miui.msim.provider.SimInfo;

/**
 * Shows and changes the message center (SMSC) address of the SIM in the slot of "slot_id".
 */
public class SmscAddressSettingActivity extends Activity {
    private SmsManager mSmsManager;
    private EditText mAddressEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsc_address_setting);
        SimInfo sim = SimInfo.getSimInfo(this, getIntent().getIntExtra("slot_id", 0));
        mSmsManager = sim == null ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId((int) sim.simId);
        mAddressEditor = (EditText) findViewById(R.id.smsc_address);
        mAddressEditor.setText(mSmsManager.getSmscAddress());
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSmsManager.setSmscAddress(mAddressEditor.getText().toString().trim());
                finish();
            }
        });
    }
}
