/*
 * Immutable holder for the settings of one BOSH connection: the target URI, the protocol
 * attributes to, from, route and lang, a proxy host and port, and TLS settings. Every field is
 * final and set once by the package-private constructor, so only code in this package can build an
 * instance, and other code reads values through the getters.
 */
package com.xiaomi.kenai.jbosh;

import java.net.URI;

import javax.net.ssl.SSLContext;

public final class ConnectionConfig {
    /* BOSH properties */
    private final URI uri;
    /* Protocol properties */
    private final String to;
    private final String from;
    private final String route;
    private final String lang;
    /* Connection properties */
    private final String proxyHost;
    private final int proxyPort;
    private final SSLContext sslContext;
    private final boolean secure;

    /**
     * Stores each argument as given without any checks, so null strings and any port number pass
     * through unchanged.
     */
    ConnectionConfig(URI uri, String to, String from, String route,
                     String lang, String proxyHost, int proxyPort,
                     SSLContext ssl, boolean secure) {
        this.uri = uri;
        this.to = to;
        this.from = from;
        this.route = route;
        this.lang = lang;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.sslContext = ssl;
        this.secure = secure;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getTo() {
        return to;
    }

    public URI getURI() {
        return uri;
    }

    public String getFrom() {
        return from;
    }

    public String getRoute() {
        return route;
    }

    public String getLang() {
        return lang;
    }

}
