package mifx.miui.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslatorFactoryTest {
    @Test
    public void rowsLowerDownMoveFartherAndResetPutsThemBack() {
        LinearLayout page = new LinearLayout(RuntimeEnvironment.getApplication());
        page.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            page.addView(new FrameLayout(page.getContext()), new LinearLayout.LayoutParams(400, 100));
        }
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 300);

        Translator translator = TranslatorFactory.createTranslator(page);
        translator.updateProgress(0f, false);
        float top = page.getChildAt(0).getTranslationX();
        float middle = page.getChildAt(1).getTranslationX();
        float bottom = page.getChildAt(2).getTranslationX();
        assertTrue(top < 0);
        assertTrue(middle < top);
        assertTrue(bottom < middle);

        translator.reset();
        assertEquals(0f, page.getChildAt(2).getTranslationX(), 0f);
    }
}
