package com.xiaomi.smack.packet;

import android.os.Bundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the push SDK's packet base class: each packet gives its XML through ev(). A packet
 * has an id, a sender, a receiver, a channel id, a type, extensions and maybe an error. The SDK
 * hands packets on in intents as bundles; here a bundle holds the packet's XML under "ext_xml".
 */
public abstract class g {
    private static int sNextId;

    String id;
    String from;
    String to;
    String chid;
    String type;
    private e error;
    private final List<b_2> extensions = new ArrayList<b_2>();

    protected g() {
        synchronized (g.class) {
            id = "stand-in-" + (++sNextId);
        }
    }

    protected g(Bundle bundle) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bundle.getString("ext_xml").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            id = root.getAttribute("id");
            from = root.getAttribute("from");
            to = root.getAttribute("to");
            chid = root.getAttribute("chid");
            type = root.getAttribute("type");
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    b_2 extension = b_2.parse((Element) child);
                    if ("error".equals(extension.getName())) {
                        error = new e(extension.cM("reason"));
                    } else {
                        extensions.add(extension);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not a packet: " + bundle, e);
        }
    }

    public abstract String ev();

    /**
     * The packet as the SDK's intents carry it.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ext_xml", ev());
        return bundle;
    }

    public void eT(String chid) {
        this.chid = chid;
    }

    public void eU(String from) {
        this.from = from;
    }

    public void eW(String to) {
        this.to = to;
    }

    public void b(b_2 extension) {
        extensions.add(extension);
    }

    public b_2 Z(String name, String namespace) {
        for (b_2 extension : extensions) {
            if (extension.getName().equals(name) && namespace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    public e uW() {
        return error;
    }

    String toXml(String tag) {
        StringBuilder xml = new StringBuilder("<").append(tag);
        String[][] attributes = {{"id", id}, {"from", from}, {"to", to}, {"chid", chid}, {"type", type}};
        for (String[] attribute : attributes) {
            if (attribute[1] != null && !attribute[1].isEmpty()) {
                xml.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
            }
        }
        xml.append('>');
        for (b_2 extension : extensions) {
            xml.append(extension.toXml());
        }
        if (error != null) {
            xml.append("<error reason=\"").append(escape(error.getReason())).append("\"/>");
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
