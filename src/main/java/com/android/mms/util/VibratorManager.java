package com.android.mms.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * Vibrates for new and failed messages, unless the phone is silent.
 */
public class VibratorManager {
    public static final long[] DEFAULT_VIBRATE_PATTERN = {0, 250, 250, 250};
    private static Vibrator sVibrator;

    public static boolean isVibrateEnabled(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    public static synchronized void vibrate(Context context) {
        if (isVibrateEnabled(context)) {
            sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            sVibrator.vibrate(DEFAULT_VIBRATE_PATTERN, -1);
        }
    }

    /** Stops the vibration that vibrate started, if any. */
    public static synchronized void cancel() {
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }
}
