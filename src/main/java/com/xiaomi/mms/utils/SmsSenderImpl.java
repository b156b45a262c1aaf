/*
 * Sends SMS through the platform SmsManager. sendTextMessage always goes through the multipart
 * call: the text is split into parts, and each single sent or delivery intent is wrapped in a
 * one-element list.
 */
package com.xiaomi.mms.utils;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

class SmsSenderImpl extends SmsSender{
    protected SmsManager smsManager = SmsManager.getDefault();

    static {
        // Loading SmsManager during class initialisation turns its absence into a
        // RuntimeException, so class setup fails instead of a later send.
        try {
            Class.forName("android.telephony.SmsManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ArrayList<String> divideMessage(String text) {
        return SmsManager.getDefault().divideMessage(text);
    }

    @Override
    public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
    	ArrayList<String> smsTextArray = divideMessage(text);
    	ArrayList<PendingIntent> sentPendingIntentArray = null;
    	ArrayList<PendingIntent> deliveryPendingIntentArray = null;
    	// A null intent stays a null list rather than becoming a list that holds null.
    	if (sentIntent != null){
    		sentPendingIntentArray = new ArrayList<PendingIntent>();
    		sentPendingIntentArray.add(sentIntent);
    	}
    	if (deliveryIntent != null){
    		deliveryPendingIntentArray = new ArrayList<PendingIntent>();
    		deliveryPendingIntentArray.add(deliveryIntent);
    	}
        sendMultipartTextMessage(destinationAddress, scAddress, smsTextArray, sentPendingIntentArray, deliveryPendingIntentArray);
    }
    
	public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> texts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		// Sends through SmsManager.getDefault(), the default subscription's manager, rather than
		// through the smsManager field.
		SmsManager sm = SmsManager.getDefault();
		sm.sendMultipartTextMessage(destinationAddress, scAddress, texts, sentIntents, deliveryIntents);
	}
}
