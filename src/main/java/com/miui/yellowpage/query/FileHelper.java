/*
 * Static file utilities that read local files as text or bytes, copy assets and files, download a
 * URL to a path, delete trees recursively and compute a file's SHA-1 digest. Every method catches
 * its own I/O errors, prints the stack trace and reports failure through a null or false result
 * rather than throwing. createFile is the shared step that makes missing parent directories and
 * the empty target before downloadFile and copyFile write to it, and getFileSha1 builds on
 * readFileBytes.
 */
package com.miui.yellowpage.query;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import mifx.miui.net.CloudCoder;
import mifx.miui.provider.yellowpage.download.FileDownloader;

public class FileHelper {
    private static Map<String, String[]> pendingCache = new HashMap<String, String[]>();

    /**
     * Returns null when the path is empty, the file does not exist or reading fails; otherwise the
     * whole file as one string.
     */
    public static String readFileText(String path) {
        String text = null;
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists()) {
                FileReader fileReader = null;
                BufferedReader br = null;
                try {
                    fileReader = new FileReader(file);
                    br = new BufferedReader(fileReader);

                    String line = null;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        // readLine strips line terminators and nothing is added back, so a file
                        // with the lines "a" and "b" yields "ab".
                        builder.append(line);
                    }
                    text = builder.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Returns null for an empty path, a missing file, a zero-length file or any exception while
     * reading; otherwise the full contents.
     */
    public static byte[] readFileBytes(String path) {
        byte[] result = null;
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists() && file.length() > 0) {
                InputStream is = null;
                ByteArrayOutputStream bos = null;
                try {
                    is = new FileInputStream(file);
                    byte[] buffer = new byte[16 * 1024];
                    // Reads 16 KB chunks until read reports no more bytes; the output buffer is
                    // created on the first chunk.
                    for(int n = 0; (n = is.read(buffer)) > 0;) {
                        if(bos == null) {
                            bos = new ByteArrayOutputStream();
                        }
                        bos.write(buffer, 0, n);
                    }
                    result = bos.toByteArray();
                } catch(Exception e) {
                    e.printStackTrace();
                }finally {
                    if(bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies an asset to destPath in 128 KB chunks, creating parent directories and the file when
     * absent. An existing file is opened with FileOutputStream, which truncates it, so its old
     * contents are replaced. If the file cannot be created the method logs and returns early, and
     * the finally block still closes the asset stream already opened. Errors are only printed, so
     * callers cannot tell whether the copy succeeded.
     */
    public static void copyAsset(AssetManager resources, String assetPath, String destPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buff = new byte[128 * 1024];
            inputStream = resources.open(assetPath);
            int readcount = 0;
            File dest = new File(destPath);
            if(!dest.exists()) {
                File parent = dest.getParentFile();
                if(!parent.exists()) {
                    parent.mkdirs();
                }
                if(!dest.createNewFile()) {
                    Log.e("Files", "Create file " + dest.getName() + " failed");
                    return;
                }
            }
            outputStream = new FileOutputStream(dest);
            while ((readcount = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, readcount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads url into path with a FileDownloader and returns true only on success. An empty url
     * or path returns false before any downloader is created; a failed createFile or an I/O error
     * also returns false.
     */
    public static boolean downloadFile(Context context, String url, String path) {
        boolean result = false;
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            FileDownloader client = new FileDownloader(context, url);
            FileOutputStream outputStream = null;
            try {
                if(createFile(path)) {
                    outputStream = new FileOutputStream(new File(path));
                    // Only a return value of 0 from download is treated as success.
                    if(client.download(outputStream) == 0) {
                        Log.d("Files", "Download file " + path + " success");
                        result = true;
                    } else {
                        Log.d("Files", "Download file " + path + " failed");
                        result = false;
                    }
                } else {
                    Log.e("Files", "Create file " + path + " fails");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d("Files", "The url or dest path should be null");
        }
        return result;
    }

    /**
     * Creates destPath first so its parent directories exist, then delegates the copy to
     * android.os.FileUtils.copyFile; returns false if creation fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        boolean result = false;
        if(createFile(destPath)) {
            result = FileUtils.copyFile(src, dest);
        }
        return result;
    }

    /**
     * delete the file or directory in the path
     * @param path a path of the file for delete
     * @return a boolean about if the file is deleted successfully
     */
    public static boolean deleteFile(String path) {
        return deleteFileOrDir(new File(path));
    }

    /**
     * delete the file or directory
     * @param fd a File instance of the file to delete
     * @return a boolean about if the file is deleted successfully
     */
    public static boolean deleteFileOrDir(File fd) {
        // A null or missing file returns false, so deleting a path that is already gone reports
        // failure.
        if(fd == null || !fd.exists()) {
            return false;
        }
        // Directories are emptied depth-first; the first child that cannot be deleted stops the
        // walk and returns false, leaving later children in place. When every child is removed the
        // directory itself is deleted and the method returns true.
        if(fd.isDirectory()) {
            File[] files = fd.listFiles();
            for(File f : files) {
                if(!deleteFileOrDir(f)) {
                    return false;
                }
            }
            fd.delete();
        } else {
            return fd.delete();
        }
        return true;
    }

    /**
     * Returns true when destPath already exists, even as a directory, or was just created;
     * otherwise makes the missing parent directories first. Returns false when the parent cannot
     * be made or createNewFile fails.
     */
    public static boolean createFile(String destPath) {
        boolean result = false;
        File destFile = new File(destPath);
        if(destFile.exists()) {
            result = true;
        } else {
            File parent = destFile.getParentFile();
            if(parent.exists()) {
                try {
                    result = destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if(parent.mkdirs()) {
                    try {
                        result = destFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Files", "Create file " + parent.getAbsolutePath() + " fails");
                }
            }
        }
        return result;
    }

    /**
     * Reads the whole file into memory and hashes it with CloudCoder.getDataSha1Digest; null when
     * the file is missing, empty or unreadable.
     */
    public static String getFileSha1(String path) {
        String sha1 = null;
        byte[] data = readFileBytes(path);
        if(data != null) {
            sha1 = CloudCoder.getDataSha1Digest(data);
        }
        return sha1;
    }
}
