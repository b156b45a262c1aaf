package mifx.com.miui.internal.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a license page, whose address comes in the extra aix, for the MIUI_LICENSE action.
 */
public class MiuiLicenseActivity extends Activity {
    /** The extra holding the address of the page to show. */
    public static final String aix = "android.miui.extra.LICENSE_URL";
    /** The user agreement. */
    public static final String aio = "http://www.service.example/license/user_agreement.html";
    /** The privacy policy. */
    public static final String ain = "http://www.service.example/license/privacy_policy.html";
    /** The user agreement of the free message service. */
    public static final String LICENSE_USER_AGREEMENT_2 = "http://www.service.example/license/message_agreement.html";
    /** The privacy policy of the free message service. */
    public static final String LICENSE_USER_AGREEMENT_4 = "http://www.service.example/license/message_privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra(aix));
    }
}
