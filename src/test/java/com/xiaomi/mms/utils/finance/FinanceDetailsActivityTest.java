package com.xiaomi.mms.utils.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.ui.ComposeMessageRouterActivity;
import com.android.mms.ui.SingleRecipientConversationActivity;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FinanceDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theFinanceThreadsCardOpensTheReportWhichSharesItsResult() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentValues sent = new ContentValues();
        sent.put("address", "13800000001");
        sent.put("type", 2);
        sent.put("date", System.currentTimeMillis() - 1000);
        sent.put("mx_status", 1);
        MmsSmsDatabaseHelper.getInstance(app).getWritableDatabase().insert("sms", null, sent);
        FinanceUtils.buildReport(app, 3);

        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        new FinanceHelper(tab).startBackgroundTask("MmsTabActivity");
        ComposeMessageRouterActivity router = Robolectric.buildActivity(ComposeMessageRouterActivity.class, next(tab))
                .setup().get();
        SingleRecipientConversationActivity thread = Robolectric.buildActivity(SingleRecipientConversationActivity.class,
                next(router)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) thread.findViewById(R.id.history);
        View card = list.getAdapter().getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) card.findViewById(R.id.income)).getText().toString()
                .startsWith(app.getString(R.string.month_income, 0.0)));

        card.performClick();
        FinanceDetailsActivity details = Robolectric.buildActivity(FinanceDetailsActivity.class, next(thread)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FinanceUtils.getTitle(app, details.financeData.reportDate, 65539),
                ((TextView) details.findViewById(R.id.month_view)).getText().toString());
        details.findViewById(R.id.weibo_share_textview).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(FinanceDetailsActivity.weiboShareComponent, share.getComponent());
        assertEquals(app.getString(R.string.share_mx_result, 0.1, 0), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
