package mifx.miui.net;

import java.util.Map;

/**
 * A reply read in full: its body, and its headers with the cookies it sets among them.
 */
public class HttpResponse {
    private final String body;
    private final Map<String, String> headers;

    HttpResponse(String body, Map<String, String> headers) {
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
