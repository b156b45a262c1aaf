/*
 * Updates the web-view page resources at most once per 24 hours. It downloads a hash file and each
 * changed resource into a temp directory, checking every resource's SHA-1. Only after all are
 * verified does it copy them into the live directory, then the hash file, record the update time
 * and broadcast a change. On every exit the temp directory is deleted and the service's updating
 * flag is cleared under its lock.
 */
package com.miui.yellowpage.providers.yellowpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.yellowpage.model2.ResourceEntry;
import com.miui.yellowpage.query.FileHelper;
import com.miui.yellowpage.query.WebResourceSettings;
import com.miui.yellowpage.query.WebViewPaths;
import com.miui.yellowpage.service.YellowPageUrls;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import mifx.miui.provider.yellowpage.utils.YellowPageLog;

class WebResourceUpdateTask implements Runnable {
    
    final YellowPageUpdateService service;
    final Context context;
    
    WebResourceUpdateTask(YellowPageUpdateService service, Context context) {
        this.service = service;
        this.context = context;
    }
    
    @Override
    public void run() {
        // Declared outside the try so the finally block can delete the temp dir; it is still null
        // if the 24-hour check returns early.
        File file = null;
        try {
            // Math.abs means a stored time more than a day in the future also triggers an update,
            // e.g. a clock moved back two days.
            long lastUpdate = WebResourceSettings.getLastUpdateTime(context);
            // Update at most once a day (86400000 ms)
            if (Math.abs(System.currentTimeMillis() - lastUpdate) > 86400000L) {
                YellowPageLog.debug("YellowPageUpdateService", "Start to update web view resources");
            } else {
                YellowPageLog.debug("YellowPageUpdateService", "updated in recent 24 hours, quit");
                return;
            }
            file = new File(WebViewPaths.getWebViewTempDir(context));
            if (file.exists() || file.mkdir()) {
                // The hash file goes to the temp location first; it reaches the live location only
                // after every resource is downloaded, verified and copied.
                if (FileHelper.downloadFile(context, YellowPageUrls.hostUrl, WebViewPaths.getWebViewTempHashFile(context))) {
                    List<ResourceEntry> list = service.getChangedResources(context);
                    if (list.size() > 0) {
                        // Download every changed resource into the temp dir and verify its hash
                        Iterator<ResourceEntry> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ResourceEntry entry = iterator.next();
                            // Rejects empty keys and keys that resolve outside the temp dir, such
                            // as "../x"; one bad key aborts the whole run before anything is
                            // copied into the live dir.
                            if (!isInsideDir(WebViewPaths.getWebViewTempDir(context), entry.getKey())) {
                                YellowPageLog.error("YellowPageUpdateService", "Invalid resource key " + entry.getKey() + ", will stop update web view page resources");
                                return;
                            }
                            String localFile = WebViewPaths.getWebViewTempDir(context) + "/" + entry.getKey();
                            if (!FileHelper.downloadFile(context, entry.getUrl(), localFile)) {
                                YellowPageLog.error("YellowPageUpdateService", "Download " + entry.getKey() + " fail, try one time");
                                // A single retry: two failed downloads of the same entry abort the
                                // run.
                                if (!FileHelper.downloadFile(context, entry.getUrl(), localFile)) {
                                    YellowPageLog.error("YellowPageUpdateService", "Download " + entry.getKey() + " fail in one try, will stop update web view page resources");
                                    return;
                                }
                            }
                            // A SHA-1 mismatch aborts before the copy loop, so the live directory
                            // stays as it was.
                            if (!TextUtils.equals(entry.getHash(), FileHelper.getFileSha1(localFile))) {
                                YellowPageLog.error("YellowPageUpdateService", "The downloaded file " + localFile + " is not consistent with remote");
                                return;
                            }
                        }
                        // Move the verified resources from the temp dir into place
                        Iterator<ResourceEntry> copyIterator = list.iterator();
                        while (copyIterator.hasNext()) {
                            ResourceEntry entry = copyIterator.next();
                            // Keys are checked again against the live directory, since they are
                            // now joined onto that path.
                            if (!isInsideDir(WebViewPaths.getWebViewDir(context), entry.getKey())) {
                                YellowPageLog.error("YellowPageUpdateService", "Invalid resource key " + entry.getKey() + ", will stop update web view page resources");
                                return;
                            }
                            String from = WebViewPaths.getWebViewTempDir(context) + "/" + entry.getKey();
                            String to = WebViewPaths.getWebViewDir(context) + "/" + entry.getKey();
                            // A failure here returns before the hash file and update time are
                            // written, so the 24-hour check does not hold back the next attempt.
                            if (!FileHelper.copyFile(from, to)) {
                                YellowPageLog.error("YellowPageUpdateService", "Copy " + from + " to " + to + " fails");
                                return;
                            }
                        }
                        // Copied after all resources, so the live hash file is written only once
                        // the full set is in place.
                        if (!FileHelper.copyFile(WebViewPaths.getWebViewTempHashFile(context), WebViewPaths.getWebViewHashFile(context))) {
                            YellowPageLog.error("YellowPageUpdateService", "Copy build file failed");
                            return;
                        }
                        YellowPageLog.debug("YellowPageUpdateService", "Download all web resouces files successful !!!!");
                        // Set only on full success; the "no difference" branch and every failure
                        // leave the time unchanged, so those runs are retried next time.
                        WebResourceSettings.setLastUpdateTime(context, System.currentTimeMillis());
                        service.getApplicationContext().sendBroadcast(new Intent("com.miui.yellowpage.web_page_resources_updated"));
                    } else {
                        YellowPageLog.debug("YellowPageUpdateService", "no difference, quit");
                    }
                } else {
                    YellowPageLog.error("YellowPageUpdateService", "Download build files fails");
                }
            } else {
                YellowPageLog.error("YellowPageUpdateService", "create " + file.getName() + " failed");
            }
        } catch (Exception e) {
            // Any exception, including IOException from path resolution, is printed; the finally
            // block still runs.
            e.printStackTrace();
        } finally {
            // Runs on every exit path, success or failure, so staged files never outlive the task.
            if (!FileHelper.deleteFileOrDir(file)) {
                YellowPageLog.error("YellowPageUpdateService", "Delete temp web view resources fails");
            }
            // Clears the shared updating flag under YellowPageUpdateService.sLock, even after an
            // exception.
            synchronized (YellowPageUpdateService.sLock) {
                YellowPageUpdateService.sUpdatingWebResources = false;
            }
        }
    }

    /**
     * Resolves both paths canonically, removing "." and ".." and following symlinks, and accepts
     * the key only if it lands strictly below dir.
     */
    private static boolean isInsideDir(String dir, String key) throws IOException {
        if (key == null || key.length() == 0) {
            return false;
        }
        String basePath = new File(dir + "/").getCanonicalPath();
        // The trailing separator keeps a sibling such as "/d/webx" from matching base "/d/web".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String childPath = new File(dir + "/" + key).getCanonicalPath();
        // Example: dir "/d/web" and key "../webx/f" give child "/d/webx/f", which does not start
        // with "/d/web/", so the result is false.
        return childPath.startsWith(basePath) && childPath.length() > basePath.length();
    }
}
