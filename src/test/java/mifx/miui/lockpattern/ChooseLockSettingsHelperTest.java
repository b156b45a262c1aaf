package mifx.miui.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockSettingsHelperTest {
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aPatternDrawnOnTheViewIsStoredAndOnlyThatPatternPasses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
        LockPatternView view = new LockPatternView(activity);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(pattern);
            }
        });
        view.layout(0, 0, 300, 300);
        // An L: down the left column, then along the bottom row.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 150);
        touch(view, MotionEvent.ACTION_MOVE, 50, 250);
        touch(view, MotionEvent.ACTION_MOVE, 150, 250);
        touch(view, MotionEvent.ACTION_UP, 150, 250);
        assertEquals(1, detected.size());
        List<LockPatternView.Cell> pattern = detected.get(0);
        assertEquals(4, pattern.size());
        assertEquals(LockPatternView.Cell.of(2, 1), pattern.get(3));

        LockPatternUtils utils = new ChooseLockSettingsHelper(activity, 1).getLockPatternUtils();
        utils.savePattern(pattern);
        assertTrue(utils.checkPattern(pattern));
        assertFalse(utils.checkPattern(LockPatternUtils.stringToPattern("\0\3\6")));
    }
}
