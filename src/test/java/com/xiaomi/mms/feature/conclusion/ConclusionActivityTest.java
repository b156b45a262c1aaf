package com.xiaomi.mms.feature.conclusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.mms.ui.ComposeMessageRouterActivity;
import com.android.mms.ui.SingleRecipientConversationActivity;
import com.miui.mmslite.R;
import com.xiaomi.mms.feature.welfare.WelfareWebViewActivity;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.finance.FinanceHelper;

import ixtavex.android.app.AlertDialogBase;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.ConclusionServer;

@RunWith(RobolectricTestRunner.class)
public class ConclusionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public ConclusionServer server = new ConclusionServer();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void sms(int type, String body, int year, int month, int day, int hour) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day, hour, 0);
        ContentValues values = new ContentValues();
        values.put("address", "13800000001");
        values.put("body", body);
        values.put("type", type);
        values.put("date", date.getTimeInMillis());
        MmsSmsDatabaseHelper.getInstance(app).getWritableDatabase().insert("sms", null, values);
    }

    private int messages(int mxType) {
        Cursor cursor = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"_id"},
                "mx_type = " + mxType, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void theYearsSummaryIsComputedShownAndShared() throws Exception {
        sms(1, "Your parcel 快递 is at the door", 2014, Calendar.MARCH, 3, 12);
        sms(2, "Thanks, see you", 2014, Calendar.MARCH, 3, 13);
        sms(1, "Still awake?", 2014, Calendar.JUNE, 9, 2);
        sms(1, "Happy new year", 2015, Calendar.JANUARY, 2, 12);

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 10351;
        shadowOf(app.getPackageManager()).installPackage(weibo);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConclusionUtils.showPermissionDialog(host);
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        ConclusionActivity activity = Robolectric.buildActivity(ConclusionActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = (WebView) activity.findViewById(R.id.web_content);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(app.getString(R.string.year_conclusion_url), url.buildUpon().clearQuery().toString());
        JSONObject data = new JSONObject(new String(Base64.decode(url.getQueryParameter("param"), Base64.URL_SAFE)))
                .getJSONObject("data");
        assertEquals(3, data.getJSONObject("count").getInt("total"));
        assertEquals(1, data.getInt("delivery"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "mixin://share?target=weixin");
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        // The Weibo post carries the short link the link server made for the shared page.
        client.shouldOverrideUrlLoading(page, "mixin://share?target=weibo");
        String post = shadowOf(activity).getNextStartedActivity().getStringExtra("_weibo_message_text");
        assertEquals(1, server.longUrls.size());
        assertTrue(post, post.contains(" http://shortlink.example/s/0 "));

        // Once shared, the welfare link opens its page, and its message arrives once, 5 s later.
        client.shouldOverrideUrlLoading(page, "mixin://welfare?target=http://welfare.example/gift");
        assertEquals(WelfareWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(page, "mixin://welfare?target=http://welfare.example/gift");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, messages(13));
    }

    @Test
    public void theReminderIsInsertedOnceAndItsCardInTheFinanceThreadOpensTheSummary() {
        ConclusionUtils.remindIfNeeded(app, true);
        ConclusionUtils.remindIfNeeded(app, true);
        assertEquals(1, messages(12));

        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        new FinanceHelper(tab).startBackgroundTask("MmsTabActivity");
        shadowOf(Looper.getMainLooper()).idle();
        ComposeMessageRouterActivity router = Robolectric.buildActivity(ComposeMessageRouterActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        SingleRecipientConversationActivity thread = Robolectric.buildActivity(SingleRecipientConversationActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) thread.findViewById(R.id.history);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(ConclusionActivity.class.getName(),
                shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
    }
}
