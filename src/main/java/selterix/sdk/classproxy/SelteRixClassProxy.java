/*
 * Sets up the class proxies: init registers the Resources, Log, Paint and Typeface proxies with
 * ClassProxyManager.INSTANCE, and initClassProxyJni loads the miuiclassproxy native library at
 * most once per process, tracked by ClassProxy.sHasLoaded.
 */
package selterix.sdk.classproxy;

import android.content.Context;

import com.miui.startup.AssetCopier;
import com.miui.classproxy.ClassProxyManager;
import com.miui.internal.util.ClassProxy;

import java.io.File;

public class SelteRixClassProxy {

    /**
     * 初始化类代理
     */
    public static void init() {
        ClassProxyManager.INSTANCE.addClassProxy(new Resources_Proxy());
        ClassProxyManager.INSTANCE.addClassProxy(new Log_Proxy());
        ClassProxyManager.INSTANCE.addClassProxy(new Paint_Proxy());
        ClassProxyManager.INSTANCE.addClassProxy(new Typeface_Proxy());
    }
    private static final String CLASS_PROXY_JNI_LIB_NAME = "libmiuiclassproxy.so";

    /**
     * 初始化类代理Jni
     * @param context 上下文
     */
    public static void initClassProxyJni(Context context) {
        // The sHasLoaded flag stops the library from being loaded again on later calls.
        if (!ClassProxy.sHasLoaded) {
            try {
                System.loadLibrary("miuiclassproxy");
                ClassProxy.sHasLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                // If the system library path has no such library, the .so is copied from the app's
                // assets into its private "lib" directory and then loaded by absolute path; any
                // failure in that fallback propagates to the caller.
                String path = context.getDir("lib", Context.MODE_WORLD_READABLE).getAbsolutePath();
                AssetCopier.copyJniLib(context, CLASS_PROXY_JNI_LIB_NAME, true);
                System.load(path + File.separator + CLASS_PROXY_JNI_LIB_NAME);
                ClassProxy.sHasLoaded = true;
            }
        }
    }
}
