package com.android.mms.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;

import mifx.com.miui.internal.v5.actionbar.TabPager;
import mifx.miui.v5.view.ViewPager;

/**
 * Festival couplets and text pictures to pick from, a tab each; "pick_type" 1 shows the text
 * pictures first. The fragments hand what was picked to returnPickerResult, which gives it back to
 * the caller.
 */
public class PickerActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(android.R.id.tabcontent);
        setContentView(pager);
        TabPager tabs = new TabPager(this, pager);
        tabs.addTab(getString(R.string.couplet_title), "couplet", FestivalCoupletFragment.class, null, false);
        ActionBar.Tab textPictures = tabs.addTab(getString(R.string.festival_text_pictures), "textpicture",
                FestivalTextPictureFragment.class, null, false);
        if (getIntent().getIntExtra("pick_type", 0) == 1) {
            textPictures.select();
        }
    }

    public void returnPickerResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
