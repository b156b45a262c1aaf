package mifx.miui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {
    @Test
    public void anAlertFragmentShowsItsTextAndItsButtonRunsThenDismisses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final boolean[] activated = new boolean[1];
        final boolean[] dismissed = new boolean[1];
        SimpleDialogFragment fragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(
                SimpleDialogFragment.TYPE_ALERT).setTitle("SIM changed").setMessage("Activate the new SIM?").create();
        fragment.setNegativeButton(android.R.string.cancel, null);
        fragment.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activated[0] = true;
            }
        });
        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dismissed[0] = true;
            }
        });
        fragment.show(activity.getFragmentManager(), "Reactivate");
        activity.getFragmentManager().executePendingTransactions();

        AlertDialogBase dialog = (AlertDialogBase) fragment.getDialog();
        assertEquals("SIM changed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Activate the new SIM?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activated[0]);
        assertTrue(dismissed[0]);
    }
}
