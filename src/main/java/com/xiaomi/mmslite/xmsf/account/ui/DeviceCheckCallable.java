/*
 * Runs on a worker thread and returns a Bundle whose "result" int gives the outcome. It first
 * checks the SIM state of slot zero. If that passes, it asks the cloud which phone is activated
 * for this device and SIM IDs. If a phone comes back, it checks whether that phone is available,
 * and marks the SIM in preferences when it is not.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

import java.io.IOException;
import java.util.concurrent.Callable;

import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.exception.InvalidResponseException;
import mifx.miui.telephony.TelephonyUtils;
import mifx.miui.telephony.exception.IllegalDeviceException;

/**
 * Checks the device off the UI thread. Result codes: -1 found nothing against it, 4 slot-zero
 * SIM is not ready, 2 IO error, 3 server error, 1 phone failed the availability check.
 */
class DeviceCheckCallable implements Callable<Bundle> {
    final RegisterSelectTypeFragment fragment;

    DeviceCheckCallable(final RegisterSelectTypeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public Bundle call() throws IllegalDeviceException {
        final Activity context = fragment.getActivity();

        // The default -1 is kept when no phone is returned, or when a phone is returned and passes
        // the check.
        int result = -1;
        if (TelephonyManagerFactory.getTelephonyManager(context).getSimState(
                MsimMiuiUtils.SLOT_ZERO) != 5) {
            result = 4;
        } else {
            final String deviceId = TelephonyUtils.getDeviceId(context);
            final String simId = TelephonyUtils.getSimId(context);

            // Starting from null means a failed query skips the availability check below, so the 2
            // or 3 set in the catch is what gets returned.
            String phone = null;
            try {
                phone = CloudHelper.queryActivatedPhone(deviceId, simId);
            } catch (final IOException e) {
                Log.e("SelectNewAccountTypeFragment", "failed to check device due to IO error");
                result = 2;
            } catch (final InvalidResponseException e) {
                Log.e("SelectNewAccountTypeFragment", "failed to check device due to server error");
                result = 3;
            }

            // An empty string is treated the same as null, so both leave the result at -1.
            if (TextUtils.isEmpty(phone) == false) {
                boolean valid = true;
                try {
                    valid = CloudHelper.checkPhoneAvailability(fragment.getActivity(), phone, simId);
                    if (valid == false) {
                        // The key joins "reg_sim_id_" with the SIM ID. For SIM ID "abc" it writes
                        // reg_sim_id_abc = true. It is written only when the check returns false,
                        // not when the check throws.
                        PrefStore.putBoolean(fragment.getActivity(),
                                "reg_sim_id_" + simId, true);
                    }
                    if (valid == false) {
                        result = 1;
                    }
                } catch (final IOException e) {
                    Log.e("SelectNewAccountTypeFragment", "failed to check phone due to IO error");
                    // An exception here replaces the -1 from a successful query. For example, an
                    // IO failure during the availability check returns 2.
                    result = 2;
                } catch (final InvalidResponseException e) {
                    Log.e("SelectNewAccountTypeFragment", "failed to check device due to server error");
                    result = 3;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        return bundle;
    }
}
