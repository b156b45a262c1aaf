package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in for the Mi-talk (MX) server, on a CloudServer under api.chat.example/mx/. It keeps the
 * phone numbers that phones activate with their user ids (bindings) and answers the Mi-talk id of
 * a number from them, and keeps the MMS sent to Mi-talk ids (/mx/mms). Replies are
 * {"S":"OK","R":{...}} or {"S":"Err","R":reason}. The chat API
 * hosts the app's HostManager puts in place of api.chat.example take its crash reports under
 * /backyard/ and keep them (crashReports). The upload hosts take files whole or in slices under
 * /upload/ (upload).
 */
public class MxServer implements CloudServer.Handler {
    public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
    public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();
    /** The MMS (encoded PDUs) handed to each Mi-talk id, in order. */
    public final Map<String, List<byte[]>> mms = new ConcurrentHashMap<String, List<byte[]>>();
    /** Uploaded files by their links, and the uploads still open by their tmpids. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, ByteArrayOutputStream> openUploads = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    /** While set, blocks after the first slice are refused, as when the network drops. */
    public volatile boolean refuseBlocks;
    private final CloudServer cloud;

    public MxServer(CloudServer cloud) {
        this.cloud = cloud;
        cloud.handle("edge.store.example", "/upload/", this::upload);
        cloud.handle("store.example", "/upload/", this::upload);
        cloud.handle("api.chat.example", "/mx/", this);
        cloud.handle("edge.service.example", "/backyard/", this);
        cloud.handle("service.example", "/backyard/", this);
    }

    /** A number by its digits only, so that "+86 138-0013-8000" and "8613800138000" agree. */
    static String key(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    @Override
    public void handle(CloudServer.Call call) throws IOException {
        try {
            JSONObject reply = new JSONObject();
            if (call.path.equals("/mx/activate")) {
                String uid = call.params.get("uid");
                String phone = call.params.get("phone");
                if (uid == null || uid.isEmpty() || key(phone).isEmpty()) {
                    call.replyJson(reply.put("S", "Err").put("R", "malformed"));
                    return;
                }
                bindings.put(key(phone), uid);
                call.replyJson(reply.put("S", "OK").put("R", new JSONObject().put("mid", uid)));
            } else if (call.path.startsWith("/backyard/")) {
                crashReports.add(call.params);
                call.replyJson(reply.put("S", "OK"));
            } else if (call.path.equals("/mx/mms")) {
                String to = call.params.get("to");
                if (to == null || to.isEmpty() || call.body.length == 0) {
                    call.replyJson(reply.put("S", "Err").put("R", "malformed"));
                    return;
                }
                for (String mid : to.split(",")) {
                    mms.computeIfAbsent(mid, k -> new CopyOnWriteArrayList<byte[]>()).add(call.body);
                }
                call.replyJson(reply.put("S", "OK").put("R", new JSONObject()));
            } else if (call.path.equals("/mx/mid")) {
                call.replyJson(reply.put("S", "OK").put("R", new JSONObject().putOpt("mid",
                        bindings.get(key(call.params.get("phone"))))));
            } else {
                call.reply(404, "no such MX call");
            }
        } catch (JSONException e) {
            call.reply(500, e.getMessage());
        }
    }

    /**
     * A first slice (st=1) opens an upload under a new tmpid; each block adds its bytes at its
     * offset; the last part (st=2) closes it and, when its crc32 agrees, gives its link (files).
     */
    private void upload(CloudServer.Call call) throws IOException {
        try {
            JSONObject reply = new JSONObject();
            String tmpId = call.params.get("tmpid");
            ByteArrayOutputStream held = tmpId == null ? new ByteArrayOutputStream() : openUploads.get(tmpId);
            if (!cloud.sessions.containsKey(String.valueOf(call.params.get("token")))) {
                call.replyJson(reply.put("S", "Err").put("R", "401"));
                return;
            }
            if (held == null) {
                call.replyJson(reply.put("S", "Err").put("R", "404"));
                return;
            }
            if (tmpId != null && (refuseBlocks || Long.parseLong(call.params.get("offset")) != held.size())) {
                call.replyJson(reply.put("S", "Err").put("R", "offset"));
                return;
            }
            String body = new String(call.body, "ISO-8859-1");
            int start = body.indexOf("\r\n\r\n") + 4;
            held.write(call.body, start, body.lastIndexOf("\r\n--") - start);
            if ("1".equals(call.params.get("st")) && tmpId != null) {
                call.replyJson(reply.put("S", "OK").put("R", new JSONObject()));
                return;
            }
            if ("1".equals(call.params.get("st"))) {
                tmpId = Long.toHexString(new Random().nextLong());
                openUploads.put(tmpId, held);
                call.replyJson(reply.put("S", "OK").put("R", new JSONObject().put("tmpid", tmpId)
                        .put("down.url", "http://fetch.example/tmp/" + tmpId).put("_hostingserver", "store.example")));
                return;
            }
            CRC32 crc = new CRC32();
            crc.update(held.toByteArray());
            if (!String.valueOf((int) crc.getValue()).equals(call.params.get("crc32"))) {
                call.replyJson(reply.put("S", "Err").put("R", "crc32"));
                return;
            }
            if (tmpId != null) {
                openUploads.remove(tmpId);
            }
            String resId = Long.toHexString(new Random().nextLong());
            String link = "http://fetch.example/" + resId + "/" + call.params.get("fn");
            files.put(link, held.toByteArray());
            call.replyJson(reply.put("S", "OK").put("R", new JSONObject().put("resid", resId).put("link", link)));
        } catch (JSONException e) {
            call.reply(500, e.getMessage());
        }
    }
}
