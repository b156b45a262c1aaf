/*
 * Animates a voice-message item between its idle look (voice icon plus text) and its playing look
 * (progress view), and starts playback once the start sequence ends. play() fades the icon out
 * while sliding the text right; when the slide ends, the icon is hidden and the progress view
 * fades in, and the end of that fade calls AudioHelper.playAudio. showEndingAnimation() runs the
 * reverse: the progress view fades out, the views reset, then the text slides back while the icon
 * fades in. A static field holds the item whose start sequence is pending, so resetLastItem can
 * cancel it. setHandler must run before play, because it creates the sensor manager.
 */
package com.android.mms.audio;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;

public class AudioItemAnimation {
    private static final int START_INTERVAL = 400;
    private static final int STOP_INTERVAL = 400;

    /**
     * Set by play and cleared when the progress fade-in ends or by stopAnimation, so it names the
     * item that resetLastItem can still cancel.
     */
    static AudioItemAnimation sLastAnimation;
    private Handler mHandler;
    AudioSensorManager mSensorManager;

    ImageView mPlayingView;
    TextView mAudioTextView;
    PlayingProgressView mProgressView;

    Animation mStartProgressViewAnimation;
    Animation mStopPlayingViewAnimation;
    private Animation mStartTransAnimation;
    Animation mStopTransAnimation;
    private Animation mStartAlphaAnimation;
    private Animation mStopAlphaAnimation;

    AudioItemCache mAudioItemCache;

    /**
     * True from play until the start sequence finishes or is stopped; the start listeners check it
     * so that a stopped sequence neither swaps views nor starts playback.
     */
    boolean mIsShow;
    long mMsgId;
    String mPath;
    public static final float MAX_ALPHA = 1.0f;
    private static final int END_X;
    static {
        // For example, a progress width of 120 and an icon width of 40 give END_X = (120 - 40) / 2
        // = 40.
        Resources resources = MmsApp.getApplication().getResources();
        // Horizontal offset that centers the voice icon within the progress view
        END_X = (AudioItemController.AUDIO_PROGRESSVIEW_WIDTH
                - resources.getDrawable(R.drawable.chat_icon_voice).getIntrinsicWidth()) / 2;
    }

    public AudioItemAnimation(ImageView playingView, TextView audioTextView, PlayingProgressView progressView, AudioItemCache cache) {
        mPlayingView = playingView;
        mAudioTextView = audioTextView;
        mProgressView = progressView;
        mAudioItemCache = cache;

        // Every step takes half of its 400 ms interval: the slide and the icon fade run together
        // for 200 ms, then the progress fade-in takes another 200 ms, so playback starts about 400
        // ms after play.
        mStartTransAnimation = new TranslateAnimation(0, END_X, 0.0f, 0.0f);
        mStartTransAnimation.setDuration(START_INTERVAL / 2);
        mStartTransAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Skipped once mIsShow has been cleared, which leaves the views as stop or
                // resetViews set them.
                if (mIsShow) {
                    mPlayingView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.startAnimation(mStartProgressViewAnimation);
                }
            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        mStartAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mStartAlphaAnimation.setDuration(START_INTERVAL / 2);

        mStartProgressViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        mStartProgressViewAnimation.setDuration(START_INTERVAL / 2);
        mStartProgressViewAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (mIsShow) {
                    // Clearing the flag and the static reference before playing keeps a later
                    // stop(true) or resetLastItem from starting this audio a second time.
                    mIsShow = false;
                    sLastAnimation = null;
                    AudioHelper.playAudio(mMsgId, mPath, mSensorManager, mAudioItemCache);
                }
            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        mStopAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mStopAlphaAnimation.setDuration(STOP_INTERVAL / 2);
        mStopAlphaAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The views go back to icon-visible before the reverse slide and the icon fade-in,
                // which run together for 200 ms.
                resetViews();

                mAudioTextView.startAnimation(mStopTransAnimation);
                mPlayingView.startAnimation(mStopPlayingViewAnimation);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        mStopTransAnimation = new TranslateAnimation(END_X, 0.0f, 0.0f, 0.0f);
        mStopTransAnimation.setDuration(STOP_INTERVAL / 2);

        mStopPlayingViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        mStopPlayingViewAnimation.setDuration(STOP_INTERVAL / 2);
    }

    /**
     * The sensor manager built here is used by play, showEndingAnimation and resetLastItem, so
     * this call must come first.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
        mSensorManager = new AudioSensorManager(mHandler);
    }

    public void play(long msgId, String path) {
        mMsgId = msgId;
        mPath = path;
        mIsShow = true;
        sLastAnimation = this;
        mPlayingView.startAnimation(mStartAlphaAnimation);
        mAudioTextView.startAnimation(mStartTransAnimation);

        mSensorManager.startListeningMode();
    }

    private void setPlayingViews() {
        mProgressView.setVisibility(View.VISIBLE);
        mPlayingView.setVisibility(View.GONE);
    }

    final void resetViews() {
        mProgressView.setVisibility(View.GONE);
        mPlayingView.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is cleared before the animations are removed, so any start listener that still
     * fires ignores the cancelled sequence.
     */
    private void stopAnimation() {
        mIsShow = false;
        sLastAnimation = null;

        mProgressView.clearAnimation();
        mAudioTextView.clearAnimation();
        mPlayingView.clearAnimation();
    }

    public void stop(boolean hasChangeData) {
        // If the start sequence is still pending, playback begins at once instead of after the
        // fade-in; in every case the views end in the idle state without animating.
        if (hasChangeData && mIsShow) {
            AudioHelper.playAudio(mMsgId, mPath, mSensorManager, mAudioItemCache);
        }
        stopAnimation();
        resetViews();
    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * Forcing the playing views first makes the fade-out start from the progress view, even when
     * the start sequence was cut off partway.
     */
    public void showEndingAnimation() {
        stopAnimation();
        setPlayingViews();
        mSensorManager.endListeningMode();
        mProgressView.startAnimation(mStopAlphaAnimation);
    }

    /**
     * With hasChangeData, the pending item snaps to idle through stop(false), which never plays;
     * otherwise it animates back to idle.
     */
    public static void resetLastItem(boolean hasChangeData) {
        if (sLastAnimation != null) {
            sLastAnimation.mSensorManager.endListeningMode();
            if (hasChangeData) {
                sLastAnimation.stop(false);
            } else {
                sLastAnimation.showEndingAnimation();
            }
        }
    }
}
