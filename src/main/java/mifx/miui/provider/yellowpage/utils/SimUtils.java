/*
 * Reads SIM readiness, phone number and operator code. A given slot is read through
 * SimTelephonyApi, and a slotId of -1 is read through the default TelephonyManager path. Phone
 * numbers come first from cloud activation info, waited for at most 3000 ms, and fall back to the
 * telephony line number when that is empty. The formatted variants pass a non-empty number through
 * ParsedNumber.format. getReadySlot and getInsertedSimCount probe slots to pick or count SIMs, and
 * three public sets group operator code strings.
 */
package mifx.miui.provider.yellowpage.utils;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.net.ResultFuture2;
import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.NoActivateAccountException;
import mifx.miui.net.exception.OperationCancelledException;
import mifx.miui.telephony.ParsedNumber;

public class SimUtils {
    /**
     * Filled once in the static block below, each with the code strings listed there for its
     * group.
     */
    public static final Set<String> mobileOperatorCodes;
    public static final Set<String> unicomOperatorCodes;
    public static final Set<String> telecomOperatorCodes;

    /**
     * Always queries the cloud for slot 0. Any of the four caught exceptions is printed and leaves
     * the number null, and finally cancels the future whether or not a result arrived. An empty
     * cloud number is replaced by the default line number, which may itself be null.
     */
    private static String getCloudPhoneNumber(Context context) {
        String phoneNumber = null;
        ResultFuture2<Bundle> resultFuture = CloudClient.getInstance(context).getActivateInfo(0);
        try {
            phoneNumber = resultFuture.getResult(3000L, TimeUnit.MILLISECONDS).getString("activate_phone");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OperationCancelledException e2) {
            e2.printStackTrace();
        } catch (CloudServiceFailureException e3) {
            e3.printStackTrace();
        } catch (NoActivateAccountException e4) {
            e4.printStackTrace();
        } finally {
            resultFuture.cancel(true);
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * Returns null instead of formatting when neither source found a number.
     */
    private static String getFormattedDefaultPhoneNumber(Context context) {
        String phoneNumber = getCloudPhoneNumber(context);
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        } else {
            return ParsedNumber.format(context, phoneNumber);
        }
    }

    private static String getSimOperatorName(Context context) {
        return DeviceInfo.getOperator(context);
    }

    /**
     * Any exception while reading the state, including a null telephony service, yields false.
     */
    private static boolean isDefaultSimReady(Context context) {
        boolean result = false;
        try {
            // 5 is TelephonyManager.SIM_STATE_READY
            if (5 == ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Other slots count as ready only when their state equals 5, the same value isDefaultSimReady
     * checks.
     */
    public static boolean isSimReady(Context context, int slotId) {
        final boolean result;
        if (slotId == -1) {
            result = isDefaultSimReady(context);
        } else {
            SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(context);
            int state = telephonyManager.getSimState(slotId);
            result = (state == 5);
        }
        return result;
    }

    /**
     * Follows the same cloud-then-line-number order as getCloudPhoneNumber, but uses slotId both
     * for the activation query and for the per-slot fallback; -1 delegates entirely to
     * getCloudPhoneNumber.
     */
    public static String getPhoneNumber(Context context, int slotId) {
        String phoneNumber;
        if (slotId == -1) {
            phoneNumber = getCloudPhoneNumber(context);
        } else {
            phoneNumber = null;
            ResultFuture2<Bundle> resultFuture = CloudClient.getInstance(context).getActivateInfo(slotId);

            try {
                phoneNumber = resultFuture.getResult(3000L, TimeUnit.MILLISECONDS).getString("activate_phone");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OperationCancelledException e2) {
                e2.printStackTrace();
            } catch (CloudServiceFailureException e3) {
                e3.printStackTrace();
            } catch (NoActivateAccountException e4) {
                e4.printStackTrace();
            } finally {
                resultFuture.cancel(true);
            }

            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = TelephonyManagerFactory.getTelephonyManager(context).getLine1Number(slotId);
            }
        }
        return phoneNumber;
    }

    /**
     * Null when no number is found; -1 takes getFormattedDefaultPhoneNumber, which gives the same
     * result.
     */
    public static String getFormattedPhoneNumber(Context context, int slotId) {
        String formattedPhoneNumber = null;
        if (slotId == -1) {
            formattedPhoneNumber = getFormattedDefaultPhoneNumber(context);
        } else {
            String phoneNumber = getPhoneNumber(context, slotId);
            if (!TextUtils.isEmpty(phoneNumber)) {
                formattedPhoneNumber = ParsedNumber.format(context, phoneNumber);
            }
        }
        return formattedPhoneNumber;
    }

    /**
     * Counts the slots from 0 to phoneCount-1 that report an inserted SIM; with phoneCount 2 and
     * only slot 1 filled, the result is 1.
     */
    public static int getInsertedSimCount(Context context) {
        int count = 0;
        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(context);
        int phoneCount = telephonyManager.getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
            if (telephonyManager.isSimInserted(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries slot 0, then slot 1, and returns the first ready one. If slot 0 is not ready and slot
     * 1 is, the result is 1, and it is -1 when neither is. Slots above 1 are never checked.
     */
    public static int getReadySlot(Context context) {
        int readySlot = 0;
        if (!isSimReady(context, readySlot)) {
            readySlot = 1;
            if  (!isSimReady(context, readySlot)) {
                readySlot = -1; // no slot ready
            }
        }
        return readySlot;
    }

    /**
     * For a real slot the network operator is preferred, and the SIM operator is used only when it
     * is empty; either may still be empty or null.
     */
    public static String getSimOperator(Context context, int slotId) {
        String operator;
        if (slotId == -1) {
            operator = getSimOperatorName(context);
        } else {
            SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(context);
            operator = telephonyManager.getNetworkOperator(slotId);
            if (TextUtils.isEmpty(operator)) {
                operator = telephonyManager.getSimOperator(slotId);
            }
        }
        return operator;
    }

    static {
        mobileOperatorCodes = new HashSet();
        mobileOperatorCodes.add("46000");
        mobileOperatorCodes.add("46002");
        mobileOperatorCodes.add("46007");
        unicomOperatorCodes = new HashSet();
        unicomOperatorCodes.add("46001");
        unicomOperatorCodes.add("46006");
        telecomOperatorCodes = new HashSet();
        telecomOperatorCodes.add("46003");
        telecomOperatorCodes.add("46005");
        telecomOperatorCodes.add("46009");
    }
}
