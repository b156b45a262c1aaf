/*
 * Extracts the entries of a zip archive into a directory, either all of them or only those whose
 * names begin with given prefixes. Each target path is built as destDir/entryName and checked by
 * isInsideDir, so entries that would resolve outside destDir are skipped; the rest go through
 * StreamFileWriter.writeStream. Directory entries are skipped; writeStream makes the parent
 * directories.
 */
package miui.zip;

import ixtavex.android.app.TypedValueFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static void unzipFile(String zipFilePath, String destDir) {
        try {
            ZipFile zf = new ZipFile(zipFilePath);
            ArrayList<String> param = new ArrayList<String>();
            // An empty prefix matches every name, so all file entries are extracted.
            param.add("");
            extractMatching(zf, destDir, param, false, null);
            zf.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Any exception ends the loop silently, leaving later entries unextracted.
     */
    public static void extractMatching(ZipFile zf, String zipDir, ArrayList<String> matching, boolean withStatus, TypedValueFactory status) {
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                // Counts every entry, including directories and skipped ones.
                if (status != null) {
                    status.setProgress(status.getProgress() + 1);
                }
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String fileName = entry.getName();
                boolean match = false;
                // Stops at the first prefix hit; with res/ and lib/, lib/a.so matches and assets/x
                // does not.
                for (int i = matching.size() - 1; i >= 0; i--) {
                    if (fileName.startsWith(matching.get(i))) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    // With zipDir /data/out and entry a/b.txt, this gives /data/out/a/b.txt.
                    String target = String.format("%s/%s", zipDir, fileName);
                    if (!isInsideDir(zipDir, target)) {
                        continue;
                    }
                    InputStream is = zf.getInputStream(entry);
                    StreamFileWriter.writeStream(is, target);
                }
            }
        } catch (Exception e) {
        }
    }
    
    public static void unzipAll(String zipFilePath, String destDir) {
        try {
            ZipFile zf = new ZipFile(zipFilePath);
            extractAll(zf, destDir);
            zf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void extractAll(ZipFile zf, String zipDir) {
        Enumeration<? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) {
        	continue;
            }
            String fileName = entry.getName();
            // An IOException is caught per entry, so one failing entry does not stop the rest.
            try {
        	String target = String.format("%s/%s", zipDir, fileName);
        	if (!isInsideDir(zipDir, target)) {
        	    continue;
        	}
        	InputStream is = zf.getInputStream(entry);
        	StreamFileWriter.writeStream(is, target);
            } catch (IOException e) {
        	e.printStackTrace();
            }
        }
    }

    private static boolean isInsideDir(String zipDir, String target) throws IOException {
        // The trailing separator stops /data/out from matching /data/outside/x. Canonical paths
        // resolve .. segments and symlinks, so a/../../x falls outside.
        String base = new File(String.format("%s/", zipDir)).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(target).getCanonicalPath().startsWith(base);
    }

}
