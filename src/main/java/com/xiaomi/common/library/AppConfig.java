/*
 * Carries the application, source id and verbose flag that CommonBootstrap.init consumes.
 */
package com.xiaomi.common.library;

import android.app.Application;

public class AppConfig {
    public Application app;
    public String sourceId;
    public boolean verbose;

    public AppConfig() {
        super();
        this.verbose = false;
    }
}
