package com.android.mms.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.audio.player.MediaPlayerObserver;
import com.android.mms.audio.player.PlayerStatus;
import com.android.mms.audio.player.XMAudioPlayer;
import com.android.mms.ui.MessageItem;

import java.io.FileNotFoundException;
import java.util.Observable;

/**
 * Voice messages: an Mi-talk message of kind 3 whose AMR file is turned into PCM and played by
 * one XMAudioPlayer at a time, its progress drawn by the row's play animation.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private static final int MX2_TYPE_AUDIO = 3;

    private static XMAudioPlayer sPlayer;

    public static boolean isAudioItem(MessageItem item) {
        return item.isMms() && item.getMx2Type() == MX2_TYPE_AUDIO;
    }

    public static int convertdipTopx(int dip) {
        float density = MmsApp.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /** Where voice files and the PCM being played are kept. */
    public static String getAudioDir() {
        return MmsApp.getApplication().getDir("audio", Context.MODE_PRIVATE).getAbsolutePath();
    }

    static void setStreamType(int streamType) {
        if (sPlayer != null) {
            sPlayer.setStreamType(streamType);
        }
    }

    /**
     * Stops what plays, decodes the AMR file at path and plays it; the row of msgId in cache
     * shows its waveform and progress, and its ending animation once the play is over.
     */
    public static void playAudio(long msgId, String path, AudioSensorManager sensorManager, AudioItemCache cache) {
        if (sPlayer != null) {
            sPlayer.stopPlay();
        }
        Context context = MmsApp.getApplication();
        final AudioItemAnimation item = cache.get(msgId);
        try {
            AmrExtractor.initAudioLib(context);
            AmrExtractor.transToPcm(path, XMAudioPlayer.PCM_TEMP_PATH);
        } catch (FileNotFoundException | UnsatisfiedLinkError e) {
            Log.e(TAG, "cannot decode " + path, e);
            if (item != null) {
                item.showEndingAnimation();
            }
            return;
        }
        if (item != null) {
            item.mProgressView.setTotalWidth(AudioItemController.AUDIO_PROGRESSVIEW_WIDTH);
            item.mProgressView.loadPCMData(XMAudioPlayer.PCM_TEMP_PATH);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        sPlayer = new XMAudioPlayer(context, path, new MediaPlayerObserver() {
            @Override
            public void update(Observable observable, Object data) {
                final PlayerStatus status = (PlayerStatus) data;
                if (item == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status.status == 4) {
                            item.mProgressView.setProgress((double) status.playedLength / status.duration);
                        } else if (status.status == 3 || status.status == 0) {
                            item.showEndingAnimation();
                        }
                    }
                });
            }
        }, AudioManager.STREAM_MUSIC);
        sPlayer.start();
    }
}
