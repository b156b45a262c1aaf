/*
 * Quiet-period time editor: a TimePicker is added under the settings page hosted by this activity.
 * The picker edits either the start or the end time, both held as minutes since midnight. Each
 * change is pushed to the fragment's display. Leaving by back or by the handled menu item saves
 * both times to settings and then applies them.
 */
package com.miui.antispam.firewall;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.miui.mmslite.R;
import mifx.miui.provider.MmsLiteSettings;

public class AutoTimeSettings extends FragmentHostActivity implements TimePicker.OnTimeChangedListener {
    /**
     * Minutes since midnight; set through setEndTime or by the picker while pickerTarget is 1.
     */
    int endTime;
    private SmsSettingsPage mFragment;
    private TimePicker mTimePicker;
    /**
     * 0 routes picker changes to startTime and 1 to endTime; any other value makes onTimeChanged
     * ignore changes.
     */
    private int pickerTarget;
    /**
     * Minutes since midnight; set through setStartTime or by the picker while pickerTarget is 0.
     */
    int startTime;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout frame = (LinearLayout) findViewById(R.id.base_main_layout);
        this.mTimePicker = new TimePicker(this);
        this.mTimePicker.setPadding(0, 20, 0, 0);
        this.mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        this.mTimePicker.setOnTimeChangedListener(this);
        frame.addView(this.mTimePicker);
    }

    protected Fragment createFragment() {
        // Kept in a field so onTimeChanged can push new start and end values into the page.
        this.mFragment = new SmsSettingsPage(this);
        return this.mFragment;
    }

    final void setStartTime(int time) {
        this.startTime = time;
    }

    final void setEndTime(int time) {
        this.endTime = time;
    }

    /**
     * The second parameter holds total minutes despite its name, for example 450 gives hour 7 and
     * minute 30. The target is stored first, so a change callback raised by the setters updates
     * the new target.
     */
    final void setPickerTime(int userIntendedTime, int minute) {
        this.pickerTarget = userIntendedTime;
        this.mTimePicker.setCurrentHour(Integer.valueOf(minute / 60));
        this.mTimePicker.setCurrentMinute(Integer.valueOf(minute % 60));
    }

    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // For example 22:15 becomes 22*60+15 = 1335.
        int currentTime = (hourOfDay * 60) + minute;
        if (this.pickerTarget == 0) {
            this.startTime = currentTime;
            this.mFragment.updateStartTime(this.startTime);
        } else if (this.pickerTarget == 1) {
            this.endTime = currentTime;
            this.mFragment.updateEndTime(this.endTime);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // This one item id saves and closes, the same as back; every other item goes to the
        // superclass.
        if (item.getItemId() == 16908332) {
            saveAutoTime();
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onBackPressed() {
        saveAutoTime();
        finish();
    }

    private void saveAutoTime() {
        // Both values are written before applyAutoTime runs, so it sees the new start and end
        // together.
        MmsLiteSettings.setQuietStartTime(this, this.startTime);
        MmsLiteSettings.setQuietEndTime(this, this.endTime);
        MessageTextUtils.applyAutoTime(this);
    }
}
