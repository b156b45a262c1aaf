/*
 * Shows a contact photo in a floating layout placed against the screen rectangle that the
 * launching intent reports, and closes it on request. onCreate wires the views, passes the
 * intent's source bounds to FloatingChildLayout and hands the intent's URI to AsyncPhotoLoader. A
 * tap on the photo or Back calls hide, and the activity finishes only from the callback given to
 * hideChild.
 */
package com.android.contacts.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.contacts.quickcontact.FloatingChildLayout;
import com.miui.mmslite.R;

public class ContactPhotoActivity extends Activity implements View.OnClickListener {
    Context mContext;
    FloatingChildLayout mFloatingLayout;
    ImageView mPhotoView;
    /**
     * Replaced in onCreate by the intent's source bounds.
     */
    private Rect mTargetScreen = new Rect();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_photo_layout);
        this.mContext = this;
        this.mPhotoView = (ImageView) findViewById(R.id.photo);
        this.mPhotoView.setOnClickListener(this);
        this.mFloatingLayout = (FloatingChildLayout) findViewById(R.id.floating_layout);
        Uri photoUri = getIntent().getData();
        if (photoUri == null) {
            finish();
        }
        this.mTargetScreen = getIntent().getSourceBounds();
        this.mFloatingLayout.setChildTargetScreen(this.mTargetScreen);
        new AsyncPhotoLoader(this).execute(new Uri[]{photoUri});
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                hide();
                return;
            default:
                return;
        }
    }

    public void onBackPressed() {
        // Goes through hide instead of finishing at once, so the layout can close its child before
        // the activity ends.
        hide();
    }

    private void hide() {
        this.mFloatingLayout.hideChild(new Runnable() {
            public void run() {
                // Runs only when FloatingChildLayout calls the callback given to hideChild.
                ContactPhotoActivity.this.finish();
            }
        });
    }
}
