/*
 * Creates a directory and any missing ancestors, applying FileUtils permissions to each one it
 * makes.
 */
package miui.file;

import android.os.FileUtils;

import java.io.File;

public class DirUtils {
    
    private DirUtils() {
    }

    public static boolean mkdirs(File dir, int mode, int uid, int gid) {
        boolean result;
        result = false;
        // An existing dir gives false. For /a/b with /a missing, /a is made first, and the result
        // reflects only /a/b.
        if (dir.exists()) {
            return result;
        }
        
        final String parentPath = dir.getParent();        
        if (parentPath != null) {
            mkdirs(new File(parentPath), mode, uid, gid);
        }
        
        //make dir, if success then set perm 
        result = dir.mkdir();
        if(result) {
            FileUtils.setPermissions(dir.getPath(), mode, uid, gid);
         }
        return result;
    }
}
