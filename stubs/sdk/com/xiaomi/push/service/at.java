package com.xiaomi.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.smack.packet.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the push SDK's channel client (the SDK is not served). It holds one channel to the
 * push server, over HTTP at CHANNEL_URL: a(...) binds it with the account's token, c(...) sends a
 * packet on it, and a thread polls the server for the packets it pushes. As the SDK does, it tells
 * the app by broadcast: com.xiaomi.push.channel_opened (ext_succeeded, ext_reason_msg),
 * channel_closed, and new_iq or new_msg with the packet's bundle under ext_packet, each with the
 * channel id under ad.ZE.
 */
public class at {
    private static final String CHANNEL_URL = "http://push.micloud.example/channel/";
    private static final long POLL_INTERVAL_MS = 200;
    private static at sInstance;

    private final Context mContext;
    private volatile String mUser;
    private volatile String mChid;

    private at(Context context) {
        mContext = context;
    }

    public static synchronized at ea(Context context) {
        if (sInstance == null) {
            sInstance = new at(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Closes the channel.
     */
    public void zM() {
        String chid = mChid;
        mUser = null;
        mChid = null;
        if (chid != null) {
            mContext.sendBroadcast(intent("com.xiaomi.push.channel_closed", chid));
        }
    }

    /**
     * Binds the channel chid for the user (account@xiaomi.com/resource) with the account's token.
     */
    public void a(String user, String chid, String token, String authMethod, String security, boolean kick,
            Map<String, String> clientExtras, Map<String, String> cloudExtras) {
        String reply;
        try {
            reply = call("bind", "user=" + encode(user) + "&chid=" + encode(chid) + "&token=" + encode(token)
                    + "&method=" + encode(authMethod));
        } catch (IOException e) {
            reply = "network-error";
        }
        boolean bound = "ok".equals(reply);
        Intent opened = intent("com.xiaomi.push.channel_opened", chid).putExtra("ext_succeeded", bound);
        if (bound) {
            mUser = user;
            mChid = chid;
            startPolling(user, chid);
        } else {
            opened.putExtra("ext_reason_msg", reply);
        }
        mContext.sendBroadcast(opened);
    }

    /**
     * Sends a packet on the bound channel.
     */
    public void c(g packet) {
        String user = mUser;
        if (user == null) {
            return;
        }
        try {
            call("send", "user=" + encode(user) + "&chid=" + encode(mChid) + "&xml=" + encode(packet.ev()));
        } catch (IOException e) {
            zM();
        }
    }

    private void startPolling(final String user, final String chid) {
        Thread poller = new Thread("push channel " + chid) {
            @Override
            public void run() {
                while (user.equals(mUser)) {
                    try {
                        String packets = call("poll", "user=" + encode(user) + "&chid=" + encode(chid));
                        for (String xml : packets.split("\n")) {
                            if (!xml.isEmpty()) {
                                deliver(chid, xml);
                            }
                        }
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (IOException | InterruptedException e) {
                        zM();
                    }
                }
            }
        };
        poller.setDaemon(true);
        poller.start();
    }

    private void deliver(String chid, String xml) {
        String action = xml.startsWith("<iq") ? "com.xiaomi.push.new_iq"
                : xml.startsWith("<message") ? "com.xiaomi.push.new_msg" : "com.xiaomi.push.new_pres";
        Bundle packet = new Bundle();
        packet.putString("ext_xml", xml);
        mContext.sendBroadcast(intent(action, chid).putExtra("ext_packet", packet));
    }

    private Intent intent(String action, String chid) {
        return new Intent(action).setPackage(mContext.getPackageName()).putExtra(ad.ZE, chid);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String call(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(CHANNEL_URL + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("push server answered " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            reply.write(buffer, 0, n);
        }
        in.close();
        return reply.toString("UTF-8");
    }
}
