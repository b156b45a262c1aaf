/*
 * Process-wide access point to the clip service. The single instance is built when the class loads
 * and looks up the service binder once by name. getClipContents forwards to it and returns null
 * when the lookup found nothing or the call failed.
 */
package mifx.miui.clip;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.List;

public class ClipServiceManager {

    private ClipServiceExtra clipService;

    private ClipServiceManager() {
        // In a constructor the field is always still null, so this check always passes and the
        // lookup runs for each instance built.
        if (clipService == null) {
            synchronized (ClipServiceManager.class) {
                clipService = ClipServiceExtraStub.asInterface(ServiceManager.getService("miui.clipserviceext"));
            }
        }
        if (clipService == null)
            Log.e("ClipServiceManagerExtra", "Failed to fetch ClipService extra");
    }

    private static ClipServiceManager sInstance = new ClipServiceManager();

    public static ClipServiceManager getInstance() {
        return sInstance;
    }

    /**
     * Null stands for both a missing service and a RemoteException, so callers cannot tell the two
     * apart.
     */
    public List<String> getClipContents(int userId) {
        try {
            if (clipService != null)
                return clipService.getClipContents(userId);
        } catch (RemoteException e) {
        }
        return null;
    }
}
