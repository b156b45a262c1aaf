package stub.server;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import mifx.miui.net.CloudCoder;
import mifx.miui.util.CommonUtils;
import mifx.miui.util.CryptoUtils;

/**
 * Stand-in for the yellow page servers, on a CloudServer (a test rule starts one): the service API (sites by number or
 * id, the versioned cloud data, hot modules and cached feeds, the uploads), the geo service, the
 * image host, the web page resource host and the statistics endpoint. It answers from what it is
 * given (publish, put, addPlace, putFile, putResource) and keeps what the app sends (received);
 * service calls must carry the app's signature, statistics their own.
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec> stub.server.YellowPageServer PORT,
 * then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class YellowPageServer extends CloudServer.Rule {
    public static final String SERVICE = "api.yellowpage.service.example";
    public static final String IMAGES = "http://image.yellowpage.service.example";
    public static final String RESOURCES = "http://st.service.example/yn/";

    /**
     * Items of the versioned data, by path and version.
     */
    private final Map<String, TreeMap<Long, List<JSONObject>>> feeds = new ConcurrentHashMap<String, TreeMap<Long, List<JSONObject>>>();
    private final Map<Long, JSONObject> sites = new ConcurrentHashMap<Long, JSONObject>();
    private final Map<String, String> contents = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();
    private final List<JSONObject> places = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * What the app sent, by path: the "data" of uploads, the rows of statistics.
     */
    public final Map<String, List<String>> received = new ConcurrentHashMap<String, List<String>>();
    /**
     * Every path asked for, host included, in order.
     */
    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    public int builtinPageSize = 100;

    @Override
    protected void register(CloudServer cloud) {
        cloud.handle(SERVICE, "/", this::service);
        cloud.handle("location.service.example", "/location/geo", this::geo);
        cloud.handle("image.yellowpage.service.example", "/", call -> send(call, files.get(call.path.substring(1))));
        cloud.handle("st.service.example", "/yn/", this::resource);
        cloud.handle("tracking.example", "/tracks", this::tracks);
    }

    /**
     * An item of the versioned data at path (e.g. /antispam/category); a site of the built-in
     * data (/yellowpage/builtin) is also found by number and id.
     */
    public void publish(String path, long version, JSONObject item) throws JSONException {
        feeds.computeIfAbsent(path, p -> new TreeMap<Long, List<JSONObject>>())
                .computeIfAbsent(version, v -> new ArrayList<JSONObject>()).add(item);
        if ("/yellowpage/builtin".equals(path) && item.optInt("status", 1) != 0) {
            putSite(item);
        }
    }

    /**
     * A site found by its numbers and id.
     */
    public void putSite(JSONObject site) throws JSONException {
        sites.put(site.getLong("sid"), site);
    }

    /**
     * The reply of a service path such as /hot/modules or /service/update.
     */
    public void put(String path, String content) {
        contents.put(path, content);
    }

    /**
     * A place the geo service knows, with its "latitude" and "longitude".
     */
    public void addPlace(JSONObject place) {
        places.add(place);
    }

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /**
     * A web page resource, listed in build.hash with its SHA-1.
     */
    public void putResource(String key, byte[] data) {
        resources.put(key, data);
    }

    private void service(CloudServer.Call call) throws IOException {
        requested.add(call.host + call.path);
        HashMap<String, String> params = new HashMap<String, String>(call.params);
        String appKey = params.remove("appkey");
        String sign = params.remove("sign");
        if (sign == null || !sign.equals(CommonUtils.buildSign(params, appKey, "YOUR_SIGN_SECRET"))) {
            call.reply(403, "bad sign");
            return;
        }
        try {
            String path = call.path;
            JSONObject site;
            if ("POST".equals(call.method)) {
                received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<String>())).add(params.get("data"));
                call.reply(200, "{}");
            } else if ("/search".equals(path)) {
                site = findSite(params.get("phone"));
                call.reply(200, site == null ? "" : site.toString());
            } else if ("/yellowpage/site".equals(path)) {
                site = sites.get(Long.parseLong(params.get("sid")));
                call.reply(200, site == null ? "{}" : site.toString());
            } else if (feeds.containsKey(path)) {
                call.reply(200, newerItems(path, Long.parseLong(params.get("version"))));
            } else if (contents.containsKey(path)) {
                call.reply(200, contents.get(path));
            } else {
                call.reply(404, "no such path");
            }
        } catch (JSONException e) {
            call.reply(500, e.getMessage());
        }
    }

    private JSONObject findSite(String number) throws JSONException {
        for (JSONObject site : sites.values()) {
            JSONArray phones = site.optJSONArray("phone");
            for (int i = 0; phones != null && i < phones.length(); i++) {
                JSONObject phone = phones.getJSONObject(i);
                if (number.equals(phone.optString("phone")) || number.equals(phone.optString("norPhone"))) {
                    return site;
                }
            }
        }
        return null;
    }

    /**
     * The items after the given version; the built-in data comes in pages, with the version it
     * reaches.
     */
    private String newerItems(String path, long version) throws JSONException {
        JSONArray items = new JSONArray();
        long maxVersion = version;
        boolean hasMore = false;
        boolean builtin = "/yellowpage/builtin".equals(path);
        for (Map.Entry<Long, List<JSONObject>> entry : feeds.get(path).tailMap(version, false).entrySet()) {
            if (builtin && items.length() >= builtinPageSize) {
                hasMore = true;
                break;
            }
            for (JSONObject item : entry.getValue()) {
                items.put(item);
            }
            maxVersion = entry.getKey();
        }
        if (!builtin) {
            return items.toString();
        }
        return new JSONObject().put("ypdata", items).put("has_more", hasMore).put("max_version", maxVersion)
                .put("image_domain", IMAGES).toString();
    }

    /**
     * The nearest known place.
     */
    private void geo(CloudServer.Call call) throws IOException {
        double latitude = Double.parseDouble(call.params.get("latitude"));
        double longitude = Double.parseDouble(call.params.get("longitude"));
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        synchronized (places) {
            for (JSONObject place : places) {
                double dy = place.optDouble("latitude") - latitude;
                double dx = place.optDouble("longitude") - longitude;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = place;
                }
            }
        }
        if (nearest == null) {
            call.reply(404, "no place known");
        } else {
            call.reply(200, nearest.toString());
        }
    }

    /**
     * build.hash is the Base64 of {key: {url, hash}}; res/KEY is the resource itself.
     */
    private void resource(CloudServer.Call call) throws IOException {
        requested.add(call.host + call.path);
        if (call.path.equals("/yn/build.hash")) {
            try {
                JSONObject list = new JSONObject();
                for (Map.Entry<String, byte[]> entry : resources.entrySet()) {
                    list.put(entry.getKey(), new JSONObject().put("url", RESOURCES + "res/" + entry.getKey())
                            .put("hash", CloudCoder.getDataSha1Digest(entry.getValue())));
                }
                call.reply(200, Base64.encodeToString(list.toString().getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (JSONException e) {
                call.reply(500, e.getMessage());
            }
        } else {
            send(call, call.path.startsWith("/yn/res/") ? resources.get(call.path.substring("/yn/res/".length())) : null);
        }
    }

    /**
     * t and value signed as the app's TrackingUtils does; value is the Base64 of a JSON array of
     * rows.
     */
    private void tracks(CloudServer.Call call) throws IOException {
        requested.add(call.host + call.path);
        String t = call.params.get("t");
        String value = call.params.get("value");
        if (value == null || !CryptoUtils.sha("t=" + t + "&value=" + value + "YOUR_TRACKING_SECRET").equals(call.params.get("s"))) {
            call.reply(403, "bad signature");
            return;
        }
        try {
            JSONArray rows = new JSONArray(new String(Base64.decode(value, Base64.URL_SAFE), "UTF-8"));
            List<String> kept = received.computeIfAbsent(call.path, p -> Collections.synchronizedList(new ArrayList<String>()));
            for (int i = 0; i < rows.length(); i++) {
                kept.add(rows.getString(i));
            }
            call.reply(200, "{}");
        } catch (JSONException e) {
            call.reply(400, e.getMessage());
        }
    }

    private static void send(CloudServer.Call call, byte[] data) throws IOException {
        if (data == null) {
            call.reply(404, "no such file");
            return;
        }
        call.exchange.sendResponseHeaders(200, data.length);
        OutputStream out = call.exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new YellowPageServer().register(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("yellow page stand-in on 127.0.0.1:" + args[0]);
    }
}
