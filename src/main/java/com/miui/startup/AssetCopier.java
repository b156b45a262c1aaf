/*
 * Copies bundled assets into the directories given by StoragePaths. These are a native library
 * chosen by CPU ABI, the .ogg files under media, and an emoji archive that is unpacked and then
 * deleted. Every copy ends in copyStreamToFile, which creates the parent directory and writes the
 * file and sets its permissions only when that directory exists. Failures are logged and reported
 * through boolean results rather than thrown.
 */
package com.miui.startup;

import app.util.FileHelper;
import app.util.IoUtils;
import com.miui.storage.StoragePaths;
import miui.zip.ZipUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    /**
     * Returns false for a null context, and returns true without copying when the target already
     * exists unless force is set. On armeabi-v7a or x86 it first tries lib/<abi>/<name> and then
     * falls back to lib/armeabi/<name>; any other ABI, such as arm64-v8a, tries only the armeabi
     * path.
     */
    public static boolean copyJniLib(Context context, String jniFileName, boolean force) {
        boolean success = false;
        if (context != null) {
            Log.i("InitialUtils", "copy jni lib to data/app_lib/" + jniFileName);
            File dataDir = new File(StoragePaths.getDataPath());
            File out = new File(dataDir, jniFileName);
            if (force || !out.exists()) {
                String asset = null;
                String abi = Build.CPU_ABI;
                if ("armeabi-v7a".equals(abi) || "x86".equals(abi)) {
                    asset = "lib" + File.separator + abi + File.separator + jniFileName;
                }
                if (asset != null) {
                    success = copyAssetToFile(context, asset, out);
                }
                if (!success) {
                    success = copyAssetToFile(context, "lib/armeabi/" + jniFileName, out);
                }
                if (!success) {
                    Log.e("InitialUtils", "copy " + jniFileName + "failed");
                }
            } else {
                Log.i("InitialUtils", jniFileName + " already  exists");
                success = true;
            }
            return success;
        }
        return false;
    }

    /**
     * A missing asset makes open throw IOException, which is logged and gives false, and the
     * stream is closed on every path. Because copyStreamToFile returns nothing, true here reflects
     * only that the asset could be opened.
     */
    private static boolean copyAssetToFile(Context context, String assetResource, File out) {
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            in = assets.open(assetResource);
            if (in == null) {
                return false;
            }
            copyStreamToFile(in, out);
            return true;
        } catch (IOException e) {
            Log.i("InitialUtils", "copyAssetResourceToFile " + assetResource + "failed");
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Copies each media asset whose name ends in .ogg to the same name in the media path, closing
     * each stream before opening the next. Returns true when the listing and every open succeed,
     * even if there are no .ogg files. The first IOException stops the loop, so files before it
     * stay copied and files after it are skipped.
     */
    public static boolean copyBuiltInMediaFiles(Context context) {
        InputStream in = null;
        boolean result = false;
        try {
            File mediaDir = new File(StoragePaths.getMediaPath());
            AssetManager assets = context.getAssets();
            String[] mediaFileList = assets.list("media");
            if (mediaFileList != null) {
                for (String sound : mediaFileList) {
                    if (sound.endsWith(".ogg")) {
                        in = assets.open("media" + File.separator + sound);
                        if (in != null) {
                            copyStreamToFile(in, new File(mediaDir, sound));
                            in.close();
                            in = null;
                        }
                    }
                }
            }
            result = true;
        } catch (IOException e) {
            Log.e("InitialUtils", "copyBuiltInMediaFile failed", e);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    Log.e("InitialUtils", "exception occurs when close Inputstream : " + e2);
                }
            }
        }
        return result;
    }

    /**
     * Does nothing when either argument is null. If the parent directory still does not exist
     * after mkdirsWithPermissions, nothing is written and no error is raised.
     */
    public static void copyStreamToFile(InputStream in, File out) {
        if (in != null && out != null) {
            FileHelper.mkdirsWithPermissions(out.getParentFile(), 508, -1, -1);
            if (out.getParentFile().exists()) {
                FileHelper.writeStreamToFile(in, out);
                FileHelper.setPermissions(out.getAbsolutePath(), 508, -1, -1);
            }
        }
    }

    /**
     * Writes the emoji asset to emoji_origin in the emoji path, unzips all of it into that same
     * directory, then deletes the archive. Returns true only when the archive file existed after
     * the copy. An IOException is logged and gives false, while any other throwable is rethrown
     * after the stream is closed.
     */
    public static boolean copyEmojiFile(Context context) {
        boolean result = false;
        AssetManager assets = context.getAssets();
        InputStream in = null;
        try {
            in = assets.open("emoji");
            if (in != null) {
                String emojiOriginFileName = StoragePaths.getEmojiPath() + File.separator + "emoji_origin";
                File emojiFile = new File(emojiOriginFileName);
                copyStreamToFile(in, emojiFile);
                if (emojiFile.exists()) {
                    ZipUtils.unzipAll(emojiOriginFileName, StoragePaths.getEmojiPath());
                    emojiFile.delete();
                    result = true;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("InitialUtils", "exception occurs when close Inputstream : " + e);
                }
            }
        } catch (IOException e) {
            Log.e("InitialUtils", "exception occurs when copyEmojiFile : " + e);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    Log.e("InitialUtils", "exception occurs when close Inputstream : " + closeException);
                }
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    Log.e("InitialUtils", "exception occurs when close Inputstream : " + closeException);
                }
            }
            throw th;
        }
        return result;
    }
}
