package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Test
    public void cardCallsTextsCopiesAndForwards() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
                .putExtra(ContactActivity.EXTRA_CONTACT_MODE, ContactActivity.MODE_CONTACT_MSG)
                .putExtra(ContactActivity.EXTRA_CONTACT_NAME, "Ann")
                .putStringArrayListExtra(ContactActivity.EXTRA_CONTACT_NUMBERS,
                        new ArrayList<String>(Arrays.asList("10086", "13800138000")));
        ContactActivity card = Robolectric.buildActivity(ContactActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", ((TextView) card.findViewById(R.id.name)).getText().toString());
        ListView list = (ListView) card.findViewById(R.id.contact_list);
        assertEquals(2, list.getChildCount());

        ContactListItem row = (ContactListItem) list.getChildAt(1);
        row.findViewById(R.id.phone_view).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
        row.findViewById(R.id.msg_view).performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800138000", clipboard.getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A number that is no contact: the card offers to add it, and forwards it as a message.
        ContactActivity look = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)
                        .putExtra(ContactActivity.EXTRA_NUMBER, "10086")).setup().visible().get();
        look.findViewById(R.id.contact_more).performClick();
        look.mPopupWindow.getContentView().findViewById(R.id.forward_card_textview).performClick();
        Intent forward = shadowOf(look).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getStringExtra("sms_body").contains("10086"));
    }
}
