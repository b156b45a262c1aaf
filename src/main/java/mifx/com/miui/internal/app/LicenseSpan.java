package mifx.com.miui.internal.app;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text that opens the license page at its address.
 */
public class LicenseSpan extends ClickableSpan {
    private final String mUrl;

    public LicenseSpan(String url) {
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent("android.intent.action.MIUI_LICENSE");
        intent.putExtra(MiuiLicenseActivity.aix, mUrl);
        widget.getContext().startActivity(intent);
    }
}
