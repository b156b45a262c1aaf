package mifx.media.sound;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.SparseArray;

import java.io.File;

/**
 * The app's default sounds by ringtone type bits (0x8 delivery report, 0x10 received message).
 */
public class SoundUriHelper {
    private static final SparseArray<Uri> sDefaults = new SparseArray<Uri>();

    public static synchronized void setDefaultSoundUri(Context context, int type, Uri uri) {
        sDefaults.put(type, uri);
    }

    public static synchronized Uri getDefaultSoundUri(Context context, int type) {
        return sDefaults.get(type);
    }

    /**
     * A default sound file that is missing falls back to the system's notification sound.
     */
    public static Uri resolveSoundUri(Uri uri, int type) {
        if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return uri;
    }
}
