/*
 * Shows one-time guide popups and records each as a true boolean under a caller-chosen key in the
 * MMS shared preferences, so it is not shown again. showGuide and its overloads fill in default
 * gravity, offsets and gradient, then call showGuideAt, which shows a NewGuidePopupWindow at the
 * anchor. showMiuiSettingGuide shows a full-window popup that closes and sets the
 * guide_miui_setting flag on a tap or after three seconds; a tap also opens the system messaging
 * settings. isGuideShown and markGuideShown read and write the same flags directly.
 */
package com.xiaomi.mms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import mifx.miui.widget.NewGuidePopupWindow;

public class GuidePopupHelper {

    public static void showGuide(Context context, View anchor, int resId, String guideKey) {
        // Top-left gravity is the default placement; zero offsets and a top-to-bottom gradient are
        // added by showGuideWithGravity.
        showGuideWithGravity(context, anchor, resId, Gravity.LEFT | Gravity.TOP, guideKey);
    }

    public static void showGuideWithGravity(Context context, View anchor, int resId, int gravity, String guideKey) {
        showGuideAt(context, anchor, resId, 0, 0, gravity, GradientDrawable.Orientation.TOP_BOTTOM, guideKey);
    }

    public static void showGuideWithOrientation(Context context, View anchor, int resId, int gravity, GradientDrawable.Orientation orientation, String guideKey) {
        showGuideAt(context, anchor, resId, 0, 0, gravity, orientation, guideKey);
    }

    public static void showGuideAt(Context context, View anchor, int resId,
                                   int x, int y, int gravity, GradientDrawable.Orientation backgroundOrientation,
                                   String guideKey) {

        SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(context);
        // A key never written reads as false, so each guide shows on its first call and is skipped
        // afterwards.
        boolean isGuideDisplayed = sp.getBoolean(guideKey, false);

        if (!isGuideDisplayed) {

            NewGuidePopupWindow window = new NewGuidePopupWindow(context, resId);
            window.setOutsideTouchable(true);
            window.enableOutSideWindowTouchDismiss(false);
            window.setBackgroundGradientOrientation(backgroundOrientation);
            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            window.show(anchor, x, y, gravity, true);

            // The flag is committed right after show(), so the guide counts as seen whether or not
            // the user interacts with it; commit() writes synchronously.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(guideKey, true);
            editor.commit();
        }
    }

    public static void showMiuiSettingGuide(final Context context, View anchor) {
        SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(context);
        boolean isGuideDisplayed = sp.getBoolean("guide_miui_setting", false);
        if (!isGuideDisplayed) {

            // Display the new guide view.
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.guide_miui_setting, null);
            // MATCH_PARENT in both directions makes the popup cover the whole window, placed at
            // the top-left corner below.
            final PopupWindow window = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
            final Drawable drawable = context.getResources().getDrawable(R.drawable.guide_miui_setting);
            window.setBackgroundDrawable(drawable);
            // A tap anywhere on the content closes the popup, records the flag and opens the
            // messaging settings.
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("guide_miui_setting", true);
                    editor.commit();

                    // Launch Settings
                    openMessagingSettings(context);
                }
            });
            // Closes after 3000 ms and records the flag even without a tap; if the user tapped
            // first, this still runs and writes the same true value again.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                    SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("guide_miui_setting", true);
                    editor.commit();

                }
            }, 3000);
            // Shown after the timer is posted, so the three seconds count from about when the
            // popup appears.
            window.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Shares the guide_miui_setting key with showMiuiSettingGuide, so settings open here only if
     * that popup never recorded its flag, and once this runs that popup is skipped.
     */
    static void openMessagingSettingsOnce(Context context) {
        if (!isGuideShown(context, "guide_miui_setting")) {
            // The flag is set before startActivity, so it stays set even if launching the settings
            // screen throws.
            markGuideShown(context, "guide_miui_setting");
            openMessagingSettings(context);
        }
    }

    private static void openMessagingSettings(Context context) {
        Intent intent = new Intent();
        // Names the component explicitly in the com.android.mms package; setPackage limits
        // resolution to that same package.
        intent.setClassName("com.android.mms", "com.android.mms.ui.MessagingPreferenceActivity");
        intent.setPackage("com.android.mms");
        context.startActivity(intent);
    }

    /**
     * Uses the same preferences as showGuideAt, so any key passed there can be checked here; a
     * missing key reads false.
     */
    public static boolean isGuideShown(Context context, String guideId) {
        SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(context);
        return pref.getBoolean(guideId, false);
    }

    /**
     * Writes true synchronously via commit(); after this, showGuideAt with the same key does
     * nothing.
     */
    public static void markGuideShown(Context context, String guideId) {
        SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(guideId, true);
        editor.commit();
    }

}
