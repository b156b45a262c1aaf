package mifx.com.miui.internal.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseSpanTest {
    @Test
    public void aClickedLicenseLinkOpensTheLicenseScreenOnItsPage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new LicenseSpan(MiuiLicenseActivity.LICENSE_USER_AGREEMENT_2).onClick(new TextView(activity));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiuiLicenseActivity.class.getName(),
                activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        MiuiLicenseActivity license = Robolectric.buildActivity(MiuiLicenseActivity.class, opened).setup().get();
        WebView page = (WebView) ((ViewGroup) license.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MiuiLicenseActivity.LICENSE_USER_AGREEMENT_2, shadowOf(page).getLastLoadedUrl());
    }
}
