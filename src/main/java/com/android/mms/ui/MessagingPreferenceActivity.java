package com.android.mms.ui;

/**
 * The settings screen under the name the main screen and the notifications open it by.
 */
public class MessagingPreferenceActivity extends MmsPreferenceActivity {
}
