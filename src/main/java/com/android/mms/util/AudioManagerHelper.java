package com.android.mms.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Plays the app's tones on the notification stream, unless the phone is silent.
 */
public class AudioManagerHelper {
    public static void playRingtone(Context context, Uri uri) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
            ringtone.play();
        }
    }
}
