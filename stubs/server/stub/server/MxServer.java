package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Mi-talk (MX) server, on a CloudServer under api.chat.example/mx/. It keeps the
 * phone numbers that phones activate with their user ids (bindings) and answers the Mi-talk id of
 * a number from them, and keeps the MMS sent to Mi-talk ids (/mx/mms). Replies are
 * {"S":"OK","R":{...}} or {"S":"Err","R":reason}. The chat API
 * hosts the app's HostManager puts in place of api.chat.example take its crash reports under
 * /backyard/ and keep them (crashReports).
 */
public class MxServer implements CloudServer.Handler {
    public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
    public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();
    /** The MMS (encoded PDUs) handed to each Mi-talk id, in order. */
    public final Map<String, List<byte[]>> mms = new ConcurrentHashMap<String, List<byte[]>>();

    public MxServer(CloudServer cloud) {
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
}
