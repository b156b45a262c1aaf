/*
 * Picks log files for deletion during a directory listing. A .log name qualifies if its file is
 * dated more than a second after the filter was created, or is more than 24 hours old.
 */
package com.xiaomi.common.library.debug;

import java.io.File;
import java.io.FilenameFilter;

final class OldLogFilter implements FilenameFilter {

    final long time;
    final long maxAgeMillis = 86400000L;
    /**
     * Limits matches to 20 per filter instance, and each cleanup pass creates a new filter.
     */
    int count = 20;

    OldLogFilter() {
        this.time = System.currentTimeMillis();
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean accept = false;

        if (count > 0) {
            if (filename.endsWith(".log")) {
                File file = new File(dir, filename);
                long lastModified = file.lastModified();
                if ((file.isFile() && lastModified > time + 1000)
                        || time - lastModified > maxAgeMillis) {
                    accept = true;
                    count--;
                }
            }
        }

        return accept;
    }

}
