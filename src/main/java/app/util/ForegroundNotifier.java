/*
 * Below API 18 only, makes the given service a foreground service with notification id 1, using a
 * blank Notification. Its priority field is set to the minimum by reflection, and a failed field
 * lookup just prints a stack trace. On API 18 and later it does nothing.
 */
package app.util;

import android.app.Notification;
import android.app.Service;

public class ForegroundNotifier {

    public static void promoteToForeground(Service service) {
        if (!AndroidVersion.isApi18OrLater()) {
            Notification notification = new Notification();
            try {
                java.lang.reflect.Field field = notification.getClass().getField("priority");
                field.setInt(notification, Notification.PRIORITY_MIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            service.startForeground(1, notification);
        }
    }
}
