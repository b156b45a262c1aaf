package com.miui.antispam.firewall;

import android.content.Intent;
import android.view.View;

/**
 * Opens the anti-spam settings from the blocked-message log.
 */
class SettingsButtonListener implements View.OnClickListener {
    final AntiSpamTab activity;

    SettingsButtonListener(AntiSpamTab activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AntiSpamSettings.class));
    }
}
