/*
 * A SlideViewInterface view that carries only an image attachment. setImage puts a drawable into
 * its image_content child, reset clears it, and setVisibility(boolean) maps to VISIBLE or GONE.
 * Every audio, video, text and region call is accepted and ignored, so a slide presenter can drive
 * it like a full slide view. The child is looked up in onFinishInflate, so the view has to come
 * from a layout that contains image_content before setImage or reset is used.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.Map;

public class ImageAttachmentView extends LinearLayout implements SlideViewInterface{

    private static final String TAG = "ImageAttachmentView";
    private ImageView mImageView;

    public ImageAttachmentView(Context context) {
        super(context);
    }

    public ImageAttachmentView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Until inflation finishes, mImageView stays null, and reset would throw a
        // NullPointerException.
        mImageView = (ImageView) findViewById(R.id.image_content);
    }

    public void startAudio() {
        // Do nothing.
    }

    public void startVideo() {
        // Do nothing.
    }

    public void setAudio(Uri audio, String name, Map<String, ?> extras) {
        // Do nothing.
    }

    public void setImage(String name, Drawable drawable) {
        // An OutOfMemoryError from this call is logged and swallowed, so an oversized image does
        // not crash the UI.
        try {
            MessageUtils.setAttachmentImage(mImageView, drawable, true);
        } catch (OutOfMemoryError e) {
            LogHelper.error(TAG, "setImage: out of memory: ", e);
        }
    }

    public void setImageRegionFit(String fit) {
        // Do nothing.
    }

    public void setImageVisibility(boolean visible) {
        // Do nothing.
    }

    public void setText(String name, String text) {
        // Do nothing.
    }

    public void setTextVisibility(boolean visible) {
        // Do nothing.
    }

    public void setVideo(String name, Uri video) {
        // Do nothing.
    }

    public void setVideoVisibility(boolean visible) {
        // Do nothing.
    }

    public void stopAudio() {
        // Do nothing.
    }

    public void stopVideo() {
        // Do nothing.
    }

    public void reset() {
        mImageView.setImageDrawable(null);
    }

    /**
     * Overload that takes a boolean; the int overload inherited from View does the real work. GONE
     * is used rather than INVISIBLE, so the hidden view takes no layout space.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void pauseAudio() {
        // Do nothing.
    }

    @Override
    public void pauseVideo() {
        // Do nothing.
    }

    @Override
    public void seekAudio(int seekTo) {
        // Do nothing.
    }

    @Override
    public void seekVideo(int seekTo) {
        // Do nothing.
    }
}
