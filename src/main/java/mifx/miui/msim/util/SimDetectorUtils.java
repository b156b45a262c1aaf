/*
 * Works out which vendor multi-SIM adapter works on this device and checks whether a content
 * provider exposes a given column. detectDualSim picks one branch from the first DualSimModels
 * predicate that matches. It then calls isSimInserted, and in some branches getPhoneNumberBySlot
 * or isMultiSimEnabled, on each candidate adapter singleton in turn. The first candidate whose
 * calls do not throw wins, and its number is stored in detectedSlot. getDetectedSlot reads that
 * static value later, so detection must run first.
 */
package mifx.miui.msim.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.DualSimTelephony;
import mifx.miui.msim.telephony.SingleSimIntentUtils;
import mifx.miui.msim.telephony.DualSimMiuiUtils;
import mifx.miui.msim.telephony.SubscriptionSimAdapter;
import mifx.miui.msim.telephony.PhoneStateSimHelper;
import mifx.miui.msim.telephony.SimSlotIdHelper;
import mifx.miui.msim.telephony.SimOperatorHelper;
import mifx.miui.msim.telephony.DualSlotSmsAdapter;
import mifx.miui.msim.telephony.YulongDualSimTelephony;
import mifx.miui.msim.telephony.SingleSimManager;
import mifx.miui.msim.telephony.MsmsSimManager;
import mifx.miui.msim.telephony.SlotSimManager;
import mifx.miui.msim.telephony.SubscriptionSimManager;
import mifx.miui.msim.telephony.CallSlotHelper;
import mifx.miui.msim.telephony.MiuiMsimUtils;
import mifx.miui.msim.telephony.SubscriptionSlotHelper;
import mifx.miui.msim.telephony.MmsSlotHelper;
import mifx.miui.msim.telephony.MmsCapability;
import mifx.miui.msim.telephony.SamsungSimTelephony;
import mifx.miui.msim.telephony.SmsSlotController;
import mifx.miui.msim.telephony.MsimSmsDataController;
import mifx.miui.msim.telephony.MultiSimCompatController;
import mifx.miui.msim.telephony.SmsSlotManager;
import mifx.miui.msim.telephony.DataConnectionManager;
import mifx.miui.msim.telephony.SlotSubscriptionManager;
import mifx.miui.msim.telephony.VoiceSimManager;
import mifx.miui.msim.telephony.MsimTelephonyImpl;
import mifx.miui.msim.telephony.MsimIntentTelephony;
import mifx.miui.msim.telephony.MsimTelephony;
import mifx.miui.msim.telephony.MsimSmsManagerTelephony;
import mifx.miui.msim.telephony.MsimMiuiUtils;
import mifx.miui.msim.telephony.SubscriptionUtils;
import mifx.miui.msim.telephony.SubscriptionHelper;
import mifx.miui.msim.telephony.SingleSimMiuiUtils;

public class SimDetectorUtils {

    // Index of the adapter variant that passed detection, -1 if none did.
    private static int detectedSlot = -1;

    // Probes the adapters that fit the current model until one answers without throwing.
    public static boolean detectDualSim() {
        // Holds whichever adapter is being probed; every candidate here is assigned to the
        // DualSimTelephony type.
        DualSimTelephony slotTelephony = null;
        // Predicates are checked in this order, and only the first match is probed: a device that
        // also fits a later group never reaches that group's adapters.
        if (DualSimModels.isDualSimModel()) {
            slotTelephony = MsimTelephony.getInstance();
            try {
                // The returned values are ignored; a probe passes only if neither call throws, so
                // this adapter must handle both slot 0 and slot 1.
                slotTelephony.isSimInserted(0);
                slotTelephony.isSimInserted(1);
                // Numbers are chosen per branch, so 1 names a different adapter in each model
                // group; a reader of getDetectedSlot must also know which group matched.
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                // Each failure is logged and the next adapter is tried inside the catch, giving a
                // nested chain of five candidates.
                Log.e("DetectorUtils", "---DualSim detect failed", e);
                slotTelephony = SmsSlotManager.getInstance();
                try {
                    slotTelephony.isSimInserted(0);
                    slotTelephony.isSimInserted(1);
                    detectedSlot = 2;
                    return true;
                } catch (Exception ex1) {
                    Log.e("DetectorUtils", "---DualSim detect failed", ex1);
                    slotTelephony = SmsSlotController.getInstance();
                    try {
                        slotTelephony.isSimInserted(0);
                        slotTelephony.isSimInserted(1);
                        detectedSlot = 3;
                        return true;
                    } catch (Exception ex2) {
                        Log.e("DetectorUtils", "---DualSim detect failed", ex2);
                        slotTelephony = MultiSimCompatController.getInstance();
                        try {
                            slotTelephony.isSimInserted(0);
                            slotTelephony.isSimInserted(1);
                            // This candidate gets 5 and the one tried after it gets 4, so the
                            // numbers do not follow the order of the attempts.
                            detectedSlot = 5;
                            return true;
                        } catch (Exception ex) {
                            Log.e("DetectorUtils", "---DualSim detect failed", ex);
                            slotTelephony = SamsungSimTelephony.getInstance();
                            try {
                                slotTelephony.isSimInserted(0);
                                slotTelephony.isSimInserted(1);
                                detectedSlot = 4;
                                return true;
                            } catch (Exception e1) {
                               Log.e("DetectorUtils", "---DualSim detect failed", e1);
                            }
                        }
                    }
                }
            }
        } else if (DualSimModels.isModelN9100() ||
                DualSimModels.isModelN9106W() ||
                DualSimModels.isModelN9109W()) {
            slotTelephony = MsimSmsDataController.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                slotTelephony.isSimInserted(1);
                detectedSlot = 1;
                return true;
            } catch (Exception ex) {
                Log.e("DetectorUtils", "---DualSim detect failed", ex);
            }
        } else if (DualSimModels.isModelG7509()) {
            MmsCapability telephony = MmsCapability.getInstance();
            try {
                // When isMultiSimEnabled returns false nothing throws, so no other adapter is
                // tried and the method falls through to return false.
                if(telephony.isMultiSimEnabled()){
                      telephony.isSimInserted(0);
                      telephony.isSimInserted(1);
                        detectedSlot = 1;
                    return true;
                }
            } catch (Exception ex) {
                Log.e("DetectorUtils", "---DualSim detect failed", ex);
            }
        } else if (DualSimModels.isHtcGroup()) {
            // Only slot 0 is probed here, so one working slot is enough to accept the adapter.
            slotTelephony = DualSimMiuiUtils.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception ex) {
                Log.e("DetectorUtils", "---DualSim detect failed", ex);
            }
        } else if (DualSimModels.isCoolpadGroup()) {
            // The candidates are tried one after another rather than nested; a failure falls
            // through to the next try block with the same effect.
            slotTelephony = MmsSlotHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
            slotTelephony = YulongDualSimTelephony.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
            slotTelephony = DualSlotSmsAdapter.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 3;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isE3TDevice()) {
            slotTelephony = CallSlotHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isLenovoGroup()) {
            // The first candidate tried is recorded as 2 and the second as 1.
            slotTelephony = SlotSimManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = VoiceSimManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = MsmsSimManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 3;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isHuaweiGroup()) {
            slotTelephony = SimSlotIdHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                // Huawei candidates must also return a phone number lookup for slot 0 without
                // throwing before they are accepted.
                slotTelephony.getPhoneNumberBySlot(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = PhoneStateSimHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                slotTelephony.getPhoneNumberBySlot(0);
                detectedSlot = 3;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = SubscriptionSimAdapter.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isXT1033Group()) {
            slotTelephony = DataConnectionManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = MsimSmsManagerTelephony.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isM35cOrXM50h()) {
            slotTelephony = SingleSimMiuiUtils.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isR829TOrVivo()) {
            slotTelephony = MsimIntentTelephony.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isZteGroup()) {
            slotTelephony = SingleSimIntentUtils.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = SubscriptionSimManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isKtouchGroup()) {
            slotTelephony = SubscriptionHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = MiuiMsimUtils.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isHisenseGroup()) {
            slotTelephony = SubscriptionSlotHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = SimOperatorHelper.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isModelFerrari()) {
            SubscriptionUtils telephony = SubscriptionUtils.getInstance();
            // The specific SubscriptionUtils type is used here, but acceptance still rests only on
            // isSimInserted(0) not throwing.
            try {
                telephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isTclDevice()) {
            slotTelephony = SlotSubscriptionManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }

            slotTelephony = SingleSimManager.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 2;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isQcomReserve()) {
            slotTelephony = MsimMiuiUtils.getInstance();
            try {
                slotTelephony.isSimInserted(0);
                detectedSlot = 1;
                return true;
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.hasQcomHardware()) {
            // Uses the same adapter as the isQcomReserve branch but first requires
            // isMultiSimEnabled to be true.
            MsimMiuiUtils telephony = MsimMiuiUtils.getInstance();
            try {
                if(telephony.isMultiSimEnabled()){
                    telephony.isSimInserted(0);
                    detectedSlot = 1;
                    return true;
                }
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        } else if (DualSimModels.isModelMT7Prefix()) {
            MsimTelephonyImpl telephony = MsimTelephonyImpl.getInstance();
            try {
                if(telephony.isMultiSimEnabled()){
                    telephony.isSimInserted(0);
                    detectedSlot = 1;
                    return true;
                }
            } catch (Exception e) {
                Log.e("DetectorUtils", "---DualSim detect failed", e);
            }
        }
        // Reached when no predicate matched, every candidate threw, or multi-SIM was reported
        // disabled. detectedSlot is not reset here, so a value from an earlier successful run
        // stays in place.
        Log.i("DetectorUtils", "---DualSim detect failed, no adapted model found!");
        return false;
    }

    /**
     * Gives -1 until some detectDualSim call succeeds; afterwards it gives the branch-specific
     * number described above.
     */
    public static int getDetectedSlot(){
        return detectedSlot;
    }


    /**
     * Returns true only when the query succeeds and its cursor has a column named field. A null
     * context, uri or field throws IllegalArgumentException. A null cursor or any exception during
     * the query gives false.
     */
    public static boolean hasField(Context context, Uri uri, String field) {
        boolean hasField = false;
    
        if (context == null || uri == null || field == null) {
            throw new IllegalArgumentException();
        }
        
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
    
        try {
            // The null projection asks for every column, so getColumnIndex sees the full schema;
            // all rows are requested as well, though only the column names are used.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int fieldIndex = cursor.getColumnIndex(field);
                Log.i("DetectorUtils", "field="+field+"|index="+fieldIndex);
                // getColumnIndex returns -1 for an absent column, so any index of 0 or more counts
                // as present.
                hasField = fieldIndex < 0 ? false : true;
            }
        } catch(Exception e) {
            
            Log.e("DetectorUtils", " try hasField exception ", e);
            hasField = false;
        } finally {
            // Closing in finally releases the cursor both after a normal check and after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i("DetectorUtils", "hasField return "+hasField);
        return hasField;
    }
}
