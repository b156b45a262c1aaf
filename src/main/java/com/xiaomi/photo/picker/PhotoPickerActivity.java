/*
 * The picker's entry screen. It holds two tabs, the camera album and all local photos, in a
 * PhotoPickerViewPager, plus a send button and a preview bar that follow the shared ImageManager
 * selection. The intent action sets the selection limit. Send returns the selected items and the
 * dirty flag. Successful results for request codes 1002, 1003, 1004 and 1007 are forwarded as this
 * activity's result. A 1001 result turns the captured temp file into a selected item and opens it
 * in PhotoSurfaceActivity under 1004, and that activity's result then completes the picker. On
 * destroy, the selection is cleared and the process exits.
 */
package com.xiaomi.photo.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.providers.TempFileProvider;
import com.xiaomi.photo.image.ImageManager;

import java.io.File;
import java.util.ArrayList;

import ixtavex.android.app.ActionBarActivity;

public class PhotoPickerActivity extends ActionBarActivity
        implements View.OnClickListener, SelectionListener {
    private Button mPreviewButton;
    private Button mOkButton;
    private PreviewButtonHandler mBottomBarHelper;

    PhotoPickerViewPager mPickerPager;
    private int mSelectedTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_activity);

        Intent intent = getIntent();
        handleIntentAction(intent);

        initViewPager(null);
        initViews();
        // This is built after initViews because it wraps mPreviewButton. updateTitle, which first
        // runs from onResume, depends on it.
        mBottomBarHelper = new PreviewButtonHandler(mPreviewButton, this);
    }
    
    private void initViews() {
        mOkButton = (Button)findViewById(android.R.id.button2);
        mPreviewButton = (Button)findViewById(R.id.previewId);
        mPreviewButton.setVisibility(View.INVISIBLE);
        mOkButton.setText(R.string.send);
        mOkButton.setOnClickListener(this);
    }

    private void handleIntentAction(Intent intent) {
        // The intent must carry an action, because equalsIgnoreCase is called on it directly.
        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.xiaomi.photo.image.photo_picker") ||
        		action.equalsIgnoreCase("com.xiaomi.photo.image.photo_slideImage_picker")) {
        	// For the two picker actions, the limit comes from the int extra "photo_selected_args"
        	// and defaults to 1. The result intent uses the same key for the item list. Other
        	// actions leave the limit unchanged.
        	ImageManager.setMaxSelection(intent.getIntExtra("photo_selected_args", 1));
        }
    }

    private void initViewPager(Bundle savedInstanceState) {
        mPickerPager = (PhotoPickerViewPager)findViewById(R.id.photo_view_pager);
        mPickerPager.setupAdapter(getFragmentManager(), this);
        // Tab order sets the page indexes: the camera album is page 0 and all local photos is page
        // 1. onKeyUp relies on this order.
        mPickerPager.addTab(CameraPhotoFragment.class, "TAG_ALBUM_FRAGMENT",
                null, getString(R.string.ablum));
        mPickerPager.addTab(AllPhotosFragment.class, "TAG_LOCAL_FRAGMENT",
                null, getString(R.string.local_photo));
        mPickerPager.setLeftButtonListener(new BackButtonListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitle();
    }

    private void updateTitle() {
        if (ImageManager.hasSelected()) {
            String send = String.format(getString(R.string.send_image), ImageManager.selectedCount());
            mBottomBarHelper.show();
            mOkButton.setText(send);
            mOkButton.setEnabled(true);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_btn_default_text_color_light));
        } else {
            mOkButton.setEnabled(false);
            mOkButton.setText(R.string.send);
            mOkButton.setText(R.string.send);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.white_eighty_pecent));
            mBottomBarHelper.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id_view = v.getId();
        // Send also checks the selection here, so a click does nothing while nothing is selected.
        if (id_view == android.R.id.button2 && ImageManager.hasSelected()) {
            // activity send
            Intent i = new Intent();
            i.putExtra("photo_send_origin", ImageManager.isSelectionDirty());
            i.putParcelableArrayListExtra("photo_selected_args", ImageManager.getSelectedItems());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
    	// The selection lives in static ImageManager state, so it is cleared before the process
    	// ends.
    	ImageManager.clearSelection(this);
        super.onDestroy();
        // Ends the process once the picker is closed.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // Preview the captured photo.
                File file = TempFileProvider.getTempFile(this);
                if (file != null && file.exists()) {
                    ArrayList<PhotoItem> fileImageList = new ArrayList<PhotoItem>();
                    // The captured file becomes an item built from its absolute path, with -1 as
                    // its id.
                    PhotoItem fileImage = PhotoItem.of(-1, file.getAbsolutePath());
                    fileImageList.add(fileImage);
                    // The captured photo is added to the selection before the preview opens, so it
                    // counts as chosen there.
                    ImageManager.addSelected(fileImage);
                    Intent intent = new Intent(this, PhotoSurfaceActivity.class);
                    intent.putParcelableArrayListExtra("extra_key_fileiamges", fileImageList);
                    intent.putExtra("extra_key_cur_fileimage_position", 0);
                    // The 1004 result from this preview falls into the forwarding branch below and
                    // finishes the picker.
                    startActivityForResult(intent, 1004);
                }
            } else if (requestCode == 1002 ||
                    requestCode == 1003 ||
                    requestCode == 1004 ||
                    requestCode == 1007) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the second tab first switches to the album tab. The key is still passed to
            // super afterwards.
            if (mPickerPager.getCurrentTab() == 1) {
                mPickerPager.selectPage(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSelected(String key) {
        updateTitle();
    }

}
