package com.miui.internal.variable;

import android.util.Log;

/**
 * Where the variable classes report a framework member they could not reach (renamed or gone in
 * this Android version); the caller then carries on with its fallback.
 */
public enum VariableExceptionHandler {
    INSTANCE;

    public void onThrow(String member, Throwable throwable) {
        Log.w("VariableExceptionHandler", "cannot use " + member, throwable);
    }
}
