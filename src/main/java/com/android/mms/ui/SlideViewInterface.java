package com.android.mms.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Map;

/**
 * A view that shows one slide of a message: its image, text, audio and video.
 */
public interface SlideViewInterface {
    void reset();

    void setVisibility(boolean visible);

    void setImage(String name, Drawable drawable);

    void setImageRegionFit(String fit);

    void setImageVisibility(boolean visible);

    void setText(String name, String text);

    void setTextVisibility(boolean visible);

    void setAudio(Uri audio, String name, Map<String, ?> extras);

    void startAudio();

    void stopAudio();

    void pauseAudio();

    void seekAudio(int seekTo);

    void setVideo(String name, Uri video);

    void setVideoVisibility(boolean visible);

    void startVideo();

    void stopVideo();

    void pauseVideo();

    void seekVideo(int seekTo);
}
