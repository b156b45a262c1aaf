package mifx.miui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenViewTest {
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSlowDragPastHalfwaySnapsToTheNextScreen() {
        ScreenView screens = new ScreenView(RuntimeEnvironment.getApplication());
        screens.addView(new FrameLayout(screens.getContext()));
        screens.addView(new FrameLayout(screens.getContext()));
        screens.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        screens.layout(0, 0, 400, 300);

        touch(screens, MotionEvent.ACTION_DOWN, 350);
        for (int x = 330; x >= 110; x -= 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(screens, MotionEvent.ACTION_MOVE, x);
        }
        assertEquals(ScreenView.TOUCH_STATE_SCROLLING, screens.getTouchState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(screens, MotionEvent.ACTION_UP, 110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screens.computeScroll();
        screens.computeScroll();

        assertEquals(ScreenView.TOUCH_STATE_REST, screens.getTouchState());
        assertEquals(1, screens.getCurrentScreen());
        assertEquals(400, screens.getScrollX());
    }
}
