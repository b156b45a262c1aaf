/*
 * Handles events from the pattern directory. When an event names one of the pattern files, it
 * rereads that file's length to refresh the slot's shared hasPattern flag.
 */
package mifx.miui.lockpattern;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;

class PatternFileObserver extends FileObserver
{
    public PatternFileObserver(String path, int mask)
    {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path)
    {
        int i = 0;
        for (int length = LockPatternUtils.PATTERN_FILES.length; i < length;i++)
         {
             PatternFileState fs = LockPatternUtils.PATTERN_FILES[i];
             // The path is the file name relative to the watched directory; a null path never
             // equals a name, so such events are ignored.
             if (fs.fileName.equals(path))
             {
                 Log.d("MiuiLockPatternUtils", fs.mTag + "password file changed");
                 fs.hasPattern.set(new File(fs.filePath).length() > 0);
             }
         }
    }
}
