package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mifx.miui.util.CommonUtils;

/**
 * Stand-in for the MiCloud servers of the sync and update jobs, on a CloudServer (a test rule
 * starts one): the data-version service, which answers each asked service name with the version
 * it holds for it (versions).
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec, httpclient, httpcore> stub.server.MiCloudServer PORT,
 * then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class MiCloudServer extends ExternalResource {
    public static final String DATA_UPDATE = "sys.api.service.example";

    /**
     * The data version of each service name.
     */
    public final Map<String, Long> versions = new ConcurrentHashMap<String, Long>();

    public CloudServer cloud;

    @Override
    protected void before() throws IOException {
        cloud = CloudServer.start();
        register(cloud);
    }

    @Override
    protected void after() {
        cloud.stop();
    }

    private void register(CloudServer cloud) {
        cloud.handle(DATA_UPDATE, "/cspmisc/service/version", this::versions);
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
                if (version != null) {
                    data.put(names.getString(i), version);
                }
            }
            call.replyJson(new JSONObject().put("code", 0).put("result", "ok").put("description", "").put("data", data));
        } catch (JSONException e) {
            call.reply(400, "bad content: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        new MiCloudServer().register(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("MiCloud stand-in on 127.0.0.1:" + args[0]);
    }
}
