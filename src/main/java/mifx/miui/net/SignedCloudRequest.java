package mifx.miui.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import mifx.miui.net.exception.AccessDeniedException;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.net.exception.CipherException;
import mifx.miui.net.exception.InvalidResponseException;

/**
 * Requests under a session security: each parameter is encrypted with it, a "signature" over the
 * method, path and encrypted parameters is added, and the reply body comes back encrypted.
 */
public class SignedCloudRequest {

    public static MapContent getSigned(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects, String security) throws IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException {
        return decode(CloudRequest.get(url, sign("GET", url, params, security), cookies, followRedirects), security);
    }

    public static MapContent postSigned(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects, String security) throws IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException {
        return decode(CloudRequest.post(url, sign("POST", url, params, security), cookies, followRedirects), security);
    }

    private static Map<String, String> sign(String method, String url, Map<String, String> params, String security) {
        Map<String, String> encoded = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                encoded.put(param.getKey(), CloudCoder.encodeString(security, param.getValue(), "UTF-8"));
            }
        }
        encoded.put("signature", CloudCoder.generateSignature(method, url, encoded, security));
        return encoded;
    }

    private static MapContent decode(HttpResponse response, String security)
            throws CipherException, InvalidResponseException {
        String body;
        try {
            body = CloudCoder.decodeString(security, response.getBody(), "UTF-8");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("cannot decrypt the reply: " + e);
        }
        MapContent content = CloudRequest.toMapContent(body);
        if (content == null) {
            throw new InvalidResponseException("the reply is no JSON object");
        }
        return content;
    }
}
