package com.xiaomi.mms.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.log.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies of the app's cached files.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies the file as a JPEG into the shared pictures folder; the copy's path, or null when the
     * storage can't be written.
     */
    public static String saveToSdcard(Context context, File file) {
        if (!StorageUtils.isUsable()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(com.miui.mmslite.R.string.application_name));
        File target = new File(dir, file.getName() + ".jpg");
        return dir.mkdirs() || dir.isDirectory() ? copy(file, target) : null;
    }

    /** A copy beside the file whose name ends with suffix, or null when it can't be made. */
    public static File copyWithSuffix(File file, String suffix) {
        String path = copy(file, new File(file.getPath() + suffix));
        return path == null ? null : new File(path);
    }

    private static String copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return to.getPath();
        } catch (IOException e) {
            Log.e(TAG, "cannot copy " + from + " to " + to, e);
            return null;
        }
    }
}
