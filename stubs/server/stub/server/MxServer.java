package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Mi-talk (MX) server, on a CloudServer under api.chat.example/mx/. It keeps the
 * phone numbers that phones activate with their user ids (bindings) and answers the Mi-talk id of
 * a number from them. Replies are {"S":"OK","R":{...}} or {"S":"Err","R":reason}.
 */
public class MxServer implements CloudServer.Handler {
    public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();

    public MxServer(CloudServer cloud) {
        cloud.handle("api.chat.example", "/mx/", this);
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
