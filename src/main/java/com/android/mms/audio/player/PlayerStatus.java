package com.android.mms.audio.player;

/**
 * One report of XMAudioPlayer: 0 error, 1 start, 2 play, 3 done, 4 progress, 5 init, 6 pause,
 * 7 resume. A progress report also carries the byte length of the PCM and the bytes played.
 */
public class PlayerStatus {
    public final int status;
    public final int duration;
    public final int playedLength;

    public PlayerStatus(int status) {
        this(status, 0, 0);
    }

    public PlayerStatus(int status, int duration, int playedLength) {
        this.status = status;
        this.duration = duration;
        this.playedLength = playedLength;
    }
}
