package com.miui.antispam.firewall;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.miui.mmslite.R;

import ixtavex.android.app.ActionBarActivity;

/**
 * A settings screen that shows the fragment its subclass makes, in a vertical layout the subclass
 * may add views to.
 */
public abstract class FragmentHostActivity extends ActionBarActivity {
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fw_fragment_host);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, createFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
