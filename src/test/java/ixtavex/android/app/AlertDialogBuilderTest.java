package ixtavex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {
    @Test
    public void showsTitleMessageAndButtonsAndRunsTheClickedOnesListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Integer> clicks = new ArrayList<Integer>();
        AlertDialogBase dialog = new AlertDialogBuilder(activity).setTitle("Delete")
                .setMessage("Delete 2 messages?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();

        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Delete 2 messages?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(activity.getString(android.R.string.cancel),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anItemClickReportsItsPositionAndTheItemsStayReadable() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final CharSequence[] picked = new CharSequence[1];
        AlertDialogBase dialog = new AlertDialogBuilder(activity).setTitle("Number")
                .setItems(new CharSequence[] {"Call", "Send SMS"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        picked[0] = ((AlertDialogBase) d).getItems()[which];
                    }
                }).show();
        shadowOf(dialog.getListView()).populateItems();
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("Send SMS", picked[0]);
        assertFalse(dialog.isShowing());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.GONE);
    }
}
