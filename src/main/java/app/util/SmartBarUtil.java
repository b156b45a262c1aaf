package app.util;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ixtavex.compat.internal.app.actionbar.impl.reflect.ActionBarAccess;

import java.lang.reflect.Method;

public class SmartBarUtil {
    /**
     * Remove title for action bar by applying display flags.
     * @param actionBar Action bar object.
     */
    public static void removeTitle(final Object actionBar) {
        // Does nothing when there is no smart bar or when the action bar does not support display
        // flags.
        if (hasSmartBar() && ActionBarAccess.supportsDisplayFlags(actionBar)) {
            Log.d("SmartBarUtil", "removeTitle");
            ActionBarAccess.setDisplayFlags(actionBar, 1);
        }
    }

    /**
     * Paint the bottom split action bar black.
     */
    public static void removeSplitBar(final Object actionBar) {
        if (hasSmartBar()) {
            View actionBarView = ActionBarAccess.getActionBarView(actionBar);
            if (actionBarView != null) {
                // The split bar id belongs to the platform's internal resource class, so it is
                // read by reflection.
                ViewGroup splitActionBar = (ViewGroup) actionBarView.findViewById((Integer) ReflectionUtil.getFieldValue("com.android.internal.R$id", "split_action_bar", null));
                if (splitActionBar != null) {
                    Log.d("SmartBarUtil", "removeSplitBar height: " + splitActionBar.getHeight());
                    splitActionBar.setBackgroundResource(android.R.color.black);
                }
            }
        }
    }

    /**
     * Whether the system provides a bottom smart bar. True if it does.
     *
     * @return boolean
     * @see android.os.Build#hasSmartBar()
     */
    public static boolean hasSmartBar() {
        try {
            // Build.hasSmartBar is not part of the public SDK. It is looked up by reflection, and
            // any failure falls back to matching the device name.
            final Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (final Exception e) {
            // Fall back to the device name
            if (Build.DEVICE.equals("mx2")) {
                return true;
            }
            return false;
        }
    }
    
    public static int getSmartBarHeight(){
    	int height = 0;
    	if	(hasSmartBar()){
    		// Returns 0 when there is no smart bar. Otherwise the value is a fixed 120 on every
    		// screen density.
    		height = 120;
    	}
    	return height;
    }
}
