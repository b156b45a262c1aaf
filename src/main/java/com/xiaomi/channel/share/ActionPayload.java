/*
 * Holds a share action, extra URI and version, and turns them into a JSON string with those three
 * keys.
 */
package com.xiaomi.channel.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPayload {
  public String action = "";
  public String extraUri = "";
  public int availableVersion = 0;

  public String toJsonString() {
    JSONObject json = new JSONObject();
    // Stays empty if any put throws, so a failure returns "" rather than partial JSON.
    String data = "";
    try {
      json.put("action", this.action);
      json.put("extraUri", this.extraUri);
      json.put("availableVersion", this.availableVersion);
      data = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return data;
  }
}
