package com.xiaomi.mms.privatemms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mms.ui.PrivateConversationListActivity;
import com.miui.mmslite.R;

import mifx.miui.lockpattern.ChooseLockSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmLockPatternTest {
    private static final int[] L = {0, 3, 6, 7};
    private static final int[] Z = {0, 1, 2, 4, 6};

    /** Draws the dots (row * 3 + column) on the activity's pattern view. */
    private static void draw(Activity activity, int[] dots) {
        View view = activity.findViewById(R.id.lockPattern);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void setsConfirmsAndUnlocksThePrivateMessagesPattern() {
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), MiuiChooseLockPattern.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrivateSmsLockFragment.class.getName());
        Activity chooser = Robolectric.buildActivity(MiuiChooseLockPattern.class, choose).setup().visible().get();
        draw(chooser, L);
        draw(chooser, L);
        assertTrue(chooser.isFinishing());
        assertTrue(new ChooseLockSettingsHelper(chooser, 1).isPasswordSet());

        Intent confirm = new Intent("android.app.action.CONFIRM_SMS_PASSWORD")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        confirm.setComponent(confirm.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity lock = Robolectric.buildActivity(ConfirmLockPattern.class, confirm).setup().visible().get();
        draw(lock, Z);
        assertEquals(lock.getString(R.string.lockpattern_need_to_unlock_wrong),
                ((TextView) lock.findViewById(R.id.headerText)).getText().toString());
        draw(lock, L);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // Five wrong patterns lock the screen out; the account's password then clears the pattern.
        Activity locked = Robolectric.buildActivity(ConfirmLockPattern.class, confirm).setup().visible().get();
        for (int i = 0; i < 5; i++) {
            draw(locked, Z);
        }
        assertFalse(locked.findViewById(R.id.lockPattern).isEnabled());
        AccountManager accounts = AccountManager.get(locked);
        shadowOf(accounts).addAuthenticator("com.xiaomi");
        accounts.addAccountExplicitly(new Account("user", "com.xiaomi"), "secret", null);
        locked.findViewById(R.id.forgetPattern).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = findEditText(dialog.getWindow().getDecorView());
        password.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(locked.getString(R.string.passwordIncorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(new ChooseLockSettingsHelper(locked, 1).isPasswordSet());
        password.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new ChooseLockSettingsHelper(locked, 1).isPasswordSet());
        assertTrue(locked.isFinishing());
        assertEquals(PrivateConversationListActivity.class.getName(),
                shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
    }
}
