package com.xiaomi.smack.packet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK's packet extension: an XML element with its namespace, attributes,
 * text and child elements.
 */
public class b_2 {
    private final String name;
    private final String namespace;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<b_2> children = new ArrayList<b_2>();
    private String text;

    public b_2(String name, String namespace, String[] keys, String[] values) {
        this.name = name;
        this.namespace = namespace;
        for (int i = 0; i < keys.length; i++) {
            attributes.put(keys[i], values[i]);
        }
    }

    static b_2 parse(Element element) {
        b_2 extension = new b_2(element.getTagName(), element.hasAttribute("xmlns") ? element.getAttribute("xmlns") : null,
                new String[0], new String[0]);
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            if (!"xmlns".equals(attribute.getNodeName())) {
                extension.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                extension.a(parse((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
                extension.text = child.getNodeValue();
            }
        }
        return extension;
    }

    String getName() {
        return name;
    }

    String getNamespace() {
        return namespace;
    }

    public List<b_2> oQ() {
        return children;
    }

    public String cM(String attribute) {
        return attributes.get(attribute);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void a(b_2 child) {
        children.add(child);
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<").append(name);
        if (namespace != null) {
            xml.append(" xmlns=\"").append(g.escape(namespace)).append('"');
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (attribute.getValue() != null) {
                xml.append(' ').append(attribute.getKey()).append("=\"").append(g.escape(attribute.getValue())).append('"');
            }
        }
        xml.append('>');
        if (text != null) {
            xml.append(g.escape(text));
        }
        for (b_2 child : children) {
            xml.append(child.toXml());
        }
        return xml.append("</").append(name).append('>').toString();
    }
}
