package com.android.mms.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.audio.player.XMAudioPlayer;
import com.miui.mmslite.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioItemAnimationTest {
    @Test
    public void playsAVoiceMessageDecodedFromAmr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File amr = new File(AudioHelper.getAudioDir(), "1.amr");
        try (InputStream in = getClass().getResourceAsStream("tone.amr")) {
            Files.copy(in, amr.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        View row = LayoutInflater.from(app).inflate(R.layout.bookmark_audio_item, null);
        ImageView playing = (ImageView) row.findViewById(R.id.playing_view);
        PlayingProgressView progress = (PlayingProgressView) row.findViewById(R.id.audio_progressView);
        AudioItemCache cache = new AudioItemCache();
        AudioItemAnimation animation = new AudioItemAnimation(playing,
                (TextView) row.findViewById(R.id.audio_text), progress, cache);
        cache.put(7, animation);
        animation.setHandler(new Handler(Looper.getMainLooper()));

        animation.play(7, amr.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, playing.getVisibility());
        // 50 frames of 160 samples, 2 bytes each.
        assertEquals(16000, new File(XMAudioPlayer.PCM_TEMP_PATH).length());
        int[] volumes = PcmHelper.getVolumes(XMAudioPlayer.PCM_TEMP_PATH, 10, 0, 40);
        assertTrue(volumes[5] > volumes[1] && volumes[5] > volumes[9]);

        for (int i = 0; i < 100 && playing.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
