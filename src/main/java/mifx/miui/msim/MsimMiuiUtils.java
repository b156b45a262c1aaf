/*
 * Selects a device-specific dual-SIM telephony implementation and exposes it through the
 * DualSimTelephony interface. The static getInstance walks a fixed chain of DualSimModels checks,
 * and for several groups a SimDetectorUtils index. It caches the chosen object in a static field
 * and rewrites shared static configuration: the two slot numbers, the two intent extra keys, the
 * SimConstants contact URIs and, in some branches, SimIntents' state-changed action. Every
 * instance method follows one path: if nothing is cached it runs getInstance, then forwards its
 * arguments unchanged to the cached object and returns its result. Code that reads the public keys
 * or SimConstants should run getInstance first, because those values are only replaced there.
 */
package mifx.miui.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.util.ArrayList;

import mifx.miui.msim.util.SimDetectorUtils;
import mifx.miui.msim.telephony.AdnAnrsConstants;
import mifx.miui.msim.telephony.AdnConstants;
import mifx.miui.msim.telephony.AnrNumberAdnUris;
import mifx.miui.msim.telephony.AnrNumberIcc2Uris;
import mifx.miui.msim.telephony.CallSlotHelper;
import mifx.miui.msim.telephony.ContactUriConstantsAdn2;
import mifx.miui.msim.telephony.ContactUriConstantsAdn2Alt;
import mifx.miui.msim.telephony.ContactUriConstantsGsm;
import mifx.miui.msim.telephony.ContactUriConstantsIcc2;
import mifx.miui.msim.telephony.ContactUriConstantsSub1;
import mifx.miui.msim.telephony.ContactUriConstantsSub2;
import mifx.miui.msim.telephony.ContactUriConstantsSub2Alt;
import mifx.miui.msim.telephony.ContactUriConstantsSub2Copy;
import mifx.miui.msim.telephony.YulongDualSimTelephony;
import mifx.miui.msim.telephony.DataConnectionManager;
import mifx.miui.msim.telephony.DualSlotSmsAdapter;
import mifx.miui.msim.telephony.DualSimMiuiUtils;
import mifx.miui.msim.telephony.Icc2AdnConstants;
import mifx.miui.msim.telephony.Icc2AdnUris;
import mifx.miui.msim.telephony.IccAdn2AltConstants;
import mifx.miui.msim.telephony.IccAdn2CompatConstants;
import mifx.miui.msim.telephony.IccAdn2Constants;
import mifx.miui.msim.telephony.IccAdn2Constants2;
import mifx.miui.msim.telephony.IccAdn2LegacyConstants;
import mifx.miui.msim.telephony.IccAdn2SimConstants;
import mifx.miui.msim.telephony.IccAdn2Uris;
import mifx.miui.msim.telephony.IccAdnConstants;
import mifx.miui.msim.telephony.IccAdnSub2Constants;
import mifx.miui.msim.telephony.IccAdnSub2SimConstants;
import mifx.miui.msim.telephony.IccAdnSub2Uris;
import mifx.miui.msim.telephony.IccAdnUris;
import mifx.miui.msim.telephony.IccPhonebookConstants;
import mifx.miui.msim.telephony.IccmsimAdnSub2CompatConstants;
import mifx.miui.msim.telephony.IccmsimAdnSub2Constants;
import mifx.miui.msim.telephony.IccmsimAdnSub2Uris;
import mifx.miui.msim.telephony.IccmsimSub2Uris;
import mifx.miui.msim.telephony.MiuiMsimUtils;
import mifx.miui.msim.telephony.MmsCapability;
import mifx.miui.msim.telephony.MmsSlotHelper;
import mifx.miui.msim.telephony.MsimIntentTelephony;
import mifx.miui.msim.telephony.MsimSmsDataController;
import mifx.miui.msim.telephony.MsimSmsManagerTelephony;
import mifx.miui.msim.telephony.MsimTelephony;
import mifx.miui.msim.telephony.MsimTelephonyImpl;
import mifx.miui.msim.telephony.MsmsSimManager;
import mifx.miui.msim.telephony.MultiSimCompatController;
import mifx.miui.msim.telephony.PhoneStateSimHelper;
import mifx.miui.msim.telephony.SamsungSimTelephony;
import mifx.miui.msim.telephony.SimActions;
import mifx.miui.msim.telephony.SimOperatorHelper;
import mifx.miui.msim.telephony.SimSlotIdHelper;
import mifx.miui.msim.telephony.SimStateActions;
import mifx.miui.msim.telephony.SimStateIntentsHtc;
import mifx.miui.msim.telephony.SimStateIntentsPrimary;
import mifx.miui.msim.telephony.SimStateIntentsSecondary;
import mifx.miui.msim.telephony.SingleSimIntentUtils;
import mifx.miui.msim.telephony.SingleSimManager;
import mifx.miui.msim.telephony.SingleSimMiuiUtils;
import mifx.miui.msim.telephony.SlotSimManager;
import mifx.miui.msim.telephony.SlotSubscriptionManager;
import mifx.miui.msim.telephony.SmsSlotController;
import mifx.miui.msim.telephony.SmsSlotManager;
import mifx.miui.msim.telephony.SubscriptionHelper;
import mifx.miui.msim.telephony.SubscriptionSimAdapter;
import mifx.miui.msim.telephony.SubscriptionSimManager;
import mifx.miui.msim.telephony.SubscriptionSlotHelper;
import mifx.miui.msim.telephony.SubscriptionUtils;
import mifx.miui.msim.telephony.VoiceSimManager;

/**
 * Holds no per-object state of its own; every interface method below forwards to the static
 * instance, so the behaviour depends entirely on which implementation getInstance selected.
 */
public class MsimMiuiUtils implements DualSimTelephony {
    /**
     * Only getInstance writes this field, and every branch that assigns it also sets simIdKey and
     * simSlotKey. A non-null value therefore means the static configuration has already been
     * applied for this device.
     */
    private static DualSimTelephony instance = null;
    /**
     * SLOT_ZERO and SLOT_ONE are reassigned to 0 and 1 in every branch of getInstance, so after
     * detection they still equal these initial values on each supported device group.
     */
    public static int SLOT_ZERO = 0;
    public static int SLOT_ONE = 1;
    /**
     * Intent extra key naming the SIM. It starts as "subscription" and is replaced per branch, for
     * example "simnum" in the second and third isDualSimModel cases or "moduletype" in every
     * Coolpad case. Code that reads it before getInstance has matched a branch sees the default.
     */
    public static String simIdKey = "subscription";
    /**
     * Companion extra key, also defaulting to "subscription". Several branches give it the same
     * string as simIdKey, for example Lenovo case 1 ("sub_id" for both) and Lenovo case 3
     * ("sim_id" for both).
     */
    public static String simSlotKey = "subscription";

    /**
     * Private, so the class is reached through its static members and getInstance.
     */
    private MsimMiuiUtils() {
    }

    // Picks the vendor-specific implementation and keys for the detected brand and model index.
    public static synchronized DualSimTelephony getInstance() {
        // Only the first call that reaches a matching branch does the work; later calls return the
        // cached object without touching the static configuration again. If no group check
        // succeeds, or a switch receives an index it has no case for, instance stays null, null is
        // returned, and the next call repeats the whole detection. Because the method is
        // synchronized on the class, two threads cannot run the detection at the same time.
        if (instance == null) {
            // The group checks run in a fixed order and the first true one wins, so a device that
            // matches several groups gets the earliest branch. For example, a device for which
            // both hasQcomHardware and isModelMT7Prefix are true takes the QComPlatform branch and
            // never reaches the MT7 one.
            if (DualSimModels.isDualSimModel()) {
                // getDetectedSlot is called once for this log text and again for the switch. The
                // logged index and the chosen case agree only if it returns the same value on both
                // calls.
                Log.i("MsimMiuiUtils", "init instance with Brand = SamSung and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Each of cases 1 to 5 sets both keys, both SimConstants entries and the instance.
                // Any other index matches no case, so nothing here is assigned.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        // The key is read from the chosen implementation's own constant rather
                        // than a literal. It therefore follows whatever that class declares, and
                        // the same pattern recurs in later branches such as Samsung case 4, Huawei
                        // and the QCom branches.
                        simIdKey = MsimTelephony.simKey;
                        simSlotKey = "phonetype";
                        // In every branch that sets them, ANR and simAdnUri are taken from the
                        // same constants class, so the two contact-provider values always come as
                        // a matched pair. Only the field name of the URI varies, such as adnUri,
                        // adnSub2Uri or phonebookUri.
                        SimConstants.ANR = AnrNumberAdnUris.ANR;
                        SimConstants.simAdnUri = AnrNumberAdnUris.adnUri;
                        instance = MsimTelephony.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simnum";
                        simSlotKey = "phonetype";
                        SimConstants.ANR = AnrNumberIcc2Uris.ANR;
                        SimConstants.simAdnUri = AnrNumberIcc2Uris.adnUri;
                        instance = SmsSlotManager.getInstance();
                        break;
                    case 3:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simnum";
                        simSlotKey = "phonetype";
                        SimConstants.ANR = ContactUriConstantsIcc2.ANR;
                        SimConstants.simAdnUri = ContactUriConstantsIcc2.adnUri;
                        instance = SmsSlotController.getInstance();
                        break;
                    case 4:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = SamsungSimTelephony.simIdExtraKey;
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdnSub2Constants.ANR;
                        SimConstants.simAdnUri = IccAdnSub2Constants.adnSub2Uri;
                        instance = SamsungSimTelephony.getInstance();
                        break;
                    case 5:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = MultiSimCompatController.simExtraKey;
                        simSlotKey = "sim_slot";
                        SimConstants.ANR = Icc2AdnConstants.ANR;
                        SimConstants.simAdnUri = Icc2AdnConstants.adnUri;
                        instance = MultiSimCompatController.getInstance();
                        break;
                }
            } else if (DualSimModels.isHtcGroup()) {
                // Single-implementation group with no index switch, so it is configured whatever
                // getDetectedSlot returns. It is the first branch in the chain that also replaces
                // SimIntents.simStateChangedAction.
                Log.i("MsimMiuiUtils", "init instance with Brand = HTC and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "phone_type";
                simSlotKey = "sim_slot";
                SimConstants.ANR = IccPhonebookConstants.ANR;
                SimConstants.simAdnUri = IccPhonebookConstants.phonebookUri;
                SimIntents.simStateChangedAction = SimStateIntentsHtc.htcSimStateChangedAction;
                instance = DualSimMiuiUtils.getInstance();
            } else if (DualSimModels.isCoolpadGroup()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Coolpad and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Only case 2 sets the SimConstants URIs. Cases 1 and 3 leave ANR and simAdnUri at
                // whatever values they already held, and only case 1 changes the state-changed
                // action.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "moduletype";
                        simSlotKey = "itemInfoid";
                        // Coolpad case 1 swaps the broadcast action but keeps the contact URIs,
                        // the reverse of case 2.
                        SimIntents.simStateChangedAction = SimStateIntentsPrimary.simStateChangedExtendAction;
                        instance = MmsSlotHelper.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "moduletype";
                        simSlotKey = "itemInfoid";
                        SimConstants.ANR = ContactUriConstantsGsm.ANR;
                        SimConstants.simAdnUri = ContactUriConstantsGsm.adnUri;
                        instance = YulongDualSimTelephony.getInstance();
                        break;
                    case 3:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "moduletype";
                        simSlotKey = "itemInfoid";
                        instance = DualSlotSmsAdapter.getInstance();
                        break;
                }
            } else if (DualSimModels.isE3TDevice()) {
                // Unconditional branch for this group, using "simid" and "sim_id" as the id and
                // slot keys.
                Log.i("MsimMiuiUtils", "init instance with Brand = GiONEE and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "simid";
                simSlotKey = "sim_id";
                SimConstants.ANR = IccAdn2LegacyConstants.ANR;
                SimConstants.simAdnUri = IccAdn2LegacyConstants.adnUri;
                instance = CallSlotHelper.getInstance();
            } else if (DualSimModels.isLenovoGroup()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Lenovo and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Three cases, each bound to a different implementation and constants class. Case
                // 3 uses "sim_id" for both keys, and case 1 uses "sub_id" for both.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "sub_id";
                        simSlotKey = "sub_id";
                        SimConstants.ANR = AdnAnrsConstants.ANR;
                        SimConstants.simAdnUri = AdnAnrsConstants.adnSubUri;
                        instance = VoiceSimManager.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simid";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = Icc2AdnUris.ANR;
                        SimConstants.simAdnUri = Icc2AdnUris.adnUri;
                        instance = SlotSimManager.getInstance();
                        break;
                    case 3:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "sim_id";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = ContactUriConstantsAdn2Alt.ANR;
                        SimConstants.simAdnUri = ContactUriConstantsAdn2Alt.adnUri;
                        instance = MsmsSimManager.getInstance();
                        break;
                }
            } else if (DualSimModels.isHuaweiGroup()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Huawei and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Cases 2 and 3 also replace SimIntents.simStateChangedAction, each from its own
                // constants class, while case 1 keeps the current action.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = SubscriptionSimAdapter.subscriptionKey;
                        simSlotKey = "sub_id";
                        SimConstants.ANR = IccmsimAdnSub2Uris.ANR;
                        SimConstants.simAdnUri = IccmsimAdnSub2Uris.adnUri;
                        instance = SubscriptionSimAdapter.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        // Both keys come from SimSlotIdHelper constants. This is the only branch
                        // in the chain where neither key is a string literal.
                        simIdKey = SimSlotIdHelper.subscriptionKey;
                        simSlotKey = SimSlotIdHelper.simIdExtraKey;
                        SimConstants.ANR = ContactUriConstantsAdn2.ANR;
                        SimConstants.simAdnUri = ContactUriConstantsAdn2.adnUri;
                        SimIntents.simStateChangedAction = SimStateIntentsSecondary.simStateChangedExtendAction;
                        instance = SimSlotIdHelper.getInstance();
                        break;
                    case 3:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = PhoneStateSimHelper.subscriptionKey;
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdn2AltConstants.ANR;
                        SimConstants.simAdnUri = IccAdn2AltConstants.adnUri;
                        SimIntents.simStateChangedAction = SimStateActions.simStateChangedExtendAction;
                        instance = PhoneStateSimHelper.getInstance();
                        break;
                }
            } else if (DualSimModels.isXT1033Group()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Motorola and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Case 2 is the only branch in the chain that uses "network" and "mode" as the key
                // pair.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "sub_id";
                        simSlotKey = "sub_id";
                        SimConstants.ANR = IccmsimAdnSub2Constants.ANR;
                        SimConstants.simAdnUri = IccmsimAdnSub2Constants.adnUri;
                        instance = DataConnectionManager.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "network";
                        simSlotKey = "mode";
                        SimConstants.ANR = IccAdnConstants.ANR;
                        SimConstants.simAdnUri = IccAdnConstants.adnUri;
                        instance = MsimSmsManagerTelephony.getInstance();
                        break;
                }
            } else if (DualSimModels.isM35cOrXM50h()) {
                // Unconditional branch pairing "subscription" with "sub_id"; simIdKey therefore
                // keeps its default text here.
                Log.i("MsimMiuiUtils", "init instance with Brand = Sony and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "subscription";
                simSlotKey = "sub_id";
                SimConstants.ANR = IccAdnSub2Uris.ANR;
                SimConstants.simAdnUri = IccAdnSub2Uris.adnUri;
                instance = SingleSimMiuiUtils.getInstance();
            } else if (DualSimModels.isR829TOrVivo()) {
                // Unconditional branch; the URI field here is adn2SimUri rather than adnUri.
                Log.i("MsimMiuiUtils", "init instance with Brand = BBK and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "simid";
                simSlotKey = "sim_id";
                SimConstants.ANR = IccAdn2SimConstants.ANR;
                SimConstants.simAdnUri = IccAdn2SimConstants.adn2SimUri;
                instance = MsimIntentTelephony.getInstance();
            } else if (DualSimModels.isZteGroup()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = ZTE and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Case 1 also switches the state-changed action, via SimActions; case 2 does not.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simid";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdn2Constants.ANR;
                        SimConstants.simAdnUri = IccAdn2Constants.adnUri;
                        SimIntents.simStateChangedAction = SimActions.simStateChangedExtendAction;
                        instance = SingleSimIntentUtils.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = SubscriptionSimManager.subscriptionExtraKey;
                        simSlotKey = "sub_id";
                        SimConstants.ANR = IccmsimAdnSub2CompatConstants.ANR;
                        SimConstants.simAdnUri = IccmsimAdnSub2CompatConstants.adnUri;
                        instance = SubscriptionSimManager.getInstance();
                        break;
                }
            } else if (DualSimModels.isKtouchGroup()) {
                // Case 1 takes simIdKey from SubscriptionHelper, while case 2 uses the literal
                // "sim_id" for both keys.
                Log.i("MsimMiuiUtils", "init instance with Brand = K-Touch and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = SubscriptionHelper.subscriptionKey;
                        simSlotKey = "sub_id";
                        SimConstants.ANR = ContactUriConstantsSub2.ANR;
                        SimConstants.simAdnUri = ContactUriConstantsSub2.adnUri;
                        instance = SubscriptionHelper.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "sim_id";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdnUris.ANR;
                        SimConstants.simAdnUri = IccAdnUris.adnUri;
                        instance = MiuiMsimUtils.getInstance();
                        break;
                }
            } else if (DualSimModels.isHisenseGroup()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Hisense and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Both cases use "sub_id" as the slot key but differ in the id key and the
                // constants class.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "subtype";
                        simSlotKey = "sub_id";
                        SimConstants.ANR = IccAdn2Constants2.ANR;
                        SimConstants.simAdnUri = IccAdn2Constants2.adn2Uri;
                        instance = SubscriptionSlotHelper.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = SimOperatorHelper.subscriptionKey;
                        simSlotKey = "sub_id";
                        SimConstants.ANR = IccmsimSub2Uris.ANR;
                        SimConstants.simAdnUri = IccmsimSub2Uris.adnUri;
                        instance = SimOperatorHelper.getInstance();
                        break;
                }
            } else if (DualSimModels.isModelFerrari()) {
                // Unconditional branch whose id key and implementation both come from
                // SubscriptionUtils.
                Log.i("MsimMiuiUtils", "init instance with Brand = Xiaomi and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = SubscriptionUtils.subscriptionKey;
                simSlotKey = "sub_id";
                SimConstants.ANR = ContactUriConstantsSub2Alt.ANR;
                SimConstants.simAdnUri = ContactUriConstantsSub2Alt.adnUri;
                instance = SubscriptionUtils.getInstance();
            } else if (DualSimModels.isTclDevice()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Others.MTKReserve and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                // Both cases use "simid" and "sim_id"; they differ only in the constants class and
                // the implementation.
                switch (SimDetectorUtils.getDetectedSlot()) {
                    case 1:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simid";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdn2CompatConstants.ANR;
                        SimConstants.simAdnUri = IccAdn2CompatConstants.adnUri;
                        instance = SlotSubscriptionManager.getInstance();
                        break;
                    case 2:
                        SLOT_ZERO = 0;
                        SLOT_ONE = 1;
                        simIdKey = "simid";
                        simSlotKey = "sim_id";
                        SimConstants.ANR = IccAdn2Uris.ANR;
                        SimConstants.simAdnUri = IccAdn2Uris.adnUri;
                        instance = SingleSimManager.getInstance();
                        break;
                }
            } else if (DualSimModels.isQcomReserve()) {
                Log.i("MsimMiuiUtils", "init instance with Brand = Others.QComReserve and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                // The fully qualified name selects the MsimMiuiUtils in the telephony package, a
                // different class from this one. Inside this class the simple name would refer to
                // this class itself.
                simIdKey = mifx.miui.msim.telephony.MsimMiuiUtils.subscriptionKey;
                simSlotKey = "sub_id";
                SimConstants.ANR = IccAdnSub2SimConstants.ANR;
                SimConstants.simAdnUri = IccAdnSub2SimConstants.adnSub2SimUri;
                instance = mifx.miui.msim.telephony.MsimMiuiUtils.getInstance();
            } else if (DualSimModels.hasQcomHardware()) {
                // Same assignments as the QComReserve branch; it is reached only when
                // isQcomReserve is false and hasQcomHardware is true, and it differs only in its
                // log text.
                Log.i("MsimMiuiUtils", "init instance with Brand = Others.QComPlatform and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = mifx.miui.msim.telephony.MsimMiuiUtils.subscriptionKey;
                simSlotKey = "sub_id";
                SimConstants.ANR = IccAdnSub2SimConstants.ANR;
                SimConstants.simAdnUri = IccAdnSub2SimConstants.adnSub2SimUri;
                instance = mifx.miui.msim.telephony.MsimMiuiUtils.getInstance();
            } else if (DualSimModels.isModelMT7Prefix()) {
                // Reached only when every earlier check, including hasQcomHardware, was false.
                Log.i("MsimMiuiUtils", "init instance huaweimt7-tl00 and ModelIndex = " + SimDetectorUtils.getDetectedSlot());
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = MsimTelephonyImpl.subscriptionExtraKey;
                simSlotKey = "sub_id";
                SimConstants.ANR = ContactUriConstantsSub2Copy.ANR;
                SimConstants.simAdnUri = ContactUriConstantsSub2Copy.adnUri;
                instance = MsimTelephonyImpl.getInstance();
            } else if (DualSimModels.isModelN9100() || DualSimModels.isModelN9106W() || DualSimModels.isModelN9109W()) {
                // This branch and the next write no log line. Any one of the three model checks
                // selects it.
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "simId";
                simSlotKey = "sub_id";
                SimConstants.ANR = ContactUriConstantsSub1.ANR;
                SimConstants.simAdnUri = ContactUriConstantsSub1.adnUri;
                instance = MsimSmsDataController.getInstance();
            } else if (DualSimModels.isModelG7509()) {
                // Last check in the chain; if it is false too, instance stays null and no static
                // configuration is changed.
                SLOT_ZERO = 0;
                SLOT_ONE = 1;
                simIdKey = "simId";
                simSlotKey = "sub_id";
                SimConstants.ANR = AdnConstants.ANR;
                SimConstants.simAdnUri = AdnConstants.adnSubUri;
                instance = MmsCapability.getInstance();
            }
        }
        // May be null when detection found no match. Otherwise the same object is returned on
        // every later call.
        return instance;
    }

    /**
     * Each instance method below repeats this pattern. When nothing is cached, getInstance runs
     * detection and fills the static keys as a side effect. Its return value is ignored because
     * the static field it sets is read directly on the next line.
     */
    @Override
    public int getColorBySlot(int slot) {
        if (instance == null) {
            getInstance();
        }
        // The slot is passed through unchanged, and the returned colour value comes from the
        // chosen implementation.
        return instance.getColorBySlot(slot);
    }

    /**
     * The result, including any null, comes straight from the implementation; nothing here caches
     * or converts it.
     */
    @Override
    public String getPhoneNumberBySlot(int slot) {
        if (instance == null) {
            getInstance();
        }
        return instance.getPhoneNumberBySlot(slot);
    }

    /**
     * All six arguments reach the implementation in the same order. This layer does not choose
     * between the slot-one and slot-two intents itself.
     */
    @Override
    public void showSimNotification(
            String notificationTitle,
            String notificationText,
            String tickerText,
            PendingIntent contentIntentSlotOne,
            PendingIntent contentIntentSlotTwo,
            int mSlotId) {
        if (instance == null) {
            getInstance();
        }
        instance.showSimNotification(notificationTitle, notificationText, tickerText, contentIntentSlotOne, contentIntentSlotTwo, mSlotId);
    }

    /**
     * List form of showSimNotification. The lists are handed over without being copied in this
     * method.
     */
    @Override
    public void showMultiSimNotification(
            String notificationTitle,
            String notificationText,
            ArrayList<String> tickerText,
            ArrayList<PendingIntent> contentIntentSlotOne,
            ArrayList<PendingIntent> contentIntentSlotTwo,
            int mSlotId) {
        if (instance == null) {
            getInstance();
        }
        instance.showMultiSimNotification(notificationTitle, notificationText, tickerText, contentIntentSlotOne, contentIntentSlotTwo, mSlotId);
    }

    /**
     * The default slot is changed only through the implementation. This class keeps no record of
     * it, so SLOT_ZERO and SLOT_ONE are unaffected.
     */
    @Override
    public void setDefaultSlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        instance.setDefaultSlot(slotId);
    }

    /**
     * slotId is not range-checked here, so values other than SLOT_ZERO and SLOT_ONE go straight to
     * the implementation.
     */
    @Override
    public String getSimOperator(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSimOperator(slotId);
    }

    /**
     * Operator name lookup, forwarded as is.
     */
    @Override
    public String getOperatorNameBySlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getOperatorNameBySlot(slotId);
    }

    /**
     * Serial lookup, forwarded without validation or caching.
     */
    @Override
    public String getSimSerialBySlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSimSerialBySlot(slotId);
    }

    /**
     * Maps a slot to a subscription id; getSlotForSubId further down performs the reverse lookup
     * through the same implementation.
     */
    @Override
    public int getSubIdBySlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSubIdBySlot(slotId);
    }
    /**
     * State codes are returned exactly as the implementation reports them.
     */
    @Override
    public int getSimStateBySlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSimStateBySlot(slotId);
    }

    /**
     * The listener is registered through the implementation for the given slot. events is passed
     * on as the caller built it, and this class keeps no reference to the listener.
     */
    @Override
    public void listenPhoneState(PhoneStateListener listener, int slotId, int events) {
        if (instance == null) {
            getInstance();
        }
        instance.listenPhoneState(listener, slotId, events);
    }

    /**
     * The active check is decided entirely by the implementation.
     */
    @Override
    public boolean isSlotActive(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.isSlotActive(slotId);
    }
    /**
     * Subscriber id lookup, forwarded unchanged.
     */
    @Override
    public String getSubscriberIdBySlot(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSubscriberIdBySlot(slotId);
    }
    /**
     * number and signalId are forwarded as received; neither is checked or normalised here.
     */
    @Override
    public boolean isSimAvailableForNumber(String number, int signalId) {
        if (instance == null) {
            getInstance();
        }
        return instance.isSimAvailableForNumber(number, signalId);
    }
    /**
     * Insertion check for the given slot, taken from the implementation.
     */
    @Override
    public boolean isSimInserted(int slot) {
        if (instance == null) {
            getInstance();
        }
        return instance.isSimInserted(slot);
    }
    /**
     * The Context is only passed along; this class does not store it.
     */
    @Override
    public int getSimIdForCalllog(Context context, int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSimIdForCalllog(context, slotId);
    }
    /**
     * Device id lookup, forwarded per slot.
     */
    @Override
    public String getDeviceId(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getDeviceId(slotId);
    }

    /**
     * The parameter is named subId while the method name says slot; it is forwarded exactly as
     * given.
     */
    @Override
    public String getIccIdBySlot(int subId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getIccIdBySlot(subId);
    }

    /**
     * The caller's Intent is modified in place by the implementation, and nothing is returned.
     */
    @Override
    public void putCallIntentExtra(Intent intent, int slot) {
        if (instance == null) {
            getInstance();
        }
        instance.putCallIntentExtra(intent, slot);
    }

    /**
     * Converts a call-log SIM id through the implementation, which is the counterpart of
     * getSimIdForCalllog above.
     */
    @Override
    public int getMiuiSimIdByCalllogSimId(Context context, int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getMiuiSimIdByCalllogSimId(context, slotId);
    }

    /**
     * This method and getSimSlotForContext below take the same arguments but call different
     * implementation methods, so their results may differ.
     */
    @Override
    public int getSlotForContext(Context context, int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSlotForContext(context, slotId);
    }

    /**
     * Forwards to the implementation's own getSimSlotForContext.
     */
    @Override
    public int getSimSlotForContext(Context context, int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSimSlotForContext(context, slotId);
    }

    /**
     * The slot is read from the intent by the implementation, so which extra it uses depends on
     * that class.
     */
    @Override
    public int getSlotFromIntent(Intent intent) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSlotFromIntent(intent);
    }

    /**
     * The ConnectivityManager is supplied by the caller and forwarded; this class holds none of
     * its own.
     */
    @Override
    public int getDataConnectionState(ConnectivityManager connMgr, int slot) {
        if (instance == null) {
            getInstance();
        }
        return instance.getDataConnectionState(connMgr, slot);
    }

    /**
     * Network type for the slot, as reported by the implementation.
     */
    @Override
    public int getNetworkTypeForSlot(ConnectivityManager connMgr, int slot) {
        if (instance == null) {
            getInstance();
        }
        return instance.getNetworkTypeForSlot(connMgr, slot);
    }

    /**
     * enabled is an int rather than a boolean and is passed on unchanged; the boolean result comes
     * from the implementation.
     */
    @Override
    public boolean setDataEnabledForSlot(ConnectivityManager connMgr, int slot, int enabled) {
        if (instance == null) {
            getInstance();
        }
        return instance.setDataEnabledForSlot(connMgr, slot, enabled);
    }
    /**
     * Reverse of getSubIdBySlot, resolved by the same implementation.
     */
    @Override
    public int getSlotForSubId(int subId) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSlotForSubId(subId);
    }

    /**
     * Radio state for the slot, taken directly from the implementation.
     */
    @Override
    public boolean isSlotRadioOn(int slotId) {
        if (instance == null) {
            getInstance();
        }
        return instance.isSlotRadioOn(slotId);
    }

    /**
     * The signal level scale is whatever the implementation returns; no mapping happens here.
     */
    @Override
    public int getSignalLevelBySlot(int slot) {
        if (instance == null) {
            getInstance();
        }
        return instance.getSignalLevelBySlot(slot);
    }

}
