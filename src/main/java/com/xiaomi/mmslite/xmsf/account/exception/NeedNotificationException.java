package com.xiaomi.mmslite.xmsf.account.exception;

import mifx.miui.net.HttpResponse;

/**
 * The login went through, but the server has a security notice to show at the given URL first.
 */
public class NeedNotificationException extends Exception {
    private final String notificationUrl;
    private final HttpResponse loginResponse;

    public NeedNotificationException(String notificationUrl, HttpResponse loginResponse) {
        super("security notice required");
        this.notificationUrl = notificationUrl;
        this.loginResponse = loginResponse;
    }
}
