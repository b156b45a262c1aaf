/*
 * Owns a preview button. It registers itself as the button's click listener when constructed and
 * toggles the button with show and hide. On click it starts PhotoPreviewActivity from the given
 * activity with request code 1007.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class PreviewButtonHandler implements View.OnClickListener {
    
    private Button mPreviewButton;
    private Activity mActivity;

    public PreviewButtonHandler(Button button, Activity activity) {
        mPreviewButton = button;
        mActivity = activity;
        mPreviewButton.setOnClickListener(this);
    }
    
    public void show() {
        if (!mPreviewButton.isShown()) {
            mPreviewButton.setVisibility(View.VISIBLE);
        }
    }
    
    public void hide() {
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so hiding it does not
        // move neighbouring views.
        mPreviewButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mPreviewButton.getContext(), PhotoPreviewActivity.class);
        mActivity.startActivityForResult(intent, 1007);
    }
}
