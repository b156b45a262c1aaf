/*
 * Appends one formatted log line to a caller's StringBuilder. A class-wide lock makes sure lines
 * built at the same time into one shared builder do not interleave.
 */
package mifx.miui.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.Date;

import mifx.miui.text.util.MiuiDateFormat;

public class LogFormatter {

    private static final Object sLock = new Object();

    public static void appendLogLine(Context ctx, StringBuilder sb, String level, String tag, String msg,
            Throwable e) {
        synchronized (sLock) {
            // A null builder is ignored.
            if (sb != null) {
                // The line takes the form "MM-dd HH:mm:ss.SSS level/tag(pid):msg". When e is
                // given, ":" and the stack trace are added. The line ends with a carriage return
                // only, not a newline.
                MiuiDateFormat formatter = new MiuiDateFormat("MM-dd HH:mm:ss.SSS");
                sb.append(formatter.format(new Date()));
                sb.append(' ');
                sb.append(level);
                sb.append('/');
                sb.append(tag);
                sb.append('(');
                sb.append(Process.myPid());
                sb.append(')');
                sb.append(':');
                sb.append(msg);
                if (e != null) {
                    sb.append(':');
                    sb.append(Log.getStackTraceString(e));
                }
                sb.append('\r');
            }
        }
    }

}
