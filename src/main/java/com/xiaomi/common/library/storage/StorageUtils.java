package com.xiaomi.common.library.storage;

import android.content.Context;

import com.xiaomi.common.library.util.CommonUtils;

import java.io.File;

public class StorageUtils {
    /**
     * The "log" folder in the app's files on external storage, made if it is missing.
     */
    public static File getLogDirectory() {
        Context context = CommonUtils.getApplicationContext();
        File dir = new File(context.getExternalFilesDir(null), "log");
        CommonUtils.ensureDirectory(dir.getPath());
        return dir;
    }
}
