package mifx.miui.msim.manager;

import android.app.PendingIntent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Per-slot SMS and MMS operations. SmsSenderFactory chooses the implementation. The multipart
 * method takes the slot after the parts, unlike sendTextMessage.
 */
public interface SmsSender {
	String getSmsTag();
	// The column of the system SMS and MMS tables that holds a message's SIM id.
	String getSimColumnName();
	String getSimIdColumn();
	void sendTextMessage(int slotId, String destinationAddress,
						 String scAddress, String data, PendingIntent sentIntent,
						 PendingIntent deliveryIntent);

	void sendMultipartTextMessage(String destinationAddress,
								  String scAddress, ArrayList<String> parts, int slotId,
								  ArrayList<PendingIntent> sentIntents,
								  ArrayList<PendingIntent> deliveryIntents);

	int getMaxSlots(int simIndex);
	void clearSimState(int slotId);
	int startMmsFeature(ConnectivityManager cm, int simIndex);
	int stopMmsFeature(ConnectivityManager cm, int simIndex);
	boolean requestRouteToMmsHost(ConnectivityManager cm, int simIndex, int feature);
}
