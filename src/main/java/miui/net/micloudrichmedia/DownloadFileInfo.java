/*
 * Carries the download URL, key, file id and SHA-1 digest read from one download-URL response.
 */
package miui.net.micloudrichmedia;

class DownloadFileInfo {
    public String ckey;
    public String fileId;
    public String fileSha1;
    public String tmpUrl;
    final Utils utils;

    DownloadFileInfo(Utils utils) {
        this.utils = utils;
    }
}
