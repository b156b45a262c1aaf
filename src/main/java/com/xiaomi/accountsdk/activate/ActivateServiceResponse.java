package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Answers a caller's IActivateServiceResponse once; a caller that has gone away is only logged.
 */
public class ActivateServiceResponse {
    private final IActivateServiceResponse mResponse;

    public ActivateServiceResponse(IActivateServiceResponse response) {
        mResponse = response;
    }

    public void onResult(Bundle result) {
        try {
            mResponse.onResult(result);
        } catch (RemoteException e) {
            Log.w("ActivateServiceResponse", "caller gone", e);
        }
    }

    public void onError(int errorCode, String errorMessage) {
        try {
            mResponse.onError(errorCode, errorMessage);
        } catch (RemoteException e) {
            Log.w("ActivateServiceResponse", "caller gone", e);
        }
    }
}
