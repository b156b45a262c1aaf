package com.android.mms.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;

import com.android.mms.MmsApp;

/**
 * While a voice message plays, the proximity sensor moves it to the earpiece when the phone is
 * held to the ear, and back to the speaker when it is taken away.
 */
public class AudioSensorManager implements SensorEventListener {
    private final Handler mHandler;
    private final SensorManager mSensorManager;
    private final Sensor mProximity;

    public AudioSensorManager(Handler handler) {
        mHandler = handler;
        mSensorManager = (SensorManager) MmsApp.getApplication().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void startListeningMode() {
        if (mProximity != null) {
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL, mHandler);
        }
    }

    public void endListeningMode() {
        mSensorManager.unregisterListener(this);
        AudioHelper.setStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean near = event.values[0] < mProximity.getMaximumRange();
        AudioHelper.setStreamType(near ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
