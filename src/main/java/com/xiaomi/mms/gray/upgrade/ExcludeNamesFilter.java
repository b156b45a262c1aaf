/*
 * Picks the files deleteStaleApks may remove.
 */
package com.xiaomi.mms.gray.upgrade;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

final class ExcludeNamesFilter implements FilenameFilter {
    final Set excluded;

    ExcludeNamesFilter(Set set) {
        this.excluded = set;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Names in the set are rejected and the rest pass only with an .apk suffix: excluding
        // p_120.apk, p_119.apk passes and x.patch does not.
        return (this.excluded != null && this.excluded.contains(filename)) ? false : filename.endsWith(".apk");
    }
}
