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
        try {
            check(manager.download2(fileId, TYPE, targetFile), fileId);
        } catch (NetworkErrorException e) {
            throw new IOException(e);
        } catch (MiCloudParameterError e) {
            throw new IOException(e);
        } catch (MiCloudRichMediaServerException e) {
            throwServerError(e);
        }
    }

    /**
     * size is the thumbnail's "WxH", scaleMode one of ThumbMode.Scale.
     */
    public static void download(MiCloudRichMediaManager manager, String fileId, File targetFile, String size,
            String scaleMode) throws InvalidTokenException, ServerErrorException, IOException {
        try {
            check(manager.downloadThumb2(fileId, TYPE, targetFile, size, scaleMode), fileId);
        } catch (NetworkErrorException e) {
            throw new IOException(e);
        } catch (MiCloudParameterError e) {
            throw new IOException(e);
        } catch (MiCloudRichMediaServerException e) {
            throwServerError(e);
        }
    }

    private static void check(MicloudDownload.Result result, String fileId) throws IOException {
        if (result != MicloudDownload.Result.OK) {
            throw new IOException("download of " + fileId + " ended with " + result);
        }
    }

    private static void throwServerError(MiCloudRichMediaServerException e)
            throws InvalidTokenException, ServerErrorException {
        if (e.statusCode == 401) {
            throw new InvalidTokenException(e.getMessage());
        }
        throw new ServerErrorException(e.getMessage());
    }
}
