/*
 * Shows a find-device success screen whose info text is filled in by
 * MiCloudDialogs.setFindDeviceNotice. Any click routed to onClick closes the activity. onCreate
 * attaches no click listener itself, so the layout has to wire onClick to a view.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

public class FindDeviceSuccessActivity extends ixtavex.android.app.BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_device_success);
        TextView find = (TextView) findViewById(R.id.info);
        MiCloudDialogs.setFindDeviceNotice(this, find);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
