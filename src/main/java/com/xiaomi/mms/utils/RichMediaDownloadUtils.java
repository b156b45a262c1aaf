package com.xiaomi.mms.utils;

import android.accounts.NetworkErrorException;

import com.xiaomi.mms.net.exception.InvalidTokenException;
import com.xiaomi.mms.net.exception.ServerErrorException;

import java.io.File;
import java.io.IOException;

import miui.net.micloudrichmedia.MiCloudRichMediaManager;
import miui.net.micloudrichmedia.MiCloudRichMediaSupportedFileType;
import miui.net.micloudrichmedia.MicloudDownload;
import mifx.miui.net.exception.MiCloudParameterError;
import mifx.miui.net.exception.MiCloudRichMediaServerException;

/**
 * Downloads a Mi-talk attachment, whole or as a thumbnail, into a file, and tells a refused token
 * from other server errors.
 */
public class RichMediaDownloadUtils {
    private static final String TYPE = MiCloudRichMediaSupportedFileType.MIXIN2;

    public static void download(MiCloudRichMediaManager manager, String fileId, File targetFile)
            throws InvalidTokenException, ServerErrorException, IOException {
        download(manager, fileId, targetFile, null, null);
    }

    /**
     * size is the thumbnail's "WxH", scaleMode one of ThumbMode.Scale; a null size downloads the
     * whole file.
     */
    public static void download(MiCloudRichMediaManager manager, String fileId, File targetFile, String size,
            String scaleMode) throws InvalidTokenException, ServerErrorException, IOException {
        MicloudDownload.Result result;
        try {
            result = size == null ? manager.download2(fileId, TYPE, targetFile)
                    : manager.downloadThumb2(fileId, TYPE, targetFile, size, scaleMode);
        } catch (NetworkErrorException | MiCloudParameterError e) {
            throw new IOException(e);
        } catch (MiCloudRichMediaServerException e) {
            if (e.statusCode == 401) {
                throw new InvalidTokenException(e.getMessage());
            }
            throw new ServerErrorException(e.getMessage());
        }
        if (result != MicloudDownload.Result.OK) {
            throw new IOException("download of " + fileId + " ended with " + result);
        }
    }
}
