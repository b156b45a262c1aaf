package mifx.miui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncStatePreferenceTest {
    @Test
    public void showsASpinnerWhileSyncingAndTheFailureOnlyWhenIdle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SyncStatePreference pref = new SyncStatePreference(activity);
        pref.setTitle("Messages");
        pref.setFailed(true);
        pref.setActive(true);
        View row = pref.getView(null, new FrameLayout(activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sync_active).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.sync_failed).getVisibility());

        pref.setActive(false);
        pref.setNoSim(true);
        row = pref.getView(row, new FrameLayout(activity));
        assertEquals(View.GONE, row.findViewById(R.id.sync_active).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sync_failed).getVisibility());
        assertEquals(activity.getString(R.string.no_sim),
                ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
    }
}
