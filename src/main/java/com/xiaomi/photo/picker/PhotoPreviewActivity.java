/*
 * Lists the current selection through a PhotoListFragment. The action bar title and send button
 * follow the ImageManager selection count, and onSelected keeps them updated as items change. The
 * preview button, relabeled here, just closes the screen. Send returns the selected items and the
 * dirty flag. A successful result for request 1002 is forwarded as this activity's result.
 */
package com.xiaomi.photo.picker;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import com.xiaomi.photo.image.ImageManager;

import ixtavex.android.app.ActionBarActivity;
import mifx.miui.v5.app.ActionBar;

public class PhotoPreviewActivity extends ActionBarActivity implements View.OnClickListener, SelectionListener {
    private ActionBar mActionBar;
    private Button mPreviewButton;
    private Button mOkButton;

    @Override
    protected void onCreate(Bundle icycle) {
        super.onCreate(icycle);
        setContentView(R.layout.detail_activity);
        // Set action bar
        mActionBar = getMiuiActionBar();
        int color = getResources().getColor(R.color.photo_title_bar_color);
        mActionBar.setBackgroundDrawable(new ColorDrawable(color));
        addPreviewFragment();
        initViews();
        // The title and button are filled once here, after initViews has found the buttons. Later
        // updates come only from onSelected.
        updateTitle();
    }
    
    private void initViews() {
        mOkButton = (Button)findViewById(android.R.id.button2);
        mPreviewButton = (Button)findViewById(R.id.previewId);
        mOkButton.setText(R.string.send);
        mPreviewButton.setText(R.string.all_btn);
        mOkButton.setOnClickListener(this);
        mPreviewButton.setOnClickListener(this);
    }

    private void updateTitle() {
        if (ImageManager.hasSelected()) {
            // The title shows the count. For example, with 2 items selected,
            // photo_picker_select_photo_cnt is formatted with 2.
            String title = String.format(getString(R.string.photo_picker_select_photo_cnt), ImageManager.selectedCount());
            mActionBar.setTitle(title);
            String send = String.format(getString(R.string.send_image), ImageManager.selectedCount());
            mOkButton.setText(send);
            mOkButton.setEnabled(true);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_btn_default_text_color_light));
        } else {
            // With nothing selected, both the button and the title go back to their plain strings,
            // and sending is disabled.
            mOkButton.setText(R.string.send);
            mActionBar.setTitle(R.string.photo_picker_select_photo);
            mOkButton.setEnabled(false);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.white_eighty_pecent));
        }
    }

    private void addPreviewFragment() {
        PhotoListFragment fragment = new PhotoListFragment();
        FragmentManager fm = getFragmentManager();
        FragmentSwitcher.showFragment(fm, R.id.picker_container, fragment);
        // This runs the fragment transaction at once, so the list is attached before the views are
        // set up.
        fm.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1002) {
            // Send result.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id_view = v.getId();
        if (id_view == R.id.previewId) {
            // The preview button closes this screen and sets no result.
            finish();
        } else if (id_view == android.R.id.button2) {
            // activity send
            Intent i = new Intent();
            i.putParcelableArrayListExtra("photo_selected_args", ImageManager.getSelectedItems());
            i.putExtra("photo_send_origin", ImageManager.isSelectionDirty());
            setResult(RESULT_OK, i);
            finish();
            
        }
    }

    @Override
    public void onSelected(String key) {
        updateTitle();
    }

}
