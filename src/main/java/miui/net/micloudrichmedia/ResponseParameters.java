package miui.net.micloudrichmedia;

import org.json.JSONObject;

/**
 * The parts of a rich media server reply: its code (0 is success), its data and its description.
 */
class ResponseParameters {
    int mCode;
    JSONObject mData;
    String mDescription;

    static ResponseParameters parseResponse(JSONObject response) {
        ResponseParameters p = new ResponseParameters();
        p.mCode = response.optInt("code", -1);
        p.mData = response.optJSONObject("data");
        p.mDescription = response.optString("description");
        return p;
    }
}
