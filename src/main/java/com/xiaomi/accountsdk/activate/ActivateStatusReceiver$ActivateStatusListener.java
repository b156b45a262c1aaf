package com.xiaomi.accountsdk.activate;

import android.os.Bundle;

/**
 * Told about every SIM after ActivateStatusReceiver refreshes its activation info.
 */
public interface ActivateStatusReceiver$ActivateStatusListener {
    void onActivateStatusChanged(int simIndex, ActivateStatusReceiver$Event event, Bundle activateInfo);
}
