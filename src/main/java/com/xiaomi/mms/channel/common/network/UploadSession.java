/*
 * Server-side state that lets one file's sliced upload resume later.
 */
package com.xiaomi.mms.channel.common.network;

class UploadSession{
    String hostingServer;
    String tmpId;
    long resumeOffset;
    String downloadUrl;
}
