package com.xiaomi.mms.mx.data;

/**
 * A file of a Mi-talk message: kept on the rich media server under shareId, and on the phone
 * under filename once downloaded; a voice message also has its length.
 */
public class Attachment {
    public long attId;
    public String filename;
    public String shareId;
    /** The length of a voice message in milliseconds. */
    public long playTime;
}
