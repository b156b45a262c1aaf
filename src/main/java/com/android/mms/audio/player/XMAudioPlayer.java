/*
 * Plays a raw 16-bit mono PCM cache file at 8000 Hz on its own thread through a streaming
 * AudioTrack, and reports each state change and progress step to the one observer given to the
 * constructor as numeric status codes. run() drives play(), which builds the track, reads the file
 * chunk by chunk, writes each chunk and then sleeps for about as long as that chunk plays. Other
 * threads steer playback with setPaused/resumePlay, seekTo, stopPlay and setStreamType. These only
 * set fields that the loop checks once per chunk. mPlayLock guards the pause and stop flags and
 * the waiting, and mAudioTrackerLock guards every use of the track.
 */
package com.android.mms.audio.player;

import app.util.DeviceQuirks;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.audio.AudioHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * XMAudioPlayer, play and pause the cached pcm file
 */
public class XMAudioPlayer extends Thread {
    /**
     * Playback always reads this fixed file; the encoded path passed to the constructor is only
     * compared in isPlaying.
     */
    public static final String PCM_TEMP_PATH = AudioHelper.getAudioDir() + "/cache.pcm";
    private static final String TAG = XMAudioPlayer.class.getSimpleName();

    public static final String PREF_KEY_PLAY_MODE = "play_mode";

    private boolean mStopPlay = false;
    private boolean mPausePlay = false;

    /**
     * Byte offset reached in the PCM file, updated after each written chunk and after a seek.
     */
    private long mReadCount = 0;

    private final String mEncodedPath;
    private Context mContext;

    private AudioTrack mAudioTrack;
    private int mFrameSize;
    private int mSampleRate;
    private int mStreamType;

    private Object mPlayLock = new Object();
    private Object mAudioTrackerLock = new Object();

    private PlayerObservable mObservable;
    /**
     * Set by seekTo and consumed by the play loop before its next write, which also resets both
     * fields.
     */
    private boolean mHasPendingSeekProgress = false;
    private int mSeekProgress = 0;
    public XMAudioPlayer(Context context, String encodedPath, MediaPlayerObserver playerObserver, int streamType) {
        this(context, encodedPath , playerObserver ,streamType ,true);
    }

    public XMAudioPlayer(Context context, String encodedPath,  MediaPlayerObserver playerObserver, int streamType, boolean isSpeaker) {
        mEncodedPath = encodedPath;

        mObservable = new PlayerObservable();
        mObservable.addObserver(playerObserver);

        mContext = context;
        mStreamType = streamType;
    }

    @Override
    public void run() {
        sendPlayStatusMessage(1);
        play();
        // Observers are dropped once play() returns, so nothing is reported after the thread
        // finishes.
        mObservable.deleteObservers();
    }

    /**
     * Wakes the player thread if it is waiting in the pause branch of play(); it is the only
     * thread that waits on mPlayLock.
     */
    public void resumePlay() {
        synchronized (mPlayLock) {
            mPausePlay = false;
            mPlayLock.notify();
        }
    }

    /**
     * Bytes in 20 ms of 16-bit mono audio: at 8000 Hz, 8000 * 16 / 8 / 50 = 320 bytes.
     */
    public static int getFrameSize(int sampleRate) {
        return sampleRate * 16 / 8 / 50;
    }

    /**
     * Release audio track resource
     */
    @SuppressWarnings("deprecation")
    public void releaseAudioTrack() {
        synchronized (mAudioTrackerLock) {
            if (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
            }

            // On the device flagged by DeviceQuirks, the audio mode is also put back to normal
            // whenever the track is released.
            if (DeviceQuirks.isLenovoA860e()){
                final AudioManager audioManager = (AudioManager)MmsApp.getApplication().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    private void play() {
        long tick = System.currentTimeMillis();
        sendPlayStatusMessage(5);
        final int sampleRate = 8000;
        final int frameSize = getFrameSize(sampleRate);
        init(sampleRate, frameSize, mStreamType);

        // A track that failed to initialize is reported with status 0 and released before any file
        // is opened.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            sendPlayStatusMessage(0);
            releaseAudioTrack();
            return;
        }
        Log.e(TAG, String.format("Decode performance: %d", System.currentTimeMillis() - tick));

        BufferedInputStream in = null;
        try {
            sendPlayStatusMessage(2);
            startAudioTrack();

            File audioFileRef = new File(PCM_TEMP_PATH);
            // Here the duration is the file length in bytes, not a time; progress reports compare
            // it with bytes read.
            int duration = (int) audioFileRef.length();

            // We only need to call changeStreamType(), if this has
            // changed during playback.
            in = new BufferedInputStream(new FileInputStream(audioFileRef));
            // Four frames per chunk: 4 * 320 = 1280 bytes, or 80 ms of audio.
            final byte[] buffer = new byte[frameSize * 4];
            mReadCount = 0;

            int lastStreamType = mStreamType;
            int readCount = 0;
            while (!isStopped()) {
                int readBytes = 0;
                readBytes = in.read(buffer);
                if (readBytes < 0) {
                    break;
                }

                //check the pause state every time
                if (isPaused()) {
                    synchronized (mPlayLock) {
                        // The flag is checked again under the lock, so a resume that lands after
                        // the first check does not leave the thread waiting forever. wait()
                        // releases the lock, and either resumePlay or stopPlay wakes it.
                        if (isPaused()) {
                            mAudioTrack.pause();
                            sendPlayStatusMessage(6);
                            mPlayLock.wait();
                        }
                    }
                    // After waking, a stop ends the loop. Otherwise the track restarts and the
                    // chunk read before the pause is still written.
                    if (!isStopped()) {
                        mAudioTrack.play();
                        sendPlayStatusMessage(7);
                    } else {
                        break;
                    }
                }


                // Do pending seek position.
                if (mHasPendingSeekProgress) {
                    // For example, a 10000-byte file at 33% gives 3300. The skip below rounds this
                    // down to whole frames (3200 bytes), and readCount takes the unrounded 3300.
                    final long seekPosition = audioFileRef.length() * mSeekProgress / 100L;
                    in.close();
                    in = new BufferedInputStream(new FileInputStream(audioFileRef));
                    in.skip(seekPosition / frameSize * frameSize);
                    mHasPendingSeekProgress = false;
                    mSeekProgress = 0;
                    readCount = (int) seekPosition;
                    mReadCount = readCount;
                    // flush drops audio still queued from the old position, and continue discards
                    // the chunk already read.
                    mAudioTrack.flush();
                    continue;
                }

                // Change current stream type.
                if (mStreamType != lastStreamType) {
                    // The track is rebuilt for the new stream type before the chunk is written.
                    changeStreamType();
                    lastStreamType = mStreamType;
                }

                long startTime = System.currentTimeMillis();
                // AudioTrack.write returns a negative error code on failure, which ends playback
                // with status 0.
                if (writeAudioData(buffer, 0, readBytes) < 0) {
                    sendPlayStatusMessage(0);
                    break;
                }

                long playTime = System.currentTimeMillis() - startTime;
                // The pause equals the chunk's play time minus the time spent writing: 1280 bytes
                // / 16000 bytes per second = 80 ms. It is cut by 5 ms so the track's buffer stays
                // fed, and it is skipped when 5 ms or less remain.
                long sleepTime = 1000 * readBytes / (sampleRate * 2) - playTime;
                if (sleepTime > 5) {
                    try {
                        Thread.sleep(sleepTime - 5);
                    } catch (InterruptedException e) {
                    }
                }
                readCount += readBytes;
                mReadCount = readCount;
                // Progress is not reported when a seek arrived during this chunk, since the next
                // pass resets the position.
                if (!mHasPendingSeekProgress) {
                    sendPlayStatusMessage(4, duration, readCount);
                }
            }
            // Reached on end of file or a stop request. Queued data is flushed and the track
            // stopped before status 3 is sent.
            flushAudioTrack();
            stopAudioTrack();
            sendPlayStatusMessage(3);
            setStopped();
        } catch (Exception e) {
            // Any exception, such as an I/O error or an interrupt during wait, is reported as
            // status 0. The finally block then closes the stream and releases the track.
            sendPlayStatusMessage(0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            //freed audio track
            releaseAudioTrack();
        }
    }

    /**
     * audio track start
     */
    private void startAudioTrack() {
        synchronized (mAudioTrackerLock) {
            mAudioTrack.play();
        }
    }

    public boolean isPaused() {
        return mPausePlay;
    }

    /**
     * Values outside 0 to 100 are ignored. A valid value takes effect when the loop next checks,
     * after its next read.
     */
    public void seekTo(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }
        synchronized (mPlayLock) {
            mHasPendingSeekProgress = true;
            mSeekProgress = progress;
        }
    }

    /**
     * Only sets the flag; the track itself pauses when the loop next checks.
     */
    public void setPaused() {
        synchronized (mPlayLock) {
            mPausePlay = true;
        }
    }

    /**
     * Audio track flush
     */
    private void flushAudioTrack() {
        synchronized (mAudioTrackerLock) {
            mAudioTrack.flush();
        }
    }

    /**
     * Audio track stop
     */
    private void stopAudioTrack() {
        synchronized (mAudioTrackerLock) {
            mAudioTrack.stop();
        }
    }

    private int writeAudioData(byte[] buffer, int start, int bytes) {
        synchronized (mAudioTrackerLock) {
            return mAudioTrack.write(buffer, start, bytes);
        }
    }

    /**
     * The buffer is at least four frames (1280 bytes) and never smaller than the platform minimum.
     * The track then gets twice that size.
     */
    private void init(int sampleRate, int frameSize, int streamType) {
        synchronized (mAudioTrackerLock) {
            mSampleRate = sampleRate;
            mFrameSize = frameSize;

            final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            final int encodingBitrate = AudioFormat.ENCODING_PCM_16BIT;

            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    channelConfig, encodingBitrate);
            if (minBufferSize < frameSize * 4) {
                minBufferSize = frameSize * 4;
            }

            mStreamType = streamType;
            mAudioTrack = new AudioTrack(mStreamType, sampleRate, channelConfig,
                    encodingBitrate, minBufferSize * 2, AudioTrack.MODE_STREAM);
        }
    }

    /**
     * Unlike setStopped, this also wakes a paused loop, so it can see the flag and exit.
     */
    public void stopPlay() {
        synchronized (mPlayLock) {
            mStopPlay = true;
            mPlayLock.notify();
        }
    }

    public void setStopped() {
        synchronized (mPlayLock) {
            mStopPlay = true;
        }
    }

    public boolean isStopped() {
        synchronized (mPlayLock) {
            return mStopPlay;
        }
    }

    /**
     * True only while the thread is running and the path matches; TextUtils.equals also treats two
     * nulls as equal.
     */
    public boolean isPlaying(String encodedPath) {
        return isAlive() && TextUtils.equals(encodedPath, mEncodedPath);
    }

    private void sendPlayStatusMessage(int status) {
        mObservable.notifyObservers(new PlayerStatus(status));
    }

    private void sendPlayStatusMessage(int status, int duration, int playedLength) {
        mObservable.notifyObservers(new PlayerStatus(status, duration, playedLength));
    }

    /**
     * Read by the play loop, which rebuilds the track before writing its next chunk.
     */
    public void setStreamType(int newStreamType) {
        mStreamType = newStreamType;
    }

    /**
     * Releases the old track and builds a new one with the same rate and frame size. If the new
     * one fails to initialize, the stop flag is set so the loop ends at its next check.
     */
    private void changeStreamType() {
        synchronized (mAudioTrackerLock) {
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            init(mSampleRate, mFrameSize, mStreamType);
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.play();
            } else {
                stopPlay();
            }
        }
    }
}
