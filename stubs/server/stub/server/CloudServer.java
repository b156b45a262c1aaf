package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mifx.miui.net.CloudCoder;

/**
 * Stand-in for the cloud servers the app calls: a plain HTTP server on this machine. start()
 * makes it the JVM's http proxy (and, through TlsTunnel, its https proxy; through SocksProxy, its
 * SOCKS proxy), so the app's URLs reach it with their host names as written.
 * Handlers are added per host and path prefix (handle); the sessions map holds the service tokens
 * the sign-in gives out, with their securities. This part keeps what the app reports about its
 * device under /mic/device/ and hands it back on GET.
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec> stub.server.CloudServer PORT,
 * then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class CloudServer {

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    public final Map<String, JSONObject> stored = new ConcurrentHashMap<String, JSONObject>();
    private TlsTunnel tunnel;
    private SocksProxy socks;

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> dispatch(exchange));
        handle("api.micloud.example", "/mic/device/", this::keep);
        server.start();
    }

    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.server.getAddress().getPort()));
        cloud.tunnel = new TlsTunnel(cloud::dispatch);
        cloud.socks = new SocksProxy(cloud.server.getAddress().getPort());
        return cloud;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (tunnel != null) {
            tunnel.stop();
            socks.stop();
        }
        server.stop(0);
    }

    public synchronized void handle(String host, String pathPrefix, Handler handler) {
        routes.put(host + pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, this);
            Handler handler = null;
            int longest = -1;
            synchronized (this) {
                for (Map.Entry<String, Handler> route : routes.entrySet()) {
                    if ((call.host + call.path).startsWith(route.getKey()) && route.getKey().length() > longest) {
                        handler = route.getValue();
                        longest = route.getKey().length();
                    }
                }
            }
            if (handler == null) {
                call.reply(404, "no such path");
            } else {
                handler.handle(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * POST merges the "content" object into what the path holds; GET gives it back as "data".
     */
    private void keep(Call call) throws IOException {
        Map<String, String> params = call.verifiedParams();
        if (params == null) {
            return;
        }
        try {
            JSONObject held = stored.get(call.path);
            if ("POST".equals(call.method)) {
                JSONObject content = new JSONObject(params.get("content"));
                held = held == null ? new JSONObject() : held;
                for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    held.put(key, content.get(key));
                }
                stored.put(call.path, held);
                call.replyJson(new JSONObject().put("code", 0));
            } else {
                call.replyJson(new JSONObject().put("code", 0).put("data", held == null ? new JSONObject() : held));
            }
        } catch (JSONException e) {
            call.reply(400, "bad content: " + e.getMessage());
        }
    }

    /**
     * One request: its parameters (query and form), cookies, and the security of its session.
     */
    public static class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, String> cookies = new HashMap<String, String>();
        public final String security;
        /** The request body as sent; it is also read as form parameters unless it is another type. */
        public final byte[] body;

        Call(HttpExchange exchange, CloudServer cloud) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            // A request sent to the proxy itself names its host in X-Online-Host, as through a WAP gateway.
            String onlineHost = exchange.getRequestHeaders().getFirst("X-Online-Host");
            host = onlineHost != null ? onlineHost : uri.getHost() != null ? uri.getHost()
                    : hostHeader.replaceFirst(":\\d+$", "");
            path = uri.getPath();
            parse(uri.getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, "UTF-8"));
            }
            String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String cookie : cookieHeader.split(";")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0) {
                        cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                    }
                }
            }
            String token = cookies.get("serviceToken");
            security = token == null ? null : cloud.sessions.get(token);
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public boolean isSigned() {
            return params.containsKey("signature");
        }

        /**
         * The parameters in clear, after checking the session (401) and, for a signed request,
         * its signature (403); null when refused, the reply then sent.
         */
        public Map<String, String> verifiedParams() throws IOException {
            if (security == null) {
                reply(401, "unknown service token");
                return null;
            }
            if (!isSigned()) {
                return params;
            }
            Map<String, String> signed = new HashMap<String, String>(params);
            String signature = signed.remove("signature");
            if (!signature.equals(CloudCoder.generateSignature(method, path, signed, security))) {
                reply(403, "bad signature");
                return null;
            }
            Map<String, String> clear = new HashMap<String, String>();
            try {
                for (Map.Entry<String, String> param : signed.entrySet()) {
                    clear.put(param.getKey(), CloudCoder.decodeString(security, param.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                reply(403, "undecodable parameters");
                return null;
            }
            return clear;
        }

        /**
         * Encrypted with the session's security when the request was signed.
         */
        public void replyJson(JSONObject json) throws IOException {
            reply(200, isSigned() ? CloudCoder.encodeString(security, json.toString(), "UTF-8") : json.toString());
        }

        public void reply(int status, String body) throws IOException {
            reply(status, body.getBytes("UTF-8"));
        }

        public void reply(int status, byte[] bytes) throws IOException {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /**
     * A stand-in server as a test rule: its handlers on a CloudServer started for each test.
     */
    public abstract static class Rule extends ExternalResource {
        public CloudServer cloud;

        @Override
        protected void before() throws IOException {
            cloud = start();
            register(cloud);
        }

        @Override
        protected void after() {
            cloud.stop();
        }

        protected abstract void register(CloudServer cloud);
    }

    public static void main(String[] args) throws IOException {
        new CloudServer(Integer.parseInt(args[0]));
        System.out.println("cloud stand-in on 127.0.0.1:" + args[0]);
    }
}
