package mifx.miui.provider.yellowpage;

import android.net.Uri;

public class YellowPageUris {
    /**
     * The cached hot modules (banners); a query also fetches them anew.
     */
    public static final Uri BANNER_URI = Uri.parse("content://com.miui.mmslite.yellowpage/banner");
}
