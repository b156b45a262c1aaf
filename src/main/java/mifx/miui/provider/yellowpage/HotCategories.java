package mifx.miui.provider.yellowpage;

import android.net.Uri;

public interface HotCategories {
    /**
     * Content URI of the yellowpage provider's hot_categories path, the yellow_page rows read by hotCatId.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.mmslite.yellowpage/hot_categories");
}
