/*
 * Copies the thumbnail zip out of the app's assets into the thumbnail directory, unpacks it there,
 * then deletes the copied archive.
 */
package com.miui.yellowpage.providers.yellowpage;

class AssetExtractTask implements Runnable {
    
    final ThumbnailManager host;
    
    AssetExtractTask(ThumbnailManager host) {
        this.host = host;
    }
    
    @Override
    public void run() {
        // The zip is staged inside the same directory it is unpacked into, so the delete below
        // removes only the archive and keeps the extracted files.
        String temp = com.miui.yellowpage.query.ThumbnailPaths.getThumbnailDir(host.mContext) + "/" + com.miui.yellowpage.query.ThumbnailPaths.getThumbnailZipName(host.mContext);
        com.miui.yellowpage.query.FileHelper.copyAsset(host.mContext.getAssets(), com.miui.yellowpage.query.ThumbnailPaths.getThumbnailZipName(host.mContext), temp);
        miui.zip.ZipUtils.unzipAll(temp, com.miui.yellowpage.query.ThumbnailPaths.getThumbnailDir(host.mContext));
        com.miui.yellowpage.query.FileHelper.deleteFile(temp);
    }
}
