/*
 * Background service that decides, after it starts, whether to send one registration data SMS.
 * onStart posts INIT_MSG to the handler, and init compares the IMSI with the one Data returns as
 * old, first waiting for SIM records if needed. init then posts REG_MSG after a delay, and
 * startListener waits for the first in-service state, sends the SMS only when the IMSI changed,
 * and stops the service. The steps share mTeleMgr, mData and mIsImsiChanged, so init must run
 * before the listener fires. Send results go to CURegSMSSentReceiver.
 */
package com.android.mms.autoregistration.cu;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.Data;
import com.xiaomi.mms.utils.log.LogHelper;

public class CUSMSAutoRegistrationService extends Service
{

    private Context mContext = null;
    /**
     * Created in init; supplies the saved IMSI for the change check.
     */
    Data mData = null;

    private BroadcastReceiver mImsiReceiver = null;

    /**
     * Set in init, so every step after INIT_MSG depends on init having run.
     */
    TelephonyManager mTeleMgr = null;
    /**
     * Created in onCreate; the flow runs as its messages, INIT_MSG first and then REG_MSG.
     */
    Handler mHandler = null;

    /**
     * Last service state reported to the listener; stays out of service until the first callback.
     */
    int mNetworkState = ServiceState.STATE_OUT_OF_SERVICE;

    private MyPhoneStateListener mPhoneStateListener = null;

    /**
     * True when no IMSI was saved, the saved one is empty, or it differs from the current one; the
     * listener sends the SMS only when this is true.
     */
    boolean mIsImsiChanged = false;

    private static final int INIT_MSG = 0;
    private static final int REG_MSG = 1;

    /**
     * Reads the IMSI and SIM operator. If either is null or the operator is empty, it registers a
     * receiver that retries once the SIM reports LOADED. Otherwise it computes mIsImsiChanged at
     * once and schedules REG_MSG in 10 seconds.
     */
    final void init() {

        this.mContext = this;
        mData = new Data(mContext);
        mTeleMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
       
        String imsi = mTeleMgr.getSubscriberId();
        String sim_mcc = mTeleMgr.getSimOperator();

        if ((imsi == null) || (sim_mcc == null) || sim_mcc.length() == 0) {

            // Wait until the SIM records are loaded before checking again
            mImsiReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    LogHelper.v(
                            "SMSAutoRegistration",
                            "init.onReceive()");
                    if ("android.intent.action.SIM_STATE_CHANGED".equals(intent
                            .getAction())) {
                        intent.getStringExtra("phoneName");
                        // Only the LOADED state triggers the retry; other SIM states leave the
                        // receiver registered and waiting.
                        String stateExtra = intent.getStringExtra("ss");
                        if ("LOADED".equals(stateExtra)) {
                            // Unregisters before checking, so this is a single retry: if the
                            // values are still missing, the service stops instead of waiting
                            // again.
                            context.unregisterReceiver(this);
                            String imsi = mTeleMgr.getSubscriberId();
                            String sim_mcc = mTeleMgr.getSimOperator();
                            if (imsi == null) {
                                LogHelper.v(
                                        "SMSAutoRegistration",
                                        "IMSI still null! Give up function!");
                                stopSelf();
                                return;
                            }

                            if ((sim_mcc == null) || sim_mcc.length() == 0) {
                                LogHelper.v(
                                        "SMSAutoRegistration",
                                        "SIM-MCC still null! Give up function!");
                                stopSelf();
                                return;
                            }

                            mIsImsiChanged = false;
                            String getImsi = mData.getOldImsi();
                            LogHelper.v(
                                    "SMSAutoRegistration",
                                    "getSavedImsi is "
                                            + getImsi);
                            // For example, a null saved IMSI with any current IMSI gives true, and
                            // identical strings give false.
                            if ((getImsi == null) || (getImsi.length() == 0)
                                    || (!getImsi.equals(imsi))) {
                                mIsImsiChanged = true;
                            }
                            // The delay here is 30 seconds, against 10 seconds when the SIM was
                            // ready at start.
                            mHandler.sendEmptyMessageDelayed(REG_MSG, 30 * 1000);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            mContext.registerReceiver(mImsiReceiver, filter);

        } else {
            mIsImsiChanged = false;
            String getImsi = mData.getOldImsi();
            if ((getImsi == null) || (getImsi.length() == 0)
                    || (!getImsi.equals(imsi))) {
                mIsImsiChanged = true;
            }
            LogHelper.v(
                    "SMSAutoRegistration",
                    "IMSI or all records on SIM is OK, start REG_MSG. IMSI is "
                            + imsi
                            + ", mIsImsiChanged is "
                            + mIsImsiChanged);
            mHandler.sendEmptyMessageDelayed(REG_MSG, 10 * 1000);
        }
    }

    /**
     * Acts only on the first IN_SERVICE state. mProcessed stops later callbacks from sending again
     * while the service stops.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        private boolean mProcessed = false;

        public void onServiceStateChanged(ServiceState serviceState) {
            // Updated on every callback, even after the first in-service state has been handled.
            mNetworkState = serviceState.getState();
            if (!mProcessed
                    && mNetworkState == ServiceState.STATE_IN_SERVICE) {
                LogHelper.v("SMSAutoRegistration",
                        "network and SIM ready");
                mProcessed = true;
                if (mIsImsiChanged) {
                    LogHelper.v(
                            "SMSAutoRegistration",
                            "Imsi changed, start handleRegisterLogic");
                    handleRegisterLogic();
                }
                LogHelper.v("SMSAutoRegistration",
                        "exit listener and stop service");
                // The service stops after the first in-service state, whether or not an SMS was
                // sent.
                stopSelf();
            }
        }
    }

    /**
     * Registers for service-state changes only when the SIM state is READY; otherwise the service
     * stops and no listener is kept.
     */
    final void startListener() {
        boolean izSimReady = (mTeleMgr.getSimState() == TelephonyManager.SIM_STATE_READY);

        if (izSimReady) {
            mPhoneStateListener = new MyPhoneStateListener();
            mTeleMgr.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE);
        } else {
            LogHelper.v("SMSAutoRegistration",
                    "sim not ready, stop service");
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The handler is built here so that it exists before onStart posts to it.
     */
    @Override
    public void onCreate() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case INIT_MSG:
                    init();
                    break;
                case REG_MSG:
                    startListener();
                    break;
                default:
                    LogHelper
                            .e(
                                    "SMSAutoRegistration",
                                    "default, unknown message here");
                    break;
                }
            }
        };
    }

    @Override
    public void onStart(Intent intent, int startId) {
        getPackageName();
        LogHelper.v(
                "SMSAutoRegistration",
                "imsichanged = " + mIsImsiChanged);
        // init runs later on the handler rather than inside onStart itself.
        mHandler.sendEmptyMessage(INIT_MSG);
    }

    /**
     * Unregisters the phone state listener, if startListener created one, so the stopped service
     * gets no more service-state callbacks.
     */
    @Override
    public void onDestroy() {
        if (mPhoneStateListener != null)
            mTeleMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returns true only when the SIM operator code equals one of the two listed codes; otherwise
     * it logs a mismatch and returns false.
     */
    private final boolean checkIfNeedReg() {
        boolean izNeedReg = true;
        String SimoperatorMcc = mTeleMgr.getSimOperator();

        LogHelper.v(
                "SMSAutoRegistration",
                "Simcard operator MCC: " + SimoperatorMcc);
        String NetworkOperatorMcc = mTeleMgr.getNetworkOperator();
        LogHelper.v(
                "SMSAutoRegistration",
                "Network operator MCC: " + NetworkOperatorMcc);

        if (SimoperatorMcc.equals("46001") || SimoperatorMcc.equals("46006")) {
            if (NetworkOperatorMcc.equals("46001")
                    || NetworkOperatorMcc.equals("46006")) {
            }
        } else {
            LogHelper.v(
                    "SMSAutoRegistration",
                    "MccMnc of sim and network mismatch, exit here.");
            izNeedReg = false;
        }
        return izNeedReg;
    }

    /**
     * Builds slash-separated text: "IMEI:" with the device ID, then the IMSI, the manufacturer
     * with its first letter upper-cased, the model, and the build's incremental version after a
     * fixed prefix. For example, manufacturer "acme" and model "X1" give ".../Acme/X1/...".
     */
    private final String makeRegisterSms() {
        StringBuilder result = new StringBuilder();
        result.append("IMEI:");
        result.append(mTeleMgr.getDeviceId());
        result.append("/");
        result.append(mTeleMgr.getSubscriberId());
        result.append("/");
        char[] chars = Build.MANUFACTURER.toCharArray();
        // Needs a non-empty manufacturer string, because index 0 is written.
        chars[0] = Character.toUpperCase(chars[0]);
        result.append(new String(chars));
        result.append("/");
        result.append(Build.MODEL);
        result.append("/");
        result.append("MIUI-");
        result.append(Build.VERSION.INCREMENTAL);

        return result.toString();
    }

    /**
     * Sends the registration text as a data SMS to a fixed number and port when checkIfNeedReg
     * returns true; otherwise it only logs.
     */
    final void handleRegisterLogic() {
        if (checkIfNeedReg()) {
            String SMS = makeRegisterSms();
            String cuNumber = "10655459";
            short cuPort = 26680;
            if (cuNumber != null && cuNumber.length() != 0) {
                LogHelper
                        .v("SMSAutoRegistration",
                                "Send Port message to " + cuNumber
                                        + ":" + cuPort + ": " + SMS);
                sendRegisterSms(cuNumber, cuPort, SMS);
            } else {
                LogHelper.e("SMSAutoRegistration",
                        "CU destination is null, CUNumber = "
                                + cuNumber + ", port = " + cuPort);
            }
        } else {
            LogHelper.v("SMSAutoRegistration", "no need to send reg sms");
        }
    }

    /**
     * Sends the text as bytes to the given port without a delivery-report intent. The sent
     * PendingIntent targets CURegSMSSentReceiver explicitly, so that receiver can store the IMSI
     * on success. Any exception is logged and not rethrown.
     */
    private final void sendRegisterSms(String number, short smsPort,
            String smsMessage) {
        try {
            SmsManager smsmanager = SmsManager.getDefault();
            Intent regArg = new Intent("com.xiaomi.CUSMSAutoRegistration_SMS_SENT", null, mContext,
                    CURegSMSSentReceiver.class);
            PendingIntent actionArg = PendingIntent.getBroadcast(mContext, 0,
                    regArg, 0);
            // getBytes encodes with the platform default charset.
            smsmanager.sendDataMessage(number, null, smsPort,
                    smsMessage.getBytes(), actionArg, null);

        } catch (Exception e) {
            LogHelper.e("SMSAutoRegistration", "Exception in sending", e);
        }
    }
}
