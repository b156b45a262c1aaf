package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;

import ixtavex.android.app.ActionBarActivity;

/**
 * The cloud storage of the account: MiCloudStatusFragment.
 */
public class MiCloudStatusActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.micloud_status_title);
        FragmentSwitcher.showFragment(getFragmentManager(), android.R.id.content, new MiCloudStatusFragment());
    }
}
