package com.android.mms.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

/**
 * Reads a new message aloud, its sender first, through the system's text-to-speech engine.
 */
public class VoiceReportUtils {
    public static void voiceReport(Context context, final String from, final String body, int slotId) {
        final TextToSpeech[] engine = new TextToSpeech[1];
        engine[0] = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    if (engine[0] != null) {
                        engine[0].shutdown();
                    }
                    return;
                }
                engine[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        engine[0].shutdown();
                    }

                    @Override
                    public void onError(String utteranceId) {
                        engine[0].shutdown();
                    }
                });
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "voice_report");
                engine[0].speak(from + ". " + body, TextToSpeech.QUEUE_ADD, params);
            }
        });
    }
}
