package ixtavex.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypedValueFactoryTest {
    @Test
    public void aHorizontalProgressDialogShowsItsCountAndPercent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TypedValueFactory dialog = new TypedValueFactory(activity);
        dialog.setProgressStyle(TypedValueFactory.STYLE_HORIZONTAL);
        dialog.setTitle("Importing");
        dialog.setMax(4);
        dialog.show();
        dialog.setProgress(dialog.getProgress() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/4", ((TextView) dialog.findViewById(R.id.progress_number)).getText().toString());
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
    }
}
