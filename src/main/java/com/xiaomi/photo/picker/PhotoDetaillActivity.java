/*
 * Shows the photos of one bucket, given by the "bucketId" and "title" intent extras, by hosting a
 * BucketPhotoFragment. It keeps the send button and the preview bar in step with the selection
 * held statically in ImageManager. Both onResume and onSelected refresh that bar. Send hands the
 * selected items and the selection's dirty flag back to the caller. A successful result for
 * request 1002 is passed straight through as this activity's own result.
 */
package com.xiaomi.photo.picker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.photo.image.ImageManager;

import ixtavex.android.app.ActionBarActivity;
import mifx.miui.v5.app.ActionBar;

public class PhotoDetaillActivity extends ActionBarActivity
        implements View.OnClickListener, SelectionListener {
    private static final String TAG = "PhotoDetaillActivity";
    private static final String FRAGMENT_TAG = "PhotoDetailFragment";
    private ActionBar mActionBar;
    private String mBucketId;
    private String mTitle;
    private Button mPreviewButton;
    private Button mOkButton;
    private PreviewButtonHandler mBottomBarHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        mActionBar = getMiuiActionBar();
        int color = getResources().getColor(R.color.photo_title_bar_color);
        mActionBar.setBackgroundDrawable(new ColorDrawable(color));
        // This must run before setTitle and addDetailFragment, because both of them read the
        // fields it fills.
        readIntentExtras(getIntent());
        mActionBar.setTitle(mTitle);
        addDetailFragment();
        initViews();
        // This is created after initViews because it needs mPreviewButton, and update() needs both
        // it and mOkButton. onResume runs after onCreate, so the first update() finds them ready.
        mBottomBarHelper = new PreviewButtonHandler(mPreviewButton, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    private void initViews() {
        mOkButton = (Button)findViewById(android.R.id.button2);
        mPreviewButton = (Button)findViewById(R.id.previewId);
        mPreviewButton.setVisibility(View.INVISIBLE);
        mOkButton.setText(R.string.send);
        mOkButton.setOnClickListener(this);
    }

    private void update() {
        if (ImageManager.hasSelected()) {
            // The send label carries the count. For example, with 3 items selected, send_image is
            // formatted with 3.
            String send = String.format(getString(R.string.send_image), ImageManager.selectedCount());
            mOkButton.setText(send);
            mBottomBarHelper.show();
            mOkButton.setEnabled(true);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_btn_default_text_color_light));
        } else {
            // With nothing selected, the button keeps its current text but is disabled and dimmed.
            mBottomBarHelper.hide();
            mOkButton.setEnabled(false);
            mOkButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.white_eighty_pecent));
        }
    }

    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            // A null intent fails fast instead of leaving the bucket and title unset.
            throw new IllegalArgumentException("intent is null !!");
        }
        mBucketId = intent.getStringExtra("bucketId");
        mTitle = intent.getStringExtra("title");
    }

    private void addDetailFragment() {
        BucketPhotoFragment fragment = new BucketPhotoFragment();
        Log.d(TAG, mBucketId);
        Bundle extras = new Bundle();
        extras.putString("bucketId", mBucketId);
        fragment.setArguments(extras);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.picker_container, fragment, FRAGMENT_TAG);
        ft.commit();
        // This runs the add transaction at once, so the fragment is attached before onCreate goes
        // on.
        fm.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1002 is forwarded. Any other result leaves this
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id_view = v.getId();
        if (id_view == android.R.id.button2) {
            // activity send
            Intent i = new Intent();
            // Callers read the items under "photo_selected_args" and the dirty flag under
            // "photo_send_origin".
            i.putParcelableArrayListExtra("photo_selected_args", ImageManager.getSelectedItems());
            i.putExtra("photo_send_origin", ImageManager.isSelectionDirty());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onSelected(String key) {
        update();
    }
}
