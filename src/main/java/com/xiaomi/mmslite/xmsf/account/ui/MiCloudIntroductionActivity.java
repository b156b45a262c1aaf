package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

import com.miui.mmslite.R;

import ixtavex.android.app.ActionBarActivity;

/**
 * What the cloud keeps and how: a page of text.
 */
public class MiCloudIntroductionActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micloud_introduction);
    }
}
