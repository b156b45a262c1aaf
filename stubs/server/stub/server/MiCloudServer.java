package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import mifx.miui.net.CloudCoder;
import mifx.miui.util.CommonUtils;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the MiCloud servers of the sync and update jobs, on a CloudServer (a test rule
 * starts one): the data-version service, which answers each asked service name with the version
 * it holds for it (versions), 0 when it holds none; the upgrade check, which offers the version
 * publishUpgrade gave it to an app older than it, with the patch publishPatch gave, and serves its
 * files; the rich media server, which keeps the files the app uploads in encrypted chunks under
 * their SHA-1 and serves them back, encrypted again, whole
 * or from a Range, also to the Mi-talk file service that hands out a shared file's download
 * address by its share id (the file id); the SMS server, which gives out the entries it holds
 * (smsEntries, such as a message composed on the web) and keeps the receipts the app posts. Its calls need a session of
 * the CloudServer and a good signature.
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec, httpclient, httpcore> stub.server.MiCloudServer PORT,
 * then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class MiCloudServer extends CloudServer.Rule {
    public static final String DATA_UPDATE = "sys.api.service.example";
    public static final String UPGRADE = "api.chat.example";
    public static final String FILES = "api.micloud.example";
    public static final String SHARED_FILES = "files.service.example";
    public static final String PUSH = "push.micloud.example";
    private static final String FILE_BASE = "/mic/file/v2/user/";
    private static final String FILE_DATA = "/mic/file/mfs/";
    private static final String MULTIPART_END = "\r\n--*****--\r\n";

    /**
     * The data version of each service name.
     */
    public final Map<String, Long> versions = new ConcurrentHashMap<String, Long>();

    private volatile JSONObject upgrade;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /**
     * The rich media files, by file id (their SHA-1).
     */
    public final Map<String, byte[]> richMedia = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    /**
     * The Range headers of the file downloads, in order ("" for a whole file).
     */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * When 0 or more, the next file download breaks off after that many bytes.
     */
    public volatile int breakNextDownloadAt = -1;
    /**
     * The SMS entries, by id.
     */
    public final Map<String, JSONObject> smsEntries = new ConcurrentHashMap<String, JSONObject>();
    public final List<JSONObject> receipts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * The synced entries of all kinds by id, in tag order, and the bind ids of the phone tickets.
     */
    public final Map<String, JSONObject> synced = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private final Map<String, Long> bindings = new LinkedHashMap<String, Long>();
    private long lastTag;
    /**
     * The count of batch items the app has uploaded.
     */
    public final AtomicInteger uploadedItems = new AtomicInteger();
    /**
     * The packets waiting on each bound push channel (user/chid), and the packets the app sent.
     */
    private final Map<String, List<String>> channels = new ConcurrentHashMap<String, List<String>>();
    public final List<String> sentPackets = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void register(CloudServer cloud) {
        cloud.handle(DATA_UPDATE, "/cspmisc/service/version", this::versions);
        cloud.handle(UPGRADE, "/v2/user/", this::upgradeCheck);
        cloud.handle(FILES, FILE_BASE, this::richMedia);
        cloud.handle(FILES, FILE_DATA, this::fileData);
        cloud.handle(SHARED_FILES, "/v2/file/user/", this::sharedFile);
        cloud.handle(FILES, "/mic/sms/v2/user/", this::sms);
        cloud.handle(PUSH, "/channel/", this::channel);
        cloud.handle(UPGRADE, "/v2/file/", call -> {
            byte[] file = files.get(call.path);
            call.reply(file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
    }

    /**
     * The version the upgrade check offers, with its whole apk.
     */
    public void publishUpgrade(int toVersion, String remark, byte[] apk) throws JSONException {
        String path = "/v2/file/mmslite_" + toVersion + ".apk";
        files.put(path, apk);
        upgrade = new JSONObject().put("toVersion", toVersion).put("remark", remark)
                .put("downloadUrl", "http://" + UPGRADE + path);
    }

    /**
     * A patch to the version publishUpgrade gave, offered beside its whole apk with that apk's SHA-1.
     */
    public void publishPatch(byte[] patch) throws JSONException {
        String path = "/v2/file/mmslite_" + upgrade.getInt("toVersion") + ".patch";
        files.put(path, patch);
        upgrade.put("additionalUrl", "http://" + UPGRADE + path).put("additionalSize", patch.length)
                .put("fullHash", DigestUtils.sha1Hex(files.get(path.replace(".patch", ".apk"))));
    }

    private void upgradeCheck(CloudServer.Call call) throws IOException {
        try {
            JSONObject offer = upgrade;
            boolean newer = offer != null && call.path.endsWith("/grayupgarde")
                    && offer.getInt("toVersion") > Integer.parseInt(call.params.get("currentVersion"));
            JSONObject data = newer ? new JSONObject(offer.toString()) : new JSONObject();
            call.replyJson(new JSONObject().put("code", 0).put("data", data.put("newUpdate", newer)));
        } catch (JSONException | NumberFormatException e) {
            call.reply(400, "bad request: " + e.getMessage());
        }
    }

    /**
     * The form's content {"version","imei","data":[names]}, signed under the app key.
     */
    private void versions(CloudServer.Call call) throws IOException {
        try {
            Map<String, String> signed = new HashMap<String, String>();
            signed.put("content", call.params.get("content"));
            if (!CommonUtils.buildSign(signed, call.params.get("appkey"), "YOUR_APP_SECRET").equals(call.params.get("sign"))) {
                call.replyJson(new JSONObject().put("code", 1).put("result", "error").put("description", "bad sign"));
                return;
            }
            JSONArray names = new JSONObject(call.params.get("content")).getJSONArray("data");
            JSONObject data = new JSONObject();
            for (int i = 0; i < names.length(); i++) {
                Long version = versions.get(names.getString(i));
                data.put(names.getString(i), version == null ? 0L : version);
            }
            call.replyJson(new JSONObject().put("code", 0).put("result", "ok").put("description", "").put("data", data));
        } catch (JSONException e) {
            call.reply(400, "bad content: " + e.getMessage());
        }
    }

    /**
     * The parameters in clear, after the session and signature checks; the hosting server goes
     * unencrypted. Null when refused, the reply then sent.
     */
    private static Map<String, String> signedParams(CloudServer.Call call) throws IOException {
        if (call.security == null) {
            call.reply(401, "unknown service token");
            return null;
        }
        Map<String, String> signed = new HashMap<String, String>(call.params);
        String signature = signed.remove("signature");
        if (signature == null || !signature.equals(CloudCoder.generateSignature(call.method, call.path, signed, call.security))) {
            call.reply(403, "bad signature");
            return null;
        }
        Map<String, String> clear = new HashMap<String, String>(signed);
        try {
            for (Map.Entry<String, String> param : signed.entrySet()) {
                if (!"_hostingserver".equals(param.getKey())) {
                    clear.put(param.getKey(), CloudCoder.decodeString(call.security, param.getValue(), "UTF-8"));
                }
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            call.reply(403, "undecodable parameters");
            return null;
        }
        return clear;
    }

    /**
     * /digest asks for a stored file, POST takes a chunk (the first on the base, the next on /more)
     * and GET gives a file's download info.
     */
    private void richMedia(CloudServer.Call call) throws IOException {
        Map<String, String> params = signedParams(call);
        if (params == null) {
            return;
        }
        String tail = call.path.replaceFirst("^" + FILE_BASE + "[^/]+", "");
        JSONObject data = new JSONObject();
        int code = 0;
        try {
            if ("/digest".equals(tail)) {
                if (richMedia.containsKey(params.get("digest"))) {
                    data.put("fileId", params.get("digest"));
                }
            } else if ("GET".equals(call.method)) {
                String fileId = params.get("fileId");
                if (richMedia.containsKey(fileId)) {
                    JSONObject mfs = new JSONObject().put("tmpUrl", "http://" + FILES + FILE_DATA + fileId)
                            .put("ckey", Hex.encodeHexString(fileKey(fileId))).put("fileSha1", fileId);
                    data.put("data", new JSONObject().put("fileId", fileId).put("mfs", mfs));
                } else {
                    code = 50001;
                }
            } else {
                code = receiveChunk(call, "/more".equals(tail), params, data);
            }
            call.replyJson(new JSONObject().put("code", code).put("data", data));
        } catch (JSONException | GeneralSecurityException | NumberFormatException e) {
            call.reply(400, "bad request: " + e);
        }
    }

    /**
     * GET .../dlrequest gives the download info of the shared file, as a one-item list.
     */
    private void sharedFile(CloudServer.Call call) throws IOException {
        Map<String, String> params = signedParams(call);
        if (params == null) {
            return;
        }
        String shareId = params.get("shareId");
        try {
            if (!call.path.endsWith("/dlrequest") || !richMedia.containsKey(shareId)) {
                call.replyJson(new JSONObject().put("code", 50001).put("data", new JSONObject()));
                return;
            }
            JSONObject file = new JSONObject().put("shareId", shareId).put("fileSha1", shareId)
                    .put("downloadurl", "http://" + FILES + FILE_DATA + shareId)
                    .put("ckey", Hex.encodeHexString(fileKey(shareId)));
            call.replyJson(new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("data", new JSONArray().put(file))));
        } catch (JSONException e) {
            call.reply(400, "bad request: " + e);
        }
    }

    private int receiveChunk(CloudServer.Call call, boolean more, Map<String, String> params, JSONObject data)
            throws GeneralSecurityException, JSONException, IOException {
        String part = new String(call.body, StandardCharsets.ISO_8859_1);
        int start = part.indexOf("\r\n\r\n") + 4;
        byte[] chunk = CloudCoder.newRC4Cipher(params.get("ckeyhint").getBytes(StandardCharsets.US_ASCII), Cipher.DECRYPT_MODE)
                .doFinal(Arrays.copyOfRange(call.body, start, call.body.length - MULTIPART_END.length()));
        String tmpId = more ? params.get("tmpid") : UUID.randomUUID().toString();
        ByteArrayOutputStream upload = more ? uploads.get(tmpId) : new ByteArrayOutputStream();
        if (upload == null || upload.size() != (more ? Integer.parseInt(params.get("offset")) : 0)) {
            return 80003;
        }
        upload.write(chunk);
        if ("2".equals(params.get("st"))) {
            uploads.remove(tmpId);
            byte[] file = upload.toByteArray();
            String fileId = CloudCoder.getDataSha1Digest(file);
            if (!fileId.equals(params.get("digest"))) {
                return 80001;
            }
            richMedia.put(fileId, file);
            data.put("fileId", fileId);
        } else if (!more) {
            uploads.put(tmpId, upload);
            data.put("tmpid", tmpId).put("_hostingserver", FILES);
        }
        return 0;
    }

    private static byte[] fileKey(String fileId) {
        return fileId.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * A stored file, from the Range's start when there is one, encrypted with its key.
     */
    private void fileData(CloudServer.Call call) throws IOException {
        String fileId = call.path.substring(FILE_DATA.length());
        byte[] file = richMedia.get(fileId);
        if (file == null) {
            call.reply(404, "no such file");
            return;
        }
        String range = call.exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        byte[] sent = CloudCoder.newRC4Cipher(fileKey(fileId), Cipher.ENCRYPT_MODE)
                .update(Arrays.copyOfRange(file, from, file.length));
        int breakAt = breakNextDownloadAt;
        breakNextDownloadAt = -1;
        if (breakAt < 0) {
            call.reply(from > 0 ? 206 : 200, sent);
        } else {
            // A chunked reply whose stream refuses to close: the connection drops before its end.
            OutputStream body = call.exchange.getResponseBody();
            call.exchange.setStreams(null, new FilterOutputStream(body) {
                @Override
                public void close() throws IOException {
                    throw new IOException("download broken off");
                }
            });
            call.exchange.sendResponseHeaders(200, 0);
            body.write(sent, 0, breakAt);
            body.flush();
        }
    }

    /**
     * The SMS server: binds a phone ticket to a bind id (setting/bind); takes a batch of upserts and
     * deletes of messages (full), private addresses (priaddr) and pinned threads (stickythread),
     * giving each stored entry an id and the next tag; gives each kind back from a syncTag on (the
     * messages per bind id), without the tags of filterTag; GET full/{id} gives an entry and POST
     * web/receipt keeps the posted content.
     */
    private void sms(CloudServer.Call call) throws IOException {
        Map<String, String> params = signedParams(call);
        if (params == null) {
            return;
        }
        try {
            JSONObject reply = new JSONObject().put("result", "ok").put("code", 0);
            String account = call.path.replaceFirst("^/mic/sms/v2/user/([^/]+).*", "$1");
            String tail = call.path.replaceFirst("^/mic/sms/v2/user/[^/]+", "");
            if ("GET".equals(call.method) && tail.startsWith("/full/") && smsEntries.containsKey(tail.substring(6))) {
                reply.put("data", new JSONObject().put("entry", smsEntries.get(tail.substring(6))));
            } else if ("POST".equals(call.method) && "/web/receipt".equals(tail)) {
                receipts.add(new JSONObject(params.get("content")));
            } else if ("/setting/bind".equals(tail)) {
                JSONArray entries = new JSONArray();
                synchronized (bindings) {
                    if ("POST".equals(call.method) && !bindings.containsKey(params.get("phoneTicket"))) {
                        bindings.put(params.get("phoneTicket"), (long) (bindings.size() + 1));
                    }
                    for (Map.Entry<String, Long> binding : bindings.entrySet()) {
                        entries.put(new JSONObject().put("bindId", binding.getValue()).put("address", binding.getKey()));
                    }
                    reply.put("data", "POST".equals(call.method)
                            ? new JSONObject().put("bindId", bindings.get(params.get("phoneTicket")))
                            : new JSONObject().put("entries", entries));
                }
            } else if ("POST".equals(call.method) && "/full/batch".equals(tail)) {
                JSONArray batch = new JSONArray(params.get("batchContent"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < batch.length(); i++) {
                    list.put(store(account, batch.getJSONObject(i)));
                }
                uploadedItems.addAndGet(batch.length());
                reply.put("data", new JSONObject().put("list", list));
            } else if ("GET".equals(call.method) && tail.matches("(/bindId/\\d+)?/(full|priaddr|stickythread)")) {
                String kind = tail.substring(tail.lastIndexOf('/') + 1);
                String bindId = tail.startsWith("/bindId/") ? tail.split("/")[2] : null;
                long from = params.get("syncTag").matches("\\d+") ? Long.parseLong(params.get("syncTag")) : 0;
                List<String> filtered = params.containsKey("filterTag")
                        ? Arrays.asList(params.get("filterTag").split(",")) : Collections.<String>emptyList();
                JSONArray entries = new JSONArray();
                long syncTag = from;
                synchronized (synced) {
                    for (JSONObject entry : synced.values()) {
                        long tag = entry.getLong("tag");
                        if (entry.getString("kind").equals(account + "/" + kind) && tag > from
                                && (bindId == null || bindId.equals(entry.optString("bindId")))
                                && entries.length() < Integer.parseInt(params.get("limit"))) {
                            syncTag = Math.max(syncTag, tag);
                            if (!filtered.contains(String.valueOf(tag))) {
                                entries.put(entry);
                            }
                        }
                    }
                }
                reply.put("data", new JSONObject().put("syncTag", String.valueOf(syncTag)).put("entries", entries));
            } else {
                reply.put("result", "error").put("code", 10008).put("description", "no such entry or path");
            }
            call.replyJson(reply);
        } catch (JSONException e) {
            call.reply(400, "bad content: " + e.getMessage());
        }
    }

    /**
     * One item of a batch ({path, params}): an upsert of its content or entry, or the delete of an
     * id. Another device uploads this way too.
     */
    public JSONObject store(String account, JSONObject item) throws JSONException {
        String[] path = item.getString("path").replaceFirst("^/mic/sms/v2/user/[^/]+/", "").split("/");
        String kind = account + "/" + path[0];
        JSONObject reply = new JSONObject().put("result", "ok").put("code", 0);
        synchronized (synced) {
            long tag = ++lastTag;
            if (path.length == 3 && "delete".equals(path[2])) {
                JSONObject entry = synced.remove(path[1]);
                if (entry == null || !entry.getString("kind").equals(kind)) {
                    return reply.put("result", "error").put("code", 10008).put("description", "no such entry");
                }
                synced.put(path[1], entry.put("tag", tag).put("deleted", true).put("status", "deleted"));
                return reply.put("data", new JSONObject().put("tag", tag));
            }
            JSONObject params = item.getJSONObject("params");
            JSONObject entry = new JSONObject(params.optJSONObject("content") != null
                    ? params.getJSONObject("content").toString() : params.getJSONObject("entry").toString());
            String id = entry.has("id") ? entry.getString("id") : UUID.randomUUID().toString();
            synced.remove(id);
            entry.put("id", id).put("tag", tag).put("kind", kind);
            if (!"full".equals(path[0])) {
                entry.put("status", "normal");
            }
            synced.put(id, entry);
            return reply.put("data", new JSONObject().put("entry", entry).put("tag", tag));
        }
    }

    /**
     * The push channel: bind (with a service token of a session), send, and poll for what waits.
     */
    private void channel(CloudServer.Call call) throws IOException {
        String key = call.params.get("user") + "/" + call.params.get("chid");
        if (call.path.endsWith("/bind")) {
            boolean known = cloud.sessions.containsKey(call.params.get("token"));
            if (known) {
                channels.put(key, Collections.synchronizedList(new ArrayList<String>()));
            }
            call.reply(200, known ? "ok" : "invalid-token");
        } else if (!channels.containsKey(key)) {
            call.reply(404, "channel not bound");
        } else if (call.path.endsWith("/send")) {
            sentPackets.add(call.params.get("xml"));
            call.reply(200, "ok");
        } else {
            List<String> waiting = channels.get(key);
            StringBuilder packets = new StringBuilder();
            synchronized (waiting) {
                for (String packet : waiting) {
                    packets.append(packet).append('\n');
                }
                waiting.clear();
            }
            call.reply(200, packets.toString());
        }
    }

    /**
     * Pushes an IQ with one xm:pns extension (a watermark item or a cmd) to each channel bound
     * for the account.
     */
    public void push(String account, String extension) {
        for (Map.Entry<String, List<String>> channel : channels.entrySet()) {
            if (channel.getKey().startsWith(account + "@")) {
                String chid = channel.getKey().substring(channel.getKey().lastIndexOf('/') + 1);
                channel.getValue().add("<iq id=\"push-" + UUID.randomUUID() + "\" chid=\"" + chid + "\" type=\"set\">"
                        + extension + "</iq>");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new MiCloudServer().register(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("MiCloud stand-in on 127.0.0.1:" + args[0]);
    }
}
