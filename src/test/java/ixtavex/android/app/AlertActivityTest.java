package ixtavex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Test
    public void showsTheAlertItsExtrasConfigureAndItsButtonCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
                .putExtra("extra_set_title_string", "Account removed")
                .putExtra("extra_set_message_string", "Your data stays on the phone.")
                .putExtra("extra_set_positive_button_string", "OK");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();

        assertEquals("Account removed", ((TextView) activity.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Your data stays on the phone.",
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button2).getVisibility());
        View ok = activity.findViewById(R.id.button1);
        assertEquals("OK", ((TextView) ok).getText().toString());
        ok.performClick();
        assertTrue(activity.isFinishing());
    }
}
