/*
 * Renders voice-message bookmark rows: it adds the audio block to the shared name, date and SIM
 * views and shows the first attachment's play time in seconds.
 */
package com.android.mms.bookmark;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.audio.PlayingProgressView;
import com.miui.mmslite.R;

public class BookmarkAudioDrawer extends BookmarkDrawerBase {

    @Override
    protected void initViews() {
        super.initViews();
        // mBase is set only here, so the stub is inflated on this drawer's first show and its
        // child views stay stored on the row.
        if (mBase == null) {
            mViews.mAudioStub = (ViewStub) mViews.findViewById(R.id.audio_stub);
            mBase = mViews.mAudioStub.inflate();
            mViews.mPlayingView = (ImageView) mBase.findViewById(R.id.playing_view);
            mViews.mProgressView = (PlayingProgressView) mBase.findViewById(R.id.audio_progressView);
            mViews.mAudioTextView = (TextView) mBase.findViewById(R.id.audio_text);
        }

        mViews.mAudioStub.setVisibility(View.VISIBLE);
    }

    @Override
    protected void reset() {
        super.reset();
        // Hides the audio block when the row is rebound, so a row reused for another kind of
        // message does not keep showing it.
        mViews.mAudioStub.setVisibility(View.GONE);
    }

    @Override
    protected void showImpl() {
        super.showImpl();
        // Rounds the play time in milliseconds to the nearest second by adding 500 before dividing
        // by 1000; for example, 2499 gives 2 and 2500 gives 3. At least one attachment must exist.
        int playedSeconds = (((int) (mMessageItem.getMx2Attachments().get(0).playTime) + 500) / 1000);
        String timeText = String.format(mViews.getContext().getString(R.string.audio_playing_seconds), playedSeconds);
        mViews.mAudioTextView.setText(timeText);
    }

}
