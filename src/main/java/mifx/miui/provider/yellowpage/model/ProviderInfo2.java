/*
 * Provider record of id, name, icon and badge bitmaps; DEFAULT_PROVIDER has id 0 and no bitmaps,
 * and only the name is exposed.
 */
package mifx.miui.provider.yellowpage.model;

import android.graphics.Bitmap;

public class ProviderInfo2 {
    private String mName;
    private int mId;
    public final static ProviderInfo2 DEFAULT_PROVIDER = new ProviderInfo2(0, "MIUI", null, null);
    private Bitmap mIcon;
    private Bitmap badge;
    public ProviderInfo2(int id, String name, Bitmap icon, Bitmap badge) {
        this.mId = id;
        this.mName = name;
        this.mIcon = icon;
        this.badge = badge;

    }

    public String getName() {
        return this.mName;
    }
}
