/*
 * Loads a table of mobile carriers and their MMS access points from a bundled raw XML resource,
 * and looks carriers up by mobile country and network code. The constructor builds a DOM parser,
 * then init parses the resource and loadCarriers turns each top-level element into a Carrier with
 * its names and Apn entries, filling the list that findCarrier scans. All loading happens once, at
 * construction. A parse or read error is only logged, which leaves the list empty or partly
 * filled.
 */
package com.xiaomi.mms.apn;

import android.content.Context;
import android.util.Log;

import com.miui.mmslite.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApnHelper {

    private Context mContext;
    private DocumentBuilder builder;
    /**
     * Created before the parser, so it is non-null even when parser setup fails, and findCarrier
     * then simply returns null.
     */
    private List<Carrier> carriers;
    private Element apnRoot;

    public ApnHelper(Context c) {
        mContext = c;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            carriers = new ArrayList<Carrier>();
            builder = docFactory.newDocumentBuilder();
            init();
        } catch (ParserConfigurationException e) {
            Log.d("ApnHelper", e.toString());
        }
    }

    private void init() {
        // Any failure in parsing or loading, including a missing attribute or a non-numeric code,
        // is caught below and logged; carriers added before the failure stay in the list.
        try {
            InputStream is =  mContext.getResources().openRawResource(R.raw.mms);
            Document doc = builder.parse(is);
            apnRoot = doc.getDocumentElement();
            loadCarriers();
        } catch (Exception e) {
            Log.d("ApnHelper", "init apn info error : " + e.toString());
        }
    }

    private void loadCarriers() {
        // Only direct children of the root are treated as carriers; text nodes such as whitespace
        // between elements are skipped by the element-type check.
        NodeList carrierNodes = apnRoot.getChildNodes();
        if(carrierNodes != null) {
            for(int i=0; i<carrierNodes.getLength(); i++) {
                Node n = carrierNodes.item(i);
                if(n != null && n.getNodeType() == Node.ELEMENT_NODE) {
                    // Each carrier element needs iso, mcc and mnc attributes; if one is missing,
                    // getNamedItem returns null and the resulting exception stops loading of this
                    // carrier and every later one.
                    String iso = n.getAttributes().getNamedItem("iso").getNodeValue();
                    String mcc = n.getAttributes().getNamedItem("mcc").getNodeValue();
                    String mnc = n.getAttributes().getNamedItem("mnc").getNodeValue();
                    Carrier carrier = new Carrier(iso, Integer.parseInt(mcc), Integer.parseInt(mnc));
                    // Children are walked sibling by sibling. A carrier child adds a display name
                    // and an apn child adds an access point; tag names match ignoring case, and
                    // other elements are ignored.
                    Node child = n.getFirstChild();
                    while(child != null) {
                        if(child.getNodeType() == Node.ELEMENT_NODE) {
                            if(child.getNodeName().equalsIgnoreCase("carrier")) {
                                String name = child.getTextContent();
                                carrier.addCarrierName(name);
                            }
                            if(child.getNodeName().equalsIgnoreCase("apn")) {
                                // An apn element needs name, mmsc, mmsport and mmsproxy
                                // attributes, and mmsport must parse as a decimal integer.
                                String apnName = child.getAttributes().getNamedItem("name").getNodeValue();
                                String mmsc = child.getAttributes().getNamedItem("mmsc").getNodeValue();
                                String mmsport = child.getAttributes().getNamedItem("mmsport").getNodeValue();
                                String mmsproxy = child.getAttributes().getNamedItem("mmsproxy").getNodeValue();
                                Apn apn = new Apn(apnName, mmsc, mmsproxy, Integer.parseInt(mmsport));
                                carrier.addApn(apn);
                            }
                        }
                        child = child.getNextSibling();
                    }
                    carriers.add(carrier);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first carrier whose mcc and mnc both match. It returns null
     * when no carrier matches or when loading failed.
     */
    public Carrier findCarrier(int mcc, int mnc) {
        for(Carrier carrier : carriers) {
            if(mcc == carrier.getMcc() && mnc == carrier.getMnc()) {
                return carrier;
            }
        }
        return null;
    }
}
