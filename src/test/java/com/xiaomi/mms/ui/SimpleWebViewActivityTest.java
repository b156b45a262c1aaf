package com.xiaomi.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePageOfTheUrlExtraLoadsUnderItsTitleAndItsProgressEndsWithIt() {
        Intent intent = new Intent(app, SimpleWebViewActivity.class)
                .putExtra("title", "Help").putExtra("url", "http://www.example/help");
        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_content);
        assertEquals("Help", activity.getTitle().toString());
        assertEquals("http://www.example/help", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.example/help");
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
