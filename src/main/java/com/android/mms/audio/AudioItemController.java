package com.android.mms.audio;

/**
 * Sizes of a voice message's row.
 */
public class AudioItemController {
    /** Width in pixels of the waveform that replaces the voice icon while a message plays. */
    public static final int AUDIO_PROGRESSVIEW_WIDTH = AudioHelper.convertdipTopx(160);
}
