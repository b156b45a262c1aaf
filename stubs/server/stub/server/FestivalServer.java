package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the festival greeting servers, on a CloudServer (a test rule starts one): the
 * greeting server (versions, types with their first items, more items by type, popularity, keyword
 * poems), the api server (festival periods and their version, popularity records, a random
 * keyword) and the download host. It answers from what it is given: the three catalogues, the verse
 * lines it builds keyword poems from, the keywords, the festivals and the files. While down it
 * answers 503.
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec> stub.server.FestivalServer PORT,
 * then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class FestivalServer extends CloudServer.Rule {
    /**
     * One kind of greeting: its types and its items by id. An item belongs to the types its "type"
     * lists, each between '|' characters; higher ids are newer and are handed out first.
     */
    public static class Catalogue {
        public long version = 1;
        /** How many items each type brings along in the type list. */
        public int firstPage = 10;
        final List<JSONObject> types = Collections.synchronizedList(new ArrayList<JSONObject>());
        final TreeMap<Integer, JSONObject> items = new TreeMap<Integer, JSONObject>();

        public void addType(int type, JSONObject row) throws JSONException {
            types.add(row.put("type", type));
        }

        public synchronized void add(int id, JSONObject item, int... types) throws JSONException {
            StringBuilder list = new StringBuilder("|");
            for (int type : types) {
                list.append(type).append('|');
            }
            items.put(id, item.put("id", id).put("type", list.toString()));
        }

        /** Up to count items of the type (-1 for all) older than startId (0 for the newest). */
        synchronized JSONObject page(int type, int startId, int count) throws JSONException {
            JSONArray data = new JSONArray();
            boolean completed = true;
            for (JSONObject item : (startId > 0 ? items.headMap(startId, false) : items).descendingMap().values()) {
                if (type == -1 || item.getString("type").contains("|" + type + "|")) {
                    if (data.length() == count) {
                        completed = false;
                        break;
                    }
                    data.put(item);
                }
            }
            return ok(data).put("completed", completed ? 1 : 0);
        }

        synchronized JSONObject typeList() throws JSONException {
            JSONArray rows = new JSONArray();
            for (JSONObject type : types) {
                JSONObject first = page(type.getInt("type"), 0, Integer.MAX_VALUE);
                JSONArray all = first.getJSONArray("data");
                JSONArray data = new JSONArray();
                for (int i = 0; i < Math.min(firstPage, all.length()); i++) {
                    data.put(all.get(i));
                }
                rows.put(new JSONObject(type.toString()).put("count", all.length()).put("data", data));
            }
            return ok(rows);
        }
    }

    public final Catalogue couplets = new Catalogue();
    public final Catalogue textPictures = new Catalogue();
    public final Catalogue sincereMessages = new Catalogue();
    /** Verse lines of five or seven characters. */
    public final List<String> verses = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> keywords = Collections.synchronizedList(new ArrayList<String>());
    /** Festival periods as the api server lists them, times in seconds. */
    public final List<JSONObject> festivals = Collections.synchronizedList(new ArrayList<JSONObject>());
    public long festivalVersion = 1;
    /** Files by URL without the scheme. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Every request, host, path and query. */
    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean down;
    private final Random random = new Random();

    @Override
    protected void register(CloudServer cloud) {
        cloud.handle("greetings.example", "/", this::greetings);
        cloud.handle("api.example", "/", this::api);
        cloud.handle("downloads.example", "/", this::file);
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("result", "ok").put("data", data);
    }

    private Catalogue catalogue(String name) {
        return "couplet".equals(name) ? couplets : "textpicture".equals(name) ? textPictures
                : "sinceremessage".equals(name) ? sincereMessages : null;
    }

    private int param(CloudServer.Call call, String name) {
        return Integer.parseInt(call.params.get(name));
    }

    private void greetings(CloudServer.Call call) throws IOException {
        if (refused(call)) {
            return;
        }
        try {
            String[] path = call.path.substring(1).split("/");
            Catalogue catalogue = catalogue(path[0]);
            JSONObject reply = null;
            if ("version".equals(path[0]) && catalogue(call.params.get("name")) != null) {
                reply = ok(catalogue(call.params.get("name")).version);
            } else if ("cts".equals(path[0])) {
                reply = ok(poems(call.params.get("keyword"), param(call, "type"), param(call, "pos"), param(call, "count")));
            } else if (catalogue != null && path.length == 1) {
                reply = catalogue.page(param(call, "type"), param(call, "startId"), param(call, "count"));
            } else if (catalogue != null && "types".equals(path[1])) {
                reply = catalogue.typeList();
            } else if (catalogue == sincereMessages && "popularitys".equals(path[1])) {
                JSONObject popularity = new JSONObject();
                for (String id : call.params.get("ids").split(",")) {
                    JSONObject item = sincereMessages.items.get(Integer.parseInt(id));
                    if (item != null) {
                        popularity.put(id, item.optInt("popularity"));
                    }
                }
                reply = ok(popularity);
            }
            if (reply == null) {
                call.reply(404, "no such path");
            } else {
                call.reply(200, reply.toString());
            }
        } catch (JSONException e) {
            call.reply(500, e.getMessage());
        }
    }

    /**
     * Poems whose lines hold the keyword's characters in turn at the head (0), middle (1) or tail
     * (2), of five characters (type 1), seven (type 2) or either (0).
     */
    private JSONArray poems(String keyword, int type, int position, int count) {
        Set<String> poems = new LinkedHashSet<String>();
        for (int length : type == 1 ? new int[] {5} : type == 2 ? new int[] {7} : new int[] {5, 7}) {
            int index = position == 0 ? 0 : position == 1 ? length / 2 : length - 1;
            List<List<String>> choices = new ArrayList<List<String>>();
            for (char c : keyword.toCharArray()) {
                List<String> fits = new ArrayList<String>();
                synchronized (verses) {
                    for (String verse : verses) {
                        if (verse.length() == length && verse.charAt(index) == c) {
                            fits.add(verse);
                        }
                    }
                }
                if (!fits.isEmpty()) {
                    choices.add(fits);
                }
            }
            for (int attempt = 0; choices.size() == keyword.length() && attempt < count * 10 && poems.size() < count; attempt++) {
                StringBuilder poem = new StringBuilder();
                for (List<String> fits : choices) {
                    poem.append(poem.length() > 0 ? "\n" : "").append(fits.get(random.nextInt(fits.size())));
                }
                poems.add(poem.toString());
            }
        }
        return new JSONArray(poems);
    }

    private void api(CloudServer.Call call) throws IOException {
        if (refused(call)) {
            return;
        }
        try {
            JSONObject reply;
            if ("/version".equals(call.path)) {
                reply = ok(festivalVersion);
            } else if ("/festivalstartinfo/".equals(call.path)) {
                reply = ok(new JSONArray(festivals));
            } else if ("/cts/randomkeyword".equals(call.path) && !keywords.isEmpty()) {
                reply = ok(keywords.get(random.nextInt(keywords.size())));
            } else if ("/sinceremessage/popularity".equals(call.path) && "record".equals(call.params.get("op"))) {
                synchronized (sincereMessages) {
                    JSONObject item = sincereMessages.items.get(param(call, "id"));
                    if (item != null) {
                        item.put("popularity", item.optInt("popularity") + 1);
                    }
                }
                reply = ok(null);
            } else {
                call.reply(404, "no such path");
                return;
            }
            call.reply(200, reply.toString());
        } catch (JSONException e) {
            call.reply(500, e.getMessage());
        }
    }

    private void file(CloudServer.Call call) throws IOException {
        requested.add(call.host + call.path);
        byte[] data = down ? null : files.get(call.host + call.path);
        if (data == null) {
            call.reply(404, "no such file");
        } else {
            call.reply(200, data);
        }
    }

    private boolean refused(CloudServer.Call call) throws IOException {
        String query = call.exchange.getRequestURI().getRawQuery();
        requested.add(call.host + call.path + (query == null ? "" : "?" + query));
        if (down) {
            call.reply(503, "down");
        }
        return down;
    }

    public static void main(String[] args) throws IOException {
        new FestivalServer().register(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("festival stand-in on 127.0.0.1:" + args[0]);
    }
}
