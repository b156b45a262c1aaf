/*
 * Calls telephony and SMS methods by reflection on objects and method names supplied by the
 * adapters; the getters log each result at debug level. Per-slot getters pass the slot as a single
 * int argument, and the overloads without a slot call a no-argument method; both wrap reflection
 * failures in RuntimeException, while the preferred-data-subscription pair logs them and returns
 * false or -1. Sending SMS tries static GeminiSmsManager methods first and falls back to sendText
 * or sendMultipartText on the given object. The slot-mapping methods translate sim ids from
 * intents, the call log and SMS into firstSlot and secondSlot, which the adapter constructors set.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import mifx.miui.msim.util.DebugUtils;
import mifx.miui.msim.util.ReflectUtils;

/**
 * Reflection-based helpers shared by the multi-SIM adapters
 */
public class MsimMiuiUtilsDelegate {
    /**
     * Slot numbers returned by the mapping methods and compared in putSlotExtra; the constructors
     * of MsimMiuiUtils, SubscriptionHelper and SubscriptionUtils each write 0 here and 1 into
     * secondSlot.
     */
    protected static int firstSlot = 0;
    protected static int secondSlot = 1;
    private static final String TAG = "MsimMiuiUtilsDelegate";

    /**
     * Invokes methodname(int) on obj with slotId boxed as its only argument. The four reflection
     * exceptions are rethrown as RuntimeException wrapping the original; a return of another type
     * fails the cast with a ClassCastException that is not wrapped, and callers that unbox into
     * int need a non-null result.
     */
    private static Integer callIntWithSlot(int slotId, Object obj, String methodname) {
        Class[] argsClass = new Class[] {
            int.class
        };
        Object[] args = new Object[] {
            slotId
        };
        Integer slotstate;
        try {
            slotstate = (Integer) ReflectUtils.invokeMethod(obj, methodname, argsClass, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    /**
     * Same as callIntWithSlot but casts to String; a null return passes to the caller unchanged.
     */
    private static String callStringWithSlot(int slotId, Object obj, String methodname) {
        Class[] argsClass = new Class[] {
            int.class
        };
        Object[] args = new Object[] {
            slotId
        };
        String slotstate;
        try {
            slotstate = (String) ReflectUtils.invokeMethod(obj, methodname, argsClass, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    /**
     * Same pattern for Boolean; the boolean callers unbox it, so a null return throws
     * NullPointerException there.
     */
    private static Boolean callBooleanWithSlot(int slotId, Object obj, String methodname) {
        Class[] argsClass = new Class[] {
            int.class
        };
        Object[] args = new Object[] {
            slotId
        };
        Boolean slotstate;
        try {
            slotstate = (Boolean) ReflectUtils.invokeMethod(obj, methodname, argsClass, args);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    /**
     * The per-slot getters from here on differ only in the helper they call and the log text; what
     * is actually read is decided by methodname, not by the getter's name.
     */
    protected static int getSimState(int slotId, Object obj, String methodname) {
        int result = callIntWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getSimState: slotId = " + slotId + " state = " + result);
        return result;
    }

    protected static String getSimSerialNumber(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getSimSerialNumber: slotId = " + slotId + " snumber = " + result);
        return result;
    }

    protected static String getSubscriberId(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getSubscriberId: slotId = " + slotId + " subscriberId = " + result);
        return result;
    }

    protected static String getSimOperator(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getSimOperator: slotId = " + slotId + " operator = " + result);
        return result;
    }

    protected static String getNetworkOperator(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getNetworkOperator: slotId = " + slotId + " operator = " + result);
        return result;
    }

    protected static String getLine1Number(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getLine1Number: slotId = " + slotId + " line1number = " + result);
        return result;
    }

    protected static int getDataState(int slotId, Object obj, String methodname) {
        int result = callIntWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getDataState: slotId = " + slotId + " dataState = " + result);
        return result;
    }

    protected static int getCallState(int slotId, Object obj, String methodname) {
        int result = callIntWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getCallState: slotId = " + slotId + " callState = " + result);
        return result;
    }

    protected static int getNetworkType(int slotId, Object obj, String methodname) {
        int result = callIntWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getNetworkType : slotId = " + slotId + " networkType = " + result);
        return result;
    }

    /**
     * Invokes methodname(PhoneStateListener, int, int) with the arguments in the order listener,
     * events, slotId; any return value is dropped and reflection failures become RuntimeException.
     */
    protected static void listenPhoneState(PhoneStateListener listener, int events, int slotId,
            Object obj, String methodname) {
        Class[] argsClass = new Class[] {
                PhoneStateListener.class, int.class, int.class
        };
        Object[] args = new Object[] {
                listener, events, slotId
        };
        try {
            ReflectUtils.invokeMethod(obj, methodname, argsClass, args);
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

    /**
     * Invokes methodName(int) with slotId and expects a Boolean. Every exception from the call,
     * including a failed cast, is logged and turned into false, so callers cannot tell a failure
     * from a real false.
     */
    public static boolean setPreferredDataSubscription(Object obj,
            String methodName, int slotId) {
        Boolean slotstate = null;
        try {
            slotstate = (Boolean) ReflectUtils.invokeMethod(obj,
                    methodName, new Class[] {
                        int.class
                    }, new Object[] {
                        slotId
                    });
        } catch (Exception e) {
            Log.e(TAG, " invoke setPreferredDataSubscription error "
                            + e.toString());
            return false;
        }
        // Unboxing happens after the try, so a null result is not caught and throws
        // NullPointerException here.
        return slotstate;
    }
    
    /**
     * slotId is accepted but not forwarded: methodName is invoked with no arguments, so every slot
     * gets the same answer. Any exception yields -1.
     */
    public static int getPreferredDataSubscription(Object obj,
            String methodName, int slotId) {
        Integer slotstate = null;
        try {
            slotstate = (Integer) ReflectUtils.invokeMethod(obj,
                    methodName, null, null);
        } catch (Exception e) {
            Log.e(TAG, " invoke getPreferredDataSubscription error "
                            + e.toString());
            return -1;
        }
        // As in setPreferredDataSubscription, a null Integer fails on unboxing outside the try.
        return slotstate;
    }

    protected static boolean isNetworkRoaming(int slotId, Object obj, String methodname) {
        boolean result = callBooleanWithSlot(slotId, obj, methodname);
        Log.d(TAG, "isNetworkRoaming: slotId = " + slotId + " isRoaming = " + result);
        return result;
    }

    protected static boolean isSimInserted(int slotId, Object obj, String methodname) {
        boolean result = callBooleanWithSlot(slotId, obj, methodname);
        Log.d(TAG, "isSimInserted: slotId = " + slotId + " hasIccCard = " + result);
        return result;
    }

    protected static String getDeviceId(int slotId, Object obj, String methodname) {
        String result = callStringWithSlot(slotId, obj, methodname);
        Log.d(TAG, "getDeviceId: slotId = " + slotId + " deviceId = " + result);
        return result;
    }

    /**
     * Sends one SMS on a slot. It first calls the static GeminiSmsManager.sendTextMessageGemini,
     * where the slot goes between text and sentIntent; if that throws for any reason, such as the
     * class or method being absent or a failure inside, it validates the input and retries through
     * sendText on obj, which takes no slot.
     */
    protected static void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slotId, Object obj) {
        Class[] argsClass = new Class[] {
                String.class, String.class, String.class, int.class, PendingIntent.class,
                PendingIntent.class
        };
        Object[] args = new Object[] {
                destinationAddress, scAddress, text, slotId, sentIntent, deliveryIntent
        };
        try {
            // invokeStaticMethod takes the arguments before their types, the reverse of
            // invokeMethod's order.
            ReflectUtils.invokeStaticMethod("android.telephony.gemini.GeminiSmsManager",
                    "sendTextMessageGemini", args, argsClass);
        } catch (Exception e) {
            Log.i(TAG, "sendTextMessage failed with Gemini interface on slotId = " + slotId);
            Log.i(TAG, "try sendTextMessage with original interface on slotId = " + slotId);
            // The empty checks run only on the fallback path; the Gemini call receives the values
            // unchecked, and these IllegalArgumentExceptions reach the caller.
            if (TextUtils.isEmpty(destinationAddress)) {
                throw new IllegalArgumentException("Invalid destinationAddress");
            }
            
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException("Invalid message body");
            }

            // Failures of the fallback are logged and swallowed, so the caller gets no exception
            // and this code fires no intent.
            try {
                sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent, obj);
            } catch (Exception e1) {
                Log.e(TAG, "sendTextMessage failed with original interface on slotId = " + slotId, e1);
            }
        }
    }

    /**
     * Calls obj.sendText(String, String, String, PendingIntent, PendingIntent); no slot is passed,
     * so the slot cannot influence this call, and reflection failures are rethrown as
     * RuntimeException.
     */
    private static void sendText(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, Object obj) {
        Class[] argsClass = new Class[] {
                String.class, String.class, String.class, PendingIntent.class,
                PendingIntent.class
        };
        Object[] args = new Object[] {
                destinationAddress, scAddress, text, sentIntent, deliveryIntent
        };
        try {
            ReflectUtils.invokeMethod(obj, "sendText", argsClass, args);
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

    /**
     * Multipart variant of sendTextMessage with the same Gemini-first order; the slot sits between
     * parts and sentIntents, and all three lists are declared as ArrayList for the lookup.
     */
    protected static void sendMultipartTextMessage(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, int slotId, Object obj) {
        Class[] argsClass = new Class[] {
                String.class, String.class, ArrayList.class, int.class, ArrayList.class,
                ArrayList.class
        };
        Object[] args = new Object[] {
                destinationAddress, scAddress, parts, slotId, sentIntents, deliveryIntents
        };

        try {
            ReflectUtils.invokeStaticMethod("android.telephony.gemini.GeminiSmsManager",
                    "sendMultipartTextMessageGemini", args, argsClass);
        } catch (Exception e) {
            Log.i(TAG, "sendMultipartTextMessage failed with Gemini interface on slotId = "
                    + slotId);
            Log.i(TAG, "try sendMultipartTextMessage with original interface on slotId = "
                    + slotId);
            if (TextUtils.isEmpty(destinationAddress)) {
                throw new IllegalArgumentException("Invalid destinationAddress");
            }

            // A null or empty parts list is rejected before anything is sent.
            if (parts == null || parts.size() < 1) {
                throw new IllegalArgumentException("Invalid message body");
            }
            
            if (parts.size() == 1) {
                // a single part is sent as a plain text message
                PendingIntent sentIntent = null, deliveryIntent = null;
                // Only the first sent and delivery intents are used, and missing or empty lists
                // leave them null. Example: sentIntents [p1, p2] and deliveryIntents null give p1
                // and null.
                if (sentIntents != null && sentIntents.size() > 0) {
                    sentIntent = sentIntents.get(0);
                }

                if (deliveryIntents != null && deliveryIntents.size() > 0) {
                    deliveryIntent = deliveryIntents.get(0);
                }

                // Going through sendTextMessage means sendTextMessageGemini is tried once more
                // before sendText on obj.
                sendTextMessage(destinationAddress, scAddress, parts.get(0), sentIntent,
                        deliveryIntent, slotId, obj);
            } else {
                // Two or more parts go to sendMultipartText, and its failures are only logged.
                try {
                    sendMultipartText(destinationAddress, scAddress, parts, sentIntents,
                            deliveryIntents, obj);
                } catch (Exception e1) {
                    Log.e(TAG, "sendMultipartTextMessage failed with original interface on slotId = " + slotId, e1);
                }
            }
        }
    }

    /**
     * Calls obj.sendMultipartText with the three lists declared as List, unlike the ArrayList
     * types used for the Gemini call; failures are rethrown as RuntimeException, which the caller
     * logs.
     */
    private static void sendMultipartText(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents, Object obj) {
        Class[] argsClass = new Class[] {
                String.class, String.class, List.class, List.class, List.class
        };
        Object[] args = new Object[] {
                destinationAddress, scAddress, parts, sentIntents, deliveryIntents
        };
        try {
            ReflectUtils.invokeMethod(obj, "sendMultipartText", argsClass, args);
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

    /*
     * Puts the sim id that belongs to the given slot into the intent extra.
     * A configured slot pair, if present, overrides the given sim ids.
     */
    protected static void putSlotExtra(Intent intent, int slotId, String extraString,
            int simId_1, int simId_2) {
        // A null intent is ignored without error.
        if (intent != null) {
            Pair<Integer, Integer> result = DebugUtils
                    .getSlotPair("put_call_action_index");
            if (result != null) {
                simId_1 = result.first;
                simId_2 = result.second;
            }

            // slotId is compared with the shared firstSlot and secondSlot, and any other value
            // falls back to simId_1. Example: with firstSlot 0, secondSlot 1, simId_1 2 and
            // simId_2 3, slot 1 puts 3 and slot 7 puts 2.
            if (slotId == firstSlot) {
                intent.putExtra(extraString, simId_1);
            } else if (slotId == secondSlot) {
                intent.putExtra(extraString, simId_2);
            } else {
                intent.putExtra(extraString, simId_1);
            }
        }
    }

    /**
     * Resolves a call-log sim id to a slot. It first asks the static
     * Telephony$SIMInfo.getSlotById(Context, long) by reflection; if that throws or answers -1,
     * the id is matched against simId_1 and simId_2, which the sync_calllog_slot_index pair
     * replaces when DebugUtils returns one. The result is firstSlot, secondSlot or -1.
     */
    protected static int getSlotIdByCalllogSimId(Context context, int calllogSimId, int simId_1,
            int simId_2) {
        boolean success = true;
        int result = 0;
        try {
            Class[] argsClass = new Class[] {
                    Context.class, long.class
            };

            // new Long widens the int id to match the declared long parameter. The cast and
            // unboxing sit inside the try, so a null or non-Integer answer also lands in the catch
            // and takes the fallback.
            result = (Integer) ReflectUtils.invokeStaticMethod("android.provider.Telephony$SIMInfo",
                    "getSlotById", new Object[] {
                            context, new Long(calllogSimId)
                    }, argsClass);
        } catch (Exception e) {
            success = false;
            Log.i(TAG, "getSlotIdByCalllogSimId failed with MTK interface on calllogSimId = " + calllogSimId);
        }

        // fall back to the configured or given sim ids
        if (!success || result == -1) {
            Pair<Integer, Integer> slotPair = DebugUtils
                    .getSlotPair("sync_calllog_slot_index");
            if (slotPair != null) {
                simId_1 = slotPair.first;
                simId_2 = slotPair.second;
            }

            // Example: simId_1 5, simId_2 6 and calllogSimId 6 give secondSlot; calllogSimId 7
            // gives -1.
            if (calllogSimId == simId_1)
                result = firstSlot;
            else if (calllogSimId == simId_2)
                result = secondSlot;
            else
                result = -1;
        }

        Log.d(TAG, "getSlotIdByCalllogSimId: calllogSimId = " + calllogSimId + " slotId = " + result);
        return result;
    }

    /**
     * Pure mapping with no platform lookup: smsSimId equal to simId_1 gives firstSlot, equal to
     * simId_2 gives secondSlot, and anything else gives -1; the sync_sms_slot_index pair replaces
     * both ids when present. If both ids are equal, the first match wins.
     */
    protected static int getSlotIdBySmsSimId(int smsSimId, int simId_1, int simId_2) {
        int result;
        Pair<Integer, Integer> slotPair = DebugUtils.getSlotPair("sync_sms_slot_index");
        if (slotPair != null) {
            simId_1 = slotPair.first;
            simId_2 = slotPair.second;
        }

        if (smsSimId == simId_1)
            result = firstSlot;
        else if (smsSimId == simId_2)
            result = secondSlot;
        else
            result = -1;

        Log.d(TAG, "getSlotIdBySmsSimId: smsSimId = " + smsSimId + " slotId = " + result);
        return result;
    }

    /**
     * Reads the slot extra, defaulting to -1, from an SMS or WAP push intent. A
     * sms_receive_slot_index pair maps its first value to firstSlot and its second to secondSlot;
     * a value matching neither, or any value when no pair exists, is returned as read. Only when
     * the result is still -1 is the slot guessed from the action and format. The intent must be
     * non-null.
     */
    protected static int getSmsSlotIdByIntent(Intent intent, String extraString) {
        int result = intent.getIntExtra(extraString, -1);
        Pair<Integer, Integer> slotPair = DebugUtils.getSlotPair("sms_receive_slot_index");
        if (slotPair != null) {
            if (result == slotPair.first) {
                result = firstSlot;
            } else if (result == slotPair.second) {
                result = secondSlot;
            }
        }

        Log.d(TAG, "getSmsSlotIdByIntent: slotId = " + result + " action : " + intent.getAction());
        // no slot extra: guess the slot from the action and message format
        if (result == -1) {
            // The action must be non-null here, since equals is called on it. Guesses use literal
            // 0 and 1, not firstSlot and secondSlot. Example: SMS_RECEIVED with format "3gpp"
            // gives 1, "3gpp2" gives 0, and no format leaves -1.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                String format = intent.getStringExtra("format");
                if ("3gpp".equals(format)) {
                    result = 1;
                } else if ("3gpp2".equals(format)) {
                    result = 0;
                }
            } else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")) {
                result = 1;
            } else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
                // Unlike SMS_RECEIVED, any format other than "3gpp", including none, gives 0 here.
                String format = intent.getStringExtra("format");
                if ("3gpp".equals(format)) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else if (intent.getAction().equals(
                    "android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
                result = 1;
            } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED_2")
                    || intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED2")) {
                // Both SMS_RECEIVED_2 and SMS_RECEIVED2 map to 1; any action not listed keeps -1.
                result = 1;
            }
        }

        return result;
    }
    
    /**
     * No-argument counterparts of the WithSlot helpers: methodname is invoked with null types and
     * arguments, with the same cast and RuntimeException wrapping.
     */
    private static Integer callIntMethod(Object obj, String methodname) {
        Integer slotstate;
        try {
            slotstate = (Integer) ReflectUtils.invokeMethod(obj, methodname, null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    private static String callStringMethod(Object obj, String methodname) {
        String slotstate;
        try {
            slotstate = (String) ReflectUtils.invokeMethod(obj, methodname, null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    private static Boolean callBooleanMethod(Object obj, String methodname) {
        Boolean slotstate;
        try {
            slotstate = (Boolean) ReflectUtils.invokeMethod(obj, methodname, null, null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return slotstate;
    }

    /**
     * Overloads without a slot read whatever the no-argument methodname returns on obj and log it;
     * the int and boolean ones unbox, so they need a non-null result.
     */
    protected static int getSimState(Object obj, String methodname) {
        int result = callIntMethod(obj, methodname);
        Log.d(TAG, "getSimState:  state = " + result);
        return result;
    }

    protected static String getSimSerialNumber(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getSimSerialNumber:  snumber = " + result);
        return result;
    }

    protected static String getSubscriberId(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getSubscriberId:  subscriberId = " + result);
        return result;
    }

    protected static String getSimOperator(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getSimOperator:   operator = " + result);
        return result;
    }

    protected static String getNetworkOperator(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getNetworkOperator:  operator = " + result);
        return result;
    }

    protected static String getLine1Number(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getLine1Number:   line1number = " + result);
        return result;
    }

    protected static boolean isNetworkRoaming(Object obj, String methodname) {
        boolean result = callBooleanMethod(obj, methodname);
        Log.d(TAG, "isNetworkRoaming:   isRoaming = " + result);
        return result;
    }

    protected static boolean isSimInserted(Object obj, String methodname) {
        boolean result = callBooleanMethod(obj, methodname);
        Log.d(TAG, "isSimInserted:   hasIccCard = " + result);
        return result;
    }

    protected static String getDeviceId(Object obj, String methodname) {
        String result = callStringMethod(obj, methodname);
        Log.d(TAG, "getDeviceId:   deviceId = " + result);
        return result;
    }

}
