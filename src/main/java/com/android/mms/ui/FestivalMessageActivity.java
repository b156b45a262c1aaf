/*
 * Shows a full-screen festival start screen with two exits: one opens the festival message type
 * picker and the other opens the normal messaging screen, and each finishes this screen. During
 * creation it styles the buttons and background from the highlighted festival and the default
 * style, starts a background decode of the festival's local image to replace that background, and
 * stores the launch time in the shared preferences.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mms.utils.festival.FestivalStyle;
import com.xiaomi.mms.utils.log.LogHelper;

public class FestivalMessageActivity extends Activity {

    View mRootView = null;
    private Button mStartButton = null;
    private Button mEnterButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.festival_message_activity);
        mRootView = findViewById(R.id.festival_start_content);


        mStartButton = (Button) findViewById(R.id.start_btn);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FestivalMessageActivity.this, FestivalMessageSelectTypeActivity.class);
                startActivity(intent);
                // Finishing keeps this screen off the back stack, so Back from the picker does not
                // return here.
                finish();
            }
        });

        mEnterButton = (Button) findViewById(R.id.enter_btn);
        mEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MxLauncherActivity.startMmsActivity(FestivalMessageActivity.this);
            }
        });

        // Must run after the buttons and root view are looked up, since it writes to all three.
        setViewResources();
        SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Saved under a fixed key as epoch milliseconds; commit writes synchronously before
        // onCreate returns.
        editor.putLong("festival_last_start_activity_time", System.currentTimeMillis());
        editor.commit();
    }


    /**
     * With no highlighted festival, the start button keeps its layout text and the root background
     * is untouched, but the button backgrounds still come from the default style if one exists.
     */
    private void setViewResources() {
        FestivalStartInfo info = FestivalStartUtils.getHighlightFestival();
        FestivalStyle festivalStyle = FestivalStartUtils.getDefaultStyle();
        if (info != null) {
            if (!TextUtils.isEmpty(info.getName())) {
                mStartButton.setText(getString(R.string.festival_send_message_format, info.getName()));
            }
            // The style background set just below shows first; the decoded image replaces it only
            // later, on the main thread.
            loadBackGroundFromLocalPathAsync(info.getLocalPath());
            if (festivalStyle != null) {
                mRootView.setBackgroundResource(festivalStyle.backgroundRes);
            }
        }

        if (festivalStyle != null) {
            mStartButton.setBackgroundResource(festivalStyle.sendButtonRes);
            mEnterButton.setBackgroundResource(festivalStyle.enterButtonRes);
        }
    }

    private void loadBackGroundFromLocalPathAsync(final String path) {
        // A null or empty path skips loading, so the style background stays.
        if (!TextUtils.isEmpty(path)) {
            AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        // Returns null for an unreadable or undecodable file, and an out-of-memory
                        // failure is logged and also yields null.
                        bitmap = BitmapFactory.decodeFile(path);
                    } catch (OutOfMemoryError e) {
                        LogHelper.error(e);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Skips the update once the activity is finishing or when decoding failed,
                    // leaving the earlier background in place.
                    if (!isFinishing() && bitmap != null) {
                        mRootView.setBackgroundDrawable(new BitmapDrawable(MmsApp.getApplication().getResources(), bitmap));
                    }
                    super.onPostExecute(bitmap);
                }
            }, new Void[0]);
        }
    }
}
