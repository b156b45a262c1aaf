/*
 * Intercepts the android.util.Log level methods i, d, v, w and e through ClassProxy. buildProxy
 * registers each overload by name and JVM descriptor, and a handler with the same parameters plus
 * a leading long and Log receiver matches each one. Every handler first forwards the entry to the
 * Log2 method for that level and then calls the matching native original, so the message reaches
 * both Log2 and the platform log. The tag, the long value and the receiver pass through unchanged,
 * and the original's int result is returned as the handler's result.
 */
package selterix.sdk.classproxy;

import app.log.Log2;

import android.util.Log;

import com.miui.internal.util.ClassProxy;
import com.miui.internal.variable.IManagedClassProxy;

public class Log_Proxy extends ClassProxy<Log> implements IManagedClassProxy {
    @Override
    public void buildProxy() {
        // Descriptors are JVM signatures: "(Ljava/lang/String;Ljava/lang/String;)I" is (String
        // tag, String msg) returning int. The eleven overloads here match the eleven handle calls
        // and the eleven native originals below, one for one.
        attachMethod("i", "(Ljava/lang/String;Ljava/lang/String;)I");
        attachMethod("i", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I");
        attachMethod("d", "(Ljava/lang/String;Ljava/lang/String;)I");
        attachMethod("d", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I");
        attachMethod("v", "(Ljava/lang/String;Ljava/lang/String;)I");
        attachMethod("v", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I");
        attachMethod("w", "(Ljava/lang/String;Ljava/lang/String;)I");
        attachMethod("w", "(Ljava/lang/String;Ljava/lang/Throwable;)I");
        attachMethod("w", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I");
        attachMethod("e", "(Ljava/lang/String;Ljava/lang/String;)I");
        attachMethod("e", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I");
    }
    @Override
    protected void handle() {
        // Each handler is invoked once with a zero long and null references, one call per overload
        // registered in buildProxy.
        handleI(0L, (Log)null, (String)null, (String)null);
        handleI(0L, (Log)null, (String)null, (String)null, (Throwable)null);
        handleD(0L, (Log)null, (String)null, (String)null);
        handleD(0L, (Log)null, (String)null, (String)null, (Throwable)null);
        handleV(0L, (Log)null, (String)null, (String)null);
        handleV(0L, (Log)null, (String)null, (String)null, (Throwable)null);
        handleW(0L, (Log)null, (String)null, (String)null);
        handleW(0L, (Log)null, (String)null, (Throwable)null);
        handleW(0L, (Log)null, (String)null, (String)null, (Throwable)null);
        handleE(0L, (Log)null, (String)null, (String)null);
        handleE(0L, (Log)null, (String)null, (String)null, (Throwable)null);
    }
    /**
     * A null message becomes the literal string "null" before both Log2.info and originalI, so the
     * original sees "null" rather than null. Every String-message handler below follows this same
     * pattern.
     */
    public int handleI(long sValue1, Log clazz, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log2.info(tag, msg);
        return originalI(sValue1, clazz, tag, msg);
    }
    public int handleI(long sValue1, Log clazz, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        Log2.infoWithCause(tag, msg, tr);
        return originalI(sValue1, clazz, tag, msg, tr);
    }
    public int handleD(long sValue1, Log clazz, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log2.debug(tag, msg);
        return originalD(sValue1, clazz, tag, msg);
    }
    public int handleD(long sValue1, Log clazz, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        Log2.debugWithCause(tag, msg, tr);
        return originalD(sValue1, clazz, tag, msg, tr);
    }
    public int handleV(long sValue1, Log clazz, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log2.verbose(tag, msg);
        return originalV(sValue1, clazz, tag, msg);
    }
    public int handleV(long sValue1, Log clazz, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        Log2.verboseWithCause(tag, msg, tr);
        return originalV(sValue1, clazz, tag, msg, tr);
    }
    public int handleW(long sValue1, Log clazz, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log2.warn(tag, msg);
        return originalW(sValue1, clazz, tag, msg);
    }
    /**
     * This overload of w has no message, so there is no null substitution; the tag and throwable
     * go to Log2.warnWithThrowable and then to the original unchanged.
     */
    public int handleW(long sValue1, Log clazz, String tag, Throwable tr) {
        Log2.warnWithThrowable(tag, tr);
        return originalW(sValue1, clazz, tag, tr);
    }
    public int handleW(long sValue1, Log clazz, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        Log2.warnWithCause(tag, msg, tr);
        return originalW(sValue1, clazz, tag, msg, tr);
    }
    public int handleE(long sValue1, Log clazz, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        Log2.error(tag, msg);
        return originalE(sValue1, clazz, tag, msg);
    }
    public int handleE(long sValue1, Log clazz, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        Log2.errorWithCause(tag, msg, tr);
        return originalE(sValue1, clazz, tag, msg, tr);
    }
    /**
     * Native counterparts of the hooked Log overloads; each handler calls the one with the same
     * level and parameter list to reach the platform's own behaviour.
     */
    public native int originalI(long sValue1, Log clazz, String tag, String msg);
    public native int originalI(long sValue1, Log clazz, String tag, String msg, Throwable tr);
    public native int originalD(long sValue1, Log clazz, String tag, String msg);
    public native int originalD(long sValue1, Log clazz, String tag, String msg, Throwable tr);
    public native int originalV(long sValue1, Log clazz, String tag, String msg);
    public native int originalV(long sValue1, Log clazz, String tag, String msg, Throwable tr);
    public native int originalW(long sValue1, Log clazz, String tag, String msg);
    public native int originalW(long sValue1, Log clazz, String tag, Throwable tr);
    public native int originalW(long sValue1, Log clazz, String tag, String msg, Throwable tr);
    public native int originalE(long sValue1, Log clazz, String tag, String msg);
    public native int originalE(long sValue1, Log clazz, String tag, String msg, Throwable tr);

    /**
     * Binds this proxy to android.util.Log as its target class.
     */
    public Log_Proxy() {
        super(Log.class);
    }
}
