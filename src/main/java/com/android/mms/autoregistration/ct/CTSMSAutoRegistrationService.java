/*
 * Runs the CT SMS registration as a started service driven by intents. A boot intent schedules
 * listener registration on ServiceHandler after a minute, and the handler later decides whether to
 * send a registration data SMS. The sent, failed and acknowledgement intents come back through
 * onStartCommand. The fields are package-private because ServiceHandler reads them directly; mData
 * keeps the registered flag and the last IMSI across runs. mReSendSMSTime counts failures only for
 * this service instance, so it starts again at zero if the service is recreated.
 */
package com.android.mms.autoregistration.ct;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.Data;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.Arrays;
import java.util.zip.CRC32;

public class CTSMSAutoRegistrationService extends Service {
    ServiceHandler mServiceHandler;
    TelephonyManager mTelephonyManager;
    PhoneStateListener mPhoneStateListener;
    Data mData;
    int mReSendSMSTime;

    @Override
    public void onCreate() {
        LogHelper.verbose("SMSAutoRegistration", "Service onCreate");
        // Created in onCreate on the main thread, so the handler runs its messages on the main
        // looper.
        mServiceHandler = new ServiceHandler(this);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new CTSMSPhoneStateListener(this);
        mData = new Data(this);
        mReSendSMSTime = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.verbose("SMSAutoRegistration", "Service onStartCommand, intent:" + intent);
        // The base class result is a sticky mode, and a sticky restart delivers a null intent,
        // which the check below ignores.
        int ret = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                    || "com.miui.mmslite.FIRST_START_BOOT_COMPLETE".equals(action)) {
                // The 60000 ms delay holds off listening for service-state changes until a minute
                // after the broadcast.
                mServiceHandler.sendEmptyMessageDelayed(ServiceHandler.MSG_REGISTER_PHONE_STATUS_LISTENER, 60000);
            } else if (SMSAckReceiver.ACTION_ACK_RECEIVED.equals(action)) {
                // The service stops right after handling the acknowledgement, whether or not
                // registration was recorded.
                handleAckSMS(intent);
                stopSelf();
            } else if ("com.xiaomi.ctsmsautoregistration.SMS_SENT"
                    .equals(action)) {
                LogHelper.verbose("SMSAutoRegistration", "SMS sent successfully");
                // Storing the current IMSI lets ServiceHandler skip the SMS on later runs while
                // the SIM is unchanged and registration is confirmed.
                mData.setImsi(mTelephonyManager.getSubscriberId());
                stopSelf();
            } else if ("com.xiaomi.ctsmsautoregistration.SEND_SMS_FAILED"
                    .equals(action)) {
                mReSendSMSTime++;
                LogHelper.verbose("SMSAutoRegistration", "SMS sent failed, times:"
                        + mReSendSMSTime);
                // Failures 1 and 2 trigger a resend and the third stops the service, so at most
                // three messages go out per service instance.
                if (mReSendSMSTime < 3) {
                    sendRegistrationSms();
                } else {
                    stopSelf();
                }
            }
        }

        return ret;
    }

    /**
     * An acknowledgement counts as registration when its user data starts with bytes 1 and 4. It
     * also counts when it carries b2 and b3 tags whose trimmed contents equal the current device
     * ID and subscriber ID on a CDMA phone. Anything else leaves the stored state unchanged.
     */
    private void handleAckSMS(Intent intent) {
        byte[] pdu = null;
        if (intent != null) {
            pdu = (byte[]) intent.getSerializableExtra("pdu");
            if (pdu != null) {
                SmsMessage msg = SmsMessage.createFromPdu(pdu);
                if (msg != null) {
                    byte[] userData = msg.getUserData();

                    if (userData != null && userData.length != 0) {
                        if (userData.length >= 2 && userData[0] == 1 && userData[1] == 4) {
                            mData.setRegistered(true);
                        } else {
                            // Decoded with the platform default charset.
                            String userInfo = new String(userData);

                            int b2Start = userInfo.indexOf("<b2>");
                            int b2End = userInfo.indexOf("</b2>");
                            int b3Strart = userInfo.indexOf("<b3>");
                            int b3End = userInfo.indexOf("</b3>");
                            if (b2Start != -1 && b2End != -1 && b3Strart != -1 && b3End != -1) {
                                // Skips past the four-character opening tag: for "<b2>123</b2>",
                                // b2Start moves from 0 to 4, b2End is 7 and substring(4, 7) gives
                                // "123".
                                b2Start += 4;
                                b3Strart += 4;

                                String imei1 = userInfo.substring(b2Start, b2End).trim();
                                String imsi1 = userInfo.substring(b3Strart, b3End).trim();

                                if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                                    String deviceId = mTelephonyManager.getDeviceId();
                                    String subscriberId = mTelephonyManager.getSubscriberId();
                                    if (imei1 != null && imsi1 != null && imei1.equals(deviceId) && imsi1.equals(subscriberId))
                                        mData.setRegistered(true);
                                }

                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Send registration sms to 10659401
     */
    final void sendRegistrationSms() {
        LogHelper.verbose("SMSAutoRegistration", "begin sendRegistrationSms, " + mReSendSMSTime
                + " times");
        byte[] data = constructSms();
         Intent sentIntent = new Intent(this, SMSSentReceiver.class);

         // Request code 0 and flags 0 return any existing matching PendingIntent, so repeated
         // sends share one broadcast to SMSSentReceiver; no delivery report is requested.
         PendingIntent si = PendingIntent.getBroadcast(this,
                0, sentIntent, 0);
        SmsManager manager = SmsManager.getDefault();
        manager.sendDataMessage("10659401", null, (short) -1,
                data, si, null);
    }

    /**
     * Builds the payload as a four-byte header whose third byte holds the text length, then the
     * tagged text with the model code, device ID, subscriber ID and firmware string. Eight trailer
     * bytes follow, holding the CRC32 of everything before them as left-padded lowercase hex.
     */
    private byte[] constructSms() {
        String deviceID = "XMP-MI ONE C1";
        String deviceModel = Build.MODEL;
        String deviceModelReal = SystemProperties.get("ro.product.model.real", "unknown");

        // Checks run in order, so an "MI 2S" model matches before the broader "MI 2" test; models
        // matching none keep the default ID.
        if (deviceModelReal.equals("MI 1SC")) {
            deviceID = "XMP-2012053";
        } else if (deviceModel.contains("MI 2S")) {
            deviceID = "XMP-2013021";
        } else if (deviceModel.contains("MI 2")) {
            deviceID = "XMP-2012062";
        } else {
            LogHelper.verbose("SMSAutoRegistration", "deviceModel:" + deviceModel);
        }
        LogHelper.verbose("SMSAutoRegistration", "deviceID:" + deviceID);

        String smsFormat = "<a1>" + "<b1>" + deviceID /* modelNo */+ "</b1>" + "<b2>"
                + mTelephonyManager.getDeviceId() + "</b2>" + "<b3>"
                + mTelephonyManager.getSubscriberId() + "</b3>";

        String firmwareVer = "MIUI-" + Build.VERSION.INCREMENTAL;
        // Caps the firmware string at 60 characters.
        if (firmwareVer != null && firmwareVer.length() > 60) {
            firmwareVer = firmwareVer.substring(0, 60);
        }
        smsFormat += "<b4>" + firmwareVer + "</b4>" + "</a1>";

        byte[] DATA = smsFormat.getBytes();
        int dataLen = DATA.length;

        // Example: 100 text bytes give a 112-byte array, with the header at 0 to 3, the text at 4
        // to 103 and the trailer at 104 to 111.
        int newBytesLen = dataLen + 12;
        byte[] newBytes = new byte[newBytesLen];
        newBytes[0] = 2;
        newBytes[1] = 3;
        newBytes[2] = (byte) DATA.length;
        newBytes[3] = 0;
        System.arraycopy(DATA, 0, newBytes, 4, DATA.length);

        CRC32 crc32 = new CRC32();
        // The CRC covers only the header and text, the first 104 bytes in the example above, while
        // the trailer is still zero.
        crc32.update(newBytes, 0, newBytesLen - 8);
        long crc16_val = crc32.getValue();

        String crc16 = Long.toHexString(crc16_val);

        int verLen = crc16.length();
        byte[] verBytes = crc16.getBytes();
        // Pre-filling with 0x30 and right-aligning the hex string pads it on the left to eight
        // bytes: a value with six hex digits lands at 106 to 111, leaving 104 and 105 as 0x30. The
        // hex form of a CRC32 value never exceeds eight digits, so it always fits.
        Arrays.fill(newBytes, newBytesLen - 8, newBytesLen, (byte) 0x30);
        System.arraycopy(verBytes, 0, newBytes, newBytesLen - verLen, verLen);

        return newBytes;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only through startService.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onDestroy() {
        LogHelper.verbose("SMSAutoRegistration", "Service onDestroy");
        // Drops any pending delayed listener registration or queued send decision and stops
        // service-state callbacks, so nothing reaches the destroyed service.
        mServiceHandler.removeCallbacksAndMessages(null);
        if (mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
    }
}
