package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the year-conclusion servers, on a CloudServer (a test rule starts one).
 * shortlink.example keeps the long urls it is given (signed with the md5 of url plus the app's key)
 * and answers a short url that redirects to each; conclusion.example serves the summary page, which
 * shows the counts its param (URL-safe Base64 JSON {"mode", "data"}) carries.
 */
public class ConclusionServer extends CloudServer.Rule {
    static final String KEY = "YOUR_SHORT_URL_KEY";
    public final List<String> longUrls = new CopyOnWriteArrayList<String>();

    @Override
    protected void register(CloudServer cloud) {
        cloud.handle("shortlink.example", "/", this::shortLink);
        cloud.handle("conclusion.example", "/", this::page);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void shortLink(CloudServer.Call call) throws IOException {
        if (call.path.equals("/thisisalongurl")) {
            String url = call.params.get("url");
            if (url == null || !md5(url + KEY).equalsIgnoreCase(call.params.get("s"))) {
                call.reply(403, "bad signature");
                return;
            }
            longUrls.add(url);
            call.reply(200, "http://shortlink.example/s/" + (longUrls.size() - 1));
        } else if (call.path.startsWith("/s/")) {
            int index = Integer.parseInt(call.path.substring(3));
            if (index < 0 || index >= longUrls.size()) {
                call.reply(404, "unknown");
                return;
            }
            call.exchange.getResponseHeaders().set("Location", longUrls.get(index));
            call.reply(302, "");
        } else {
            call.reply(404, "unknown");
        }
    }

    private void page(CloudServer.Call call) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>My year in messages</h1><ul>");
        try {
            String param = call.params.get("param");
            JSONObject data = new JSONObject(new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8))
                    .getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                html.append("<li>").append(key).append(": ").append(String.valueOf(data.get(key)).replace("<", "&lt;")).append("</li>");
            }
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            call.reply(400, "bad param");
            return;
        }
        call.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        call.reply(200, html.append("</ul></body></html>").toString());
    }

    public static void main(String[] args) throws IOException {
        new ConclusionServer().register(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("year-conclusion stand-in on 127.0.0.1:" + args[0]);
    }
}
