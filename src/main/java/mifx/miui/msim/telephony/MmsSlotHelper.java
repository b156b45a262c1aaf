package mifx.miui.msim.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;
import mifx.miui.msim.util.SimDetectorUtils;

public class MmsSlotHelper extends AbstractSimAdapter {

    private static MmsSlotHelper instance = null;
    /**
     * Null until the first getSimSlotForContext call. After that it caches whether the SMS table
     * has the itemInfoid field, so the check runs once.
     */
    private Boolean mmsSupported = null;

    /**
     * Like the other helpers, writes 0 and 1 into ObjectFactory's shared slot fields as well as
     * its own.
     */
    private MmsSlotHelper() {
        primarySlot = 0;
        secondarySlot = 1;
        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public synchronized static MmsSlotHelper getInstance() {
        if (instance == null) {
            instance = new MmsSlotHelper();
        }
        return instance;
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        // The three-argument listenGemini takes the slot as its last parameter. The same slotId
        // picks the manager and is forwarded to it, and any reflection failure becomes a
        // RuntimeException.
        Object telephonyManager = getTelephonyManager(slotId);
        Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = PhoneStateListener.class;
        parameterTypes[1] = int.class;
        parameterTypes[2] = int.class;

        Object[] values = new Object[3];
        values[0] = listener;
        values[1] = events;
        values[2] = slotId;

        try {
            ReflectUtils.invokeMethod(telephonyManager, "listenGemini", parameterTypes, values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void putCallIntentExtra(Intent i, int slot) {
        ObjectFactory.putSlotExtra(i, slot, "com.android.phone.extra.slot", 0,
                1);
    }

    @Override
    public int getSimSlotForContext(Context context, int networkType) {
        int sim1 = toLocalSimId(0);
        int sim2 = toLocalSimId(1);
        if(mmsSupported == null) {
            mmsSupported = Boolean.valueOf(SimDetectorUtils.hasField(context, Telephony.Sms.CONTENT_URI, "itemInfoid"));
        }
        // When the field exists, networkType is treated as an itemInfo row id and replaced by that
        // row's network_type. For example, id 5 with network_type 1 becomes 1, while a missing row
        // keeps 5.
        networkType = (mmsSupported).booleanValue() ? queryNetworkType(context, networkType) : networkType;
        int simSlot = ObjectFactory.getSlotIdBySmsSimId(networkType, sim1, sim2);
        // A slot counts only if a SimInfo matches its ICC id. The result is that SimInfo's mSlot,
        // or -1 otherwise.
        if (simSlot != -1) {
            SimInfo sim = SimInfo.getSimInfoByIccId(context, this.getIccIdBySlot(simSlot));
            if (sim == null){
                simSlot = -1;
            }else{
                simSlot = (int) (sim.mSlot);
            }
        }
        return simSlot;
    }

    /**
     * Returns the network_type column of the itemInfo row whose _id equals the given value. If
     * there is no row, the cursor is null or the query throws, the value comes back unchanged.
     */
    private int queryNetworkType(Context context, int networkType) {
        Cursor cursor = null;

        try {
            ContentResolver cResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://mms-sms/itemInfo");
            String[] queryColumnNames = {"network_type"};

            try {
                cursor = cResolver.query(uri, queryColumnNames, "_id = \'" + networkType + "\'", null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    networkType = cursor.getInt(0);
                }
                // eat this exception
            } catch (Exception e) {
                Log.e("MsimMiuiUtils", " query table ItemInfo exception ", e);
            }
        } finally {
            // The cursor is closed even when the inner catch has logged an error.
            if(cursor != null) {
                cursor.close();
            }

        }

        return networkType;
    }

    @Override
    public int getSlotFromIntent(Intent intent) {
        // The slot is read from the "simSlot" extra by ObjectFactory.
        return ObjectFactory.getSmsSlotIdByIntent(intent, "simSlot");

    }

    /**
     * Starts the MMS network feature on the mobile connection. Slot 1 uses enableMMSSecondary, and
     * slot 0 or any other slot keeps enableMMS. The integer result of startUsingNetworkFeature is
     * returned as is, and reflection errors become RuntimeException.
     */
    @Override
    public int getDataConnectionState(ConnectivityManager cm, int slotId) {
        int result;
        int connType = ConnectivityManager.TYPE_MOBILE;
        String feature = "enableMMS";

        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = String.class;

        Object[] values = new Object[2];
        values[0] = connType;

        if (slotId == 0) {
            feature = "enableMMS";
        } else if (slotId == 1) {
            feature = "enableMMSSecondary";
        }
        values[1] = feature;

        try {
            result = (Integer) ReflectUtils.invokeMethod(cm, "startUsingNetworkFeature", parameterTypes, values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId + " feature = " + feature + " result = " + result);
        return result;
    }

    /**
     * Uses the same slot-to-feature choice as getDataConnectionState, but invokes
     * stopUsingNetworkFeature and returns its integer result.
     */
    @Override
    public int getNetworkTypeForSlot(ConnectivityManager cm, int slotId) {
        int result;
        int connType = ConnectivityManager.TYPE_MOBILE;
        String feature = "enableMMS";

        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = String.class;

        Object[] values = new Object[2];
        values[0] = connType;

        if (slotId == 0) {
            feature = "enableMMS";
        } else if (slotId == 1) {
            feature = "enableMMSSecondary";
        }
        values[1] = feature;

        try {
            result = (Integer) ReflectUtils.invokeMethod(cm, "stopUsingNetworkFeature", parameterTypes, values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId + " feature = "+ feature + " result = " + result);
        return result;
    }

    /**
     * Invokes requestRouteToHost with a network type picked by slot (38 for slot 1, 2 for slot 0
     * or any other slot) and the caller's int host address. The boolean answer is returned.
     */
    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager cm, int hostAddress, int slotId) {
        boolean result;
        int mms;
        if (slotId == 0) {
            mms = 2;
        } else if (slotId == 1) {
             mms = 38;
        } else {
            mms = 2;
        }

        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = int.class;

        Object[] values = new Object[2];
        values[0] = mms;
        values[1] = hostAddress;

        try {
            result = (Boolean) ReflectUtils.invokeMethod(cm, "requestRouteToHost", parameterTypes, values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId + " hostAddress = " + hostAddress + " result = " + result);
        return result;
    }

    @Override
    public int getSlotForSubId(int subId) {
        return 2;
    }

    /**
     * Gives enableMMS whatever the slot. The per-slot names are chosen inside
     * getDataConnectionState and getNetworkTypeForSlot instead.
     */
    @Override
    public String getMmsFeatureName(int slotId) {
        return "enableMMS";
    }
}
