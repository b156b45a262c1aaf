/*
 * Activity that only shows the static space-full introduction layout and has no logic of its own.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;

public class FullStatusActivity extends ActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micloud_space_full_introduction);
    }
}
