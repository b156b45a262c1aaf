package mifx.miui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressBarTest {
    @Test
    public void aThemedBarFillsItsShareOfTheWidthInsideThePadding() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ProgressBar bar = new ProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressCustomDrawable, "@drawable/all_bottom_button_only_btn_pressed")
                .build(), android.R.attr.progressBarStyleHorizontal);
        bar.setPadding(0, 4, 0, 0);
        bar.setMax(100);
        bar.setProgress(10);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(14, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 14);
        Bitmap shown = Bitmap.createBitmap(200, 14, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shown));

        int fill = Color.rgb(0x9e, 0x9e, 0x9e);
        assertEquals(fill, shown.getPixel(10, 12));
        assertNotEquals(fill, shown.getPixel(22, 12));
        assertNotEquals(fill, shown.getPixel(10, 2));
    }
}
