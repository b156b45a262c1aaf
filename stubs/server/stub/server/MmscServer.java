package stub.server;

import android.content.Context;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a carrier's MMSC, served by a CloudServer under the MMSC's host. A posted send
 * request is kept under a new content location and answered with a send confirmation; each of its
 * recipients gets a notification to push (pushes). A GET of a location answers the kept message
 * as a retrieve confirmation; a posted notify-response marks it as delivered.
 */
public class MmscServer implements CloudServer.Handler {
    private final String host;
    private final Context context;
    public final Map<String, SendReq> messages = new ConcurrentHashMap<String, SendReq>();
    public final Map<String, List<byte[]>> pushes = new ConcurrentHashMap<String, List<byte[]>>();
    public final List<String> delivered = new ArrayList<String>();

    /** The context is what the PDU composer asks for; it reads no data through it. */
    public MmscServer(CloudServer cloud, String host, Context context) {
        this.host = host;
        this.context = context;
        cloud.handle(host, "/", this);
    }

    @Override
    public void handle(CloudServer.Call call) throws IOException {
        if ("GET".equals(call.method)) {
            SendReq req = messages.get(call.path);
            if (req == null) {
                call.reply(404, "no message at " + call.path);
                return;
            }
            call.reply(200, retrieveConf(req));
            return;
        }
        GenericPdu pdu = new PduParser(call.body, true).parse();
        if (pdu instanceof SendReq) {
            SendReq req = (SendReq) pdu;
            String id = "m" + (messages.size() + 1);
            String location = "/mms/" + id;
            messages.put(location, req);
            String from = req.getFrom() == null ? "unknown" : req.getFrom().getString();
            for (EncodedStringValue to : req.getTo()) {
                String recipient = to.getString().replace("/TYPE=PLMN", "");
                List<byte[]> queue = pushes.get(recipient);
                if (queue == null) {
                    queue = new ArrayList<byte[]>();
                    pushes.put(recipient, queue);
                }
                queue.add(notificationInd("T" + id, from, "http://" + host + location, call.body.length));
            }
            call.reply(200, sendConf(req.getTransactionId(), id));
        } else if (pdu instanceof NotifyRespInd) {
            delivered.add(new String(((NotifyRespInd) pdu).getTransactionId()));
            call.reply(200, new byte[0]);
        } else {
            call.reply(400, "not a PDU the MMSC takes");
        }
    }

    private byte[] retrieveConf(SendReq req) throws IOException {
        try {
            RetrieveConf conf = new RetrieveConf();
            conf.setTransactionId(req.getTransactionId());
            conf.setFrom(req.getFrom());
            for (EncodedStringValue to : req.getTo()) {
                conf.addTo(to);
            }
            if (req.getSubject() != null) {
                conf.setSubject(req.getSubject());
            }
            conf.setDate(req.getDate() > 0 ? req.getDate() : System.currentTimeMillis() / 1000);
            conf.setContentType(req.getContentType());
            conf.setMessageId(("id-" + req.hashCode()).getBytes());
            conf.setBody(req.getBody());
            return new PduComposer(context, conf).make();
        } catch (com.google.android.mms.InvalidHeaderValueException e) {
            throw new IOException(e);
        }
    }

    private static void text(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes();
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void longInteger(ByteArrayOutputStream out, long value) {
        int size = 1;
        while (size < 8 && (value >>> (8 * size)) != 0) {
            size++;
        }
        out.write(size);
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    /** m-send-conf, status Ok, with the message id it was given. */
    private static byte[] sendConf(byte[] transactionId, String messageId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8c);
        out.write(0x81);
        out.write(0x98);
        text(out, transactionId == null ? "" : new String(transactionId));
        out.write(0x8d);
        out.write(0x92);
        out.write(0x92);
        out.write(0x80);
        out.write(0x8b);
        text(out, messageId);
        return out.toByteArray();
    }

    /** m-notification-ind: who sent it, where to fetch it, how big it is, valid for a week. */
    private static byte[] notificationInd(String transactionId, String from, String location, long size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8c);
        out.write(0x82);
        out.write(0x98);
        text(out, transactionId);
        out.write(0x8d);
        out.write(0x92);
        byte[] address = from.getBytes();
        out.write(0x89);
        out.write(address.length + 2);
        out.write(0x80);
        text(out, from);
        out.write(0x8a);
        out.write(0x80);
        out.write(0x8e);
        longInteger(out, size);
        ByteArrayOutputStream expiry = new ByteArrayOutputStream();
        expiry.write(0x81);
        longInteger(expiry, 7 * 24 * 3600);
        out.write(0x88);
        out.write(expiry.size());
        out.write(expiry.toByteArray(), 0, expiry.size());
        out.write(0x83);
        text(out, location);
        return out.toByteArray();
    }
}
