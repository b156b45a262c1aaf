package mifx.miui.net;

import android.content.Context;
import android.os.Bundle;

/**
 * A MiCloud sync adapter whose whole sync is prepareSync(extras).
 */
public abstract class CloudSyncAdapter extends MiCloudSyncAdapterBase {

    public CloudSyncAdapter(Context context, boolean autoInitialize, String tokenType) {
        super(context, autoInitialize, tokenType);
    }

    @Override
    protected void onPerformMiCloudSync(Bundle extras) {
        prepareSync(extras);
    }

    public abstract void prepareSync(Bundle extras);
}
