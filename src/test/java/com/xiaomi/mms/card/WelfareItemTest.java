package com.xiaomi.mms.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.miui.mmslite.R;
import com.xiaomi.mms.feature.welfare.WelfareWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelfareItemTest {
    @Test
    public void welfarePageOpensWithItsUrlAndTitle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WelfareItem.openWelfare(host, "http://welfare.example/gift?id=7");

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WelfareWebViewActivity.class.getName(), started.getComponent().getClassName());
        WelfareWebViewActivity page = Robolectric.buildActivity(WelfareWebViewActivity.class, started).setup().get();
        assertEquals(host.getString(R.string.welfare_title), page.getTitle().toString());
        WebView webView = (WebView) page.findViewById(R.id.web_content);
        assertEquals("http://welfare.example/gift?id=7", shadowOf(webView).getLastLoadedUrl());
    }
}
