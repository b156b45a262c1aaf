/*
 * SAX handler that scans a SMIL document, counting par elements and, inside the first, recording
 * the text and image src and a media type code.
 */
package com.xiaomi.mms.providers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SmilHandler extends DefaultHandler {
    final MakeMmsPreviewService service;
    /**
     * Never decremented, so this counts par starts rather than nesting depth.
     */
    int depth = 0;
    String textSrc = null;
    int mediaType = 1;
    String imageSrc = null;

    SmilHandler(MakeMmsPreviewService service) {
        this.service = service;
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
        if (qName.equalsIgnoreCase("par")) {
            depth++;
            // more than one slide
            if (depth == 2) {
                mediaType = 6;
            }
        } else if (depth == 1) {
            if (qName.equalsIgnoreCase("text")) {
                textSrc = atts.getValue("src");
            } else if (qName.equalsIgnoreCase("img")) {
                mediaType = 2;
                imageSrc = atts.getValue("src");
            } else if (qName.equalsIgnoreCase("video")) {
                mediaType = 4;
            } else if (qName.equalsIgnoreCase("audio")) {
                mediaType = 3;
            }
        }
    }
}
