/*
 * Adapts dual-SIM telephony, SMS and MMS-routing calls to a com.htc.service.HtcTelephonyManager
 * object and to platform managers, all reached by reflection, behind a lazily created singleton.
 * Slot methods first turn the caller's slot 0 or 1 into the index the vendor call expects. They
 * use either the capability flags probed once at class load or the main and sub phone types
 * queried on each call. They then pass a cached manager and a method name to
 * MsimMiuiUtilsDelegate, or make the call themselves. Reflective failures in data paths become
 * RuntimeException, while the probes log and fall back to false or -1.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.DebugUtils;
import mifx.miui.msim.util.ReflectUtils;

public class DualSimMiuiUtils extends MsimCompatAdapter {
	private static DualSimMiuiUtils instance;
	/**
	 * These three flags are set once by the static initializer before any instance exists, so the
	 * slot translation they drive is fixed for the life of the loaded class.
	 */
	private static boolean dualPhoneEnabled = false;
	private static boolean dualGsmPhoneEnabled = false;
	private static boolean hasMainPhoneSlotApi = false;

	/**
	 * Each of these is created lazily by its synchronized getter and then reused; null means no
	 * lookup has succeeded yet.
	 */
	private Object telephonyManager2 = null;
	private Object htcTelephonyManager = null;
	private Object smsManager2 = null;

	/**
	 * Returned by getSlotForSubId for sub 0 and sub 1; subRouteType starts at 28 and the static
	 * block may replace it with 202.
	 */
	private static int defaultRouteType = ConnectivityManager.TYPE_MOBILE_MMS;
	private static int subRouteType = 28;

	/**
	 * Returned by getFeatureName for sub 0 and sub 1 and passed on to startUsingNetworkFeature and
	 * stopUsingNetworkFeature; the static block may override either.
	 */
	private static String mmsFeature = "enableMMS";
	private static String gsmMmsFeature = "enableGSMMMS";

	// Probe the HTC telephony API and pick the MMS route types and features per device model.
	static {
		// A failed probe counts as false, so a device without the vendor class ends up with all
		// three flags false and slots passed through untranslated.
		dualPhoneEnabled = isDualPhoneEnabled();
		dualGsmPhoneEnabled = isDualGsmPhoneEnabled();
		// hasStaticMethod actually invokes getMainPhoneSlot, so this is true only when that call
		// completes without a reflective error.
		hasMainPhoneSlotApi = hasStaticMethod("getMainPhoneSlot");
		// The model checks run in order, and a later match overwrites what an earlier one set, so
		// if more than one matched, the last branch's values would stand.
		if (DualSimModels.isModelHtc802w()) {
			gsmMmsFeature = "enableSUBGSMMMS";
		}

		if (DualSimModels.isModelHtcD816w() || DualSimModels.isModelHtc802d()
				|| DualSimModels.isModelHtc8060()) {
			subRouteType = 202;
			gsmMmsFeature = "enableSLOT2MMS";
		}

		// This is the only branch that also replaces mmsFeature, so sub 0 gets a different feature
		// name only for this model.
		if (DualSimModels.isModelHtcM8Sw()) {
			mmsFeature = "enableSLOT1MMS";
			gsmMmsFeature = "enableSLOT2MMS";
			subRouteType = 202;
		}
	}

	/**
	 * Writes the inherited sim1Id and sim2Id and the static slot numbers on MsimMiuiUtilsDelegate;
	 * SingleSimIntentUtils and SingleSimMiuiUtils write the same statics with the same 0 and 1.
	 */
	private DualSimMiuiUtils() {
		sim1Id = 0;
		sim2Id = 1;
		MsimMiuiUtilsDelegate.firstSlot = 0;
		MsimMiuiUtilsDelegate.secondSlot = 1;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized DualSimMiuiUtils getInstance() {
		if (instance == null) {
			instance = new DualSimMiuiUtils();
		}
		return instance;
	}

	@Override
	public int getColorBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		int iccTypeslotId = slotId;
		// Same table as mapSlot, written inline: the main-slot API wins over dualPhoneEnabled,
		// which wins over dualGsmPhoneEnabled. For example, with only dualPhoneEnabled set, slot 0
		// becomes 2 and slot 1 becomes 1. Other slot values pass through.
		if (hasMainPhoneSlotApi) {
			if (slotId == 0) {
				iccTypeslotId = 10;
			} else if (slotId == 1) {
				iccTypeslotId = 11;
			}
		} else if (dualPhoneEnabled) {
			if (slotId == 0) {
				iccTypeslotId = 2;
			} else if (slotId == 1) {
				iccTypeslotId = 1;
			}
		} else if (dualGsmPhoneEnabled) {
			if (slotId == 0) {
				iccTypeslotId = 1;
			} else if (slotId == 1) {
				iccTypeslotId = 3;
			}
		}
		return MsimMiuiUtilsDelegate.getSimState(iccTypeslotId, telephonyManager,
				"getIccState");
	}

	@Override
	public String getSimSerialNumber(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Same inline translation as getColorBySlot, but it overwrites slotId itself, so the
		// caller's slot is no longer available after this block.
		if (hasMainPhoneSlotApi) {
			if (slotId == 0) {
				slotId = 10;
			} else if (slotId == 1) {
				slotId = 11;
			}
		} else if (dualPhoneEnabled) {
			if (slotId == 0) {
				slotId = 2;
			} else if (slotId == 1) {
				slotId = 1;
			}
		} else {
			if (dualGsmPhoneEnabled) {
				if (slotId == 0) {
					slotId = 1;
				} else if (slotId == 1) {
					slotId = 3;
				}
			}
		}
		return MsimMiuiUtilsDelegate.getSimSerialNumber(slotId,
				telephonyManager, "getIccSerialNumber");
	}

	@Override
	public String getPhoneNumberBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Unlike the ICC lookups, this maps slot 0 and 1 to the main and sub phone types fetched
		// from the vendor manager on every call; if that fetch fails the index becomes -1.
		if (slotId == 0) {
			slotId = getMainPhoneType();
		} else if (slotId == 1) {
			slotId = getSubPhoneType();
		}

		// The value comes from getSubscriberIdExt; getSimOperator and getIccIdBySlot use it as
		// their fallback identifier.
		return MsimMiuiUtilsDelegate.getSubscriberId(slotId, telephonyManager,
				"getSubscriberIdExt");
	}

	@Override
	public void showSimNotification(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int slotId) {
		Log.d("MsimMiuiUtils", " sendTextMessage with slotId = " + slotId);
		// Slot 0 becomes the main phone type and slot 1 the sub phone type, which travels as the
		// trailing int of sendTextMessageExt; a failed phone-type fetch sends -1.
		if (slotId == 0) {
			slotId = getMainPhoneType();
		} else if (slotId == 1) {
			slotId = getSubPhoneType();
		}

		Object smsManager2 = getSmsManager2(slotId);
		// parameterTypes describes the vendor signature position by position and args must follow
		// the same order with a null Bundle in sixth place; changing one without the other breaks
		// the reflective call.
		Class<?>[] parameterTypes = { String.class, String.class, String.class,
				PendingIntent.class, PendingIntent.class, Bundle.class,
				Integer.TYPE };
		Object[] args = { destinationAddress, scAddress, text, sentIntent,
				deliveryIntent, null, slotId };
		// Any reflective failure, including an exception thrown inside sendTextMessageExt, reaches
		// the caller as an unchecked RuntimeException.
		try {
			ReflectUtils.invokeMethod(smsManager2, "sendTextMessageExt",
					parameterTypes, args);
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
	public void showMultiSimNotification(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int slotId) {
		Log.d("MsimMiuiUtils", " sendMultipartTextMessage with slotId = "
				+ slotId);
		if (slotId == 0) {
			slotId = getMainPhoneType();
		} else if (slotId == 1) {
			slotId = getSubPhoneType();
		}

		Object smsManager2 = getSmsManager2(slotId);
		// The three list parameters are declared as ArrayList, matching the declared types of
		// parts, sentIntents and deliveryIntents, so the lookup targets an ArrayList-typed
		// sendMultipartTextMessageExt.
		Class<?>[] parameterTypes = { String.class, String.class,
				ArrayList.class, ArrayList.class, ArrayList.class,
				Bundle.class, Integer.TYPE };
		Object[] args = { destinationAddress, scAddress, parts, sentIntents,
				deliveryIntents, null, slotId };
		try {
			ReflectUtils.invokeMethod(smsManager2,
					"sendMultipartTextMessageExt", parameterTypes, args);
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
	public String getSimOperator(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		int slot = slotId;
		if (hasMainPhoneSlotApi) {
			if (slotId == 0) {
				slot = 10;
			} else if (slotId == 1) {
				slot = 11;
			}
		} else if (dualPhoneEnabled) {
			if (slotId == 0) {
				slot = 2;
			} else if (slotId == 1) {
				slot = 1;
			}
		} else if (dualGsmPhoneEnabled) {
			if (slotId == 0) {
				slot = 1;
			} else if (slotId == 1) {
				slot = 3;
			}
		}

		// The debug slot pair, when present, compares against the caller's original slotId: a
		// match with first sets the index to 0, with second to 1, and otherwise the translated
		// value stays.
		Pair<Integer, Integer> newSlotPair = DebugUtils
				.getSlotPair("phone_sim_operator");
		if (newSlotPair != null) {
			if (slotId == newSlotPair.first) {
				slot = 0;
			} else if (slotId == newSlotPair.second) {
				slot = 1;
			}
		}

		String operator = MsimMiuiUtilsDelegate.getSimOperator(slot,
				telephonyManager, "getIccOperator");
		// When no operator comes back, the first five characters of the subscriber id are used
		// instead; for example, 123456789 yields 12345, while an id shorter than five characters
		// leaves the null or empty operator in place.
		if (operator == null || operator.length() == 0) {
			String operatorPhoneNumber = getPhoneNumberBySlot(slotId);
			if (operatorPhoneNumber != null && operatorPhoneNumber.length() >= 5) {
				operator = operatorPhoneNumber.substring(0, 5);
				// The logged slotId is the translated index, not the caller's slot.
				Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slot
						+ " operator(in subscriberId) = " + operator);
				return operator;
			}
		}
		Log.d("MsimMiuiUtils", "getSimOperator: slotId = " + slot
				+ " operator = " + operator);
		return operator;
	}

	@Override
	public String getOperatorNameBySlot(int slotId) {
		// This table differs from mapSlot in one case: under dualGsmPhoneEnabled, slot 1 becomes 5
		// rather than 3.
		if (hasMainPhoneSlotApi) {
			if (slotId == 0) {
				slotId = 10;
			} else if (slotId == 1) {
				slotId = 11;
			}
		} else if (dualPhoneEnabled) {
			if (slotId == 0) {
				slotId = 2;
			} else if (slotId == 1) {
				slotId = 1;
			}
		} else if (dualGsmPhoneEnabled) {
			if (slotId == 0) {
				slotId = 1;
			} else if (slotId == 1) {
				slotId = 5;
			}
		}

		Object telephonyManager = getTelephonyManager(slotId);
		return MsimMiuiUtilsDelegate.getNetworkOperator(slotId,
				telephonyManager, "getNetworkOperatorExt");
	}

	@Override
	public String getSimSerialBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Apart from toLocalSmsSimId, this is the only method that goes through mapSlot rather
		// than an inline table.
		return MsimMiuiUtilsDelegate.getLine1Number(mapSlot(slotId),
				telephonyManager, "getLine1NumberExt");
	}

	@Override
	public int getSubIdBySlot(int slotId) {
		// The caller's slot is passed untranslated, unlike in the ICC and operator lookups.
		Object telephonyManager = getTelephonyManager(slotId);
		return MsimMiuiUtilsDelegate.getDataState(slotId, telephonyManager,
				"getDataStateExt");
	}

	@Override
	public int getSimStateBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Also passes the slot untranslated, with getCallStateExt as the vendor method.
		return MsimMiuiUtilsDelegate.getCallState(slotId, telephonyManager,
				"getCallStateExt");
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int flags,
			int slotId) {
		// The listener goes to the object from TelephonyManager.getDefault, the same instance
		// whatever slot is given, through a listen(PhoneStateListener, int) call.
		Object telephonyManager2 = getTelephonyManager2(slotId);
		Class<?>[] parameterTypes = new Class<?>[] { PhoneStateListener.class,
				Integer.TYPE };
		Object[] args = new Object[] { listener, flags };
		try {
			ReflectUtils.invokeMethod(telephonyManager2, "listen",
					parameterTypes, args);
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
	public boolean isSlotActive(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Slot passed untranslated, with isNetworkRoamingExt as the vendor method.
		return MsimMiuiUtilsDelegate.isNetworkRoaming(slotId, telephonyManager,
				"isNetworkRoamingExt");
	}

	@Override
	public boolean isSimInserted(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		// Uses the same phone-type translation as getPhoneNumberBySlot; getIccIdBySlot calls this
		// first and returns null whenever it reports false.
		if (slotId == 0) {
			slotId = getMainPhoneType();
		} else if (slotId == 1) {
			slotId = getSubPhoneType();
		}
		return MsimMiuiUtilsDelegate.isSimInserted(slotId, telephonyManager,
				"hasIccCardExt");
	}

	@Override
	public int getSimIdForCalllog(Context context, int slotId) {
		// The SimInfo lookup uses the caller's untranslated slot.
		SimInfo info = SimInfo.getSimInfoBySlot(context, slotId);
		// simIconResIds is indexed only when the slot has SimInfo, so slotId must then be a valid
		// index. Otherwise the result is 0.
		return info != null ? simIconResIds[slotId] : 0;
	}

	@Override
	public String getDeviceId(int slotId) {
		// Slot passed untranslated, with getDeviceIdExt as the vendor method.
		Object telephonyManager = getTelephonyManager(slotId);
		return MsimMiuiUtilsDelegate.getDeviceId(slotId, telephonyManager,
				"getDeviceIdExt");
	}

	@Override
	public String getIccIdBySlot(int slotId) {
		Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
		if (isSimInserted(slotId)) {
			// The subscriber id is preferred; only when it is null or empty does the serial number
			// from getSimSerialNumber take over.
			String iccId = getPhoneNumberBySlot(slotId);
			if (iccId == null || iccId.length() == 0)
				iccId = getSimSerialNumber(slotId);
			// A blank result from either source, such as a run of spaces, becomes null, so callers
			// see either a non-blank id or null.
			if (iccId != null && iccId.trim().length() == 0)
				iccId = null;
			return iccId;
		} else {
			return null;
		}
	}

	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		// Hands the delegate the phone_type key with the main and sub phone types;
		// getSlotFromIntent reads phone_type back and compares it with those same two types.
		MsimMiuiUtilsDelegate.putSlotExtra(intent, slotId,
				"phone_type",
				getMainPhoneType(), getSubPhoneType());
	}

	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int simId) {
		int mainPhoneType = getMainPhoneType();
		int subPhoneType = getSubPhoneType();

		// For these models the vendor phone-type fetch is bypassed and 10 and 11 are used, the
		// same values mapSlot produces when the main-slot API exists.
		if (DualSimModels.isModelHtc802d() || DualSimModels.isModelHtc809d()
				|| DualSimModels.isModelHtc802wOr802t()
				|| DualSimModels.isModelHtcD816w()
				|| DualSimModels.isModelHtc919d()) {
			mainPhoneType = 10;
			subPhoneType = 11;
		}

		// -1 from the delegate means no slot and is returned unchanged. A found slot is turned
		// into an ICC id through getIccIdBySlot and then into the stored SimInfo id, with -1 when
		// no SimInfo has that ICC id.
		int slotId = MsimMiuiUtilsDelegate.getSlotIdByCalllogSimId(context,
				simId, mainPhoneType, subPhoneType);
		if (slotId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(slotId));
			if (simInfo == null) {
				return -1;
			} else {
				return (int) simInfo.simId;
			}
		}
		return slotId;
	}

	@Override
	public int toLocalSmsSimId(int slotId) {
		// For example, with the main-slot API present, slot 0 becomes 10.
		return mapSlot(slotId);
	}

	@Override
	public int getSlotFromIntent(Intent intent) {
		int slot = -1;
		// A missing extra reads as -1. If both phone-type fetches also fail they return -1 too, so
		// such an intent matches the main type and resolves to slot 0, skipping the action
		// fallback below.
		int phoneType = intent.getIntExtra("phone_type", -1);
		int mainPhoneType = getMainPhoneType();
		int subPhoneType = getSubPhoneType();
		if (phoneType == mainPhoneType) {
			slot = 0;
		} else if (phoneType == subPhoneType) {
			slot = 1;
		}

		// Checked after the phone-type match, so a debug pair overrides it.
		Pair<Integer, Integer> newSlotPair = DebugUtils
				.getSlotPair("sms_receive_slot_index");
		if (newSlotPair != null) {
			if (phoneType == newSlotPair.first) {
				slot = 0;
			} else if (phoneType == newSlotPair.second) {
				slot = 1;
			}
		}

		Log.d("MsimMiuiUtils", "getSmsSlotIdByIntent: slotId = " + slot
				+ " action : " + intent.getAction());

		// Fallback by broadcast action when nothing matched. For SMS_RECEIVED the format extra
		// decides: 3gpp gives 1, 3gpp2 gives 0, anything else keeps -1. The WAP push actions give
		// 0 or 1. getAction() is dereferenced here, so the intent must carry an action.
		if (slot == -1) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				String format = intent.getStringExtra("format");
				if ("3gpp".equals(format)) {
					slot = 1;
				} else if ("3gpp2".equals(format)) {
					slot = 0;
				}
			} else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")) {
				// default slot 1
				slot = 1;
			} else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
				slot = 0;
			} else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
				slot = 1;
			}
		}
		return slot;
	}

	@Override
	public int getDataConnectionState(ConnectivityManager connectivityManager,
			int slotId) {
		// Starts the MMS feature chosen by getFeatureName on TYPE_MOBILE; for example, slot 1
		// gives gsmMmsFeature, which is enableGSMMMS unless the static block changed it. The
		// returned Integer is unboxed as the result.
		Class<?>[] parameterTypes = new Class<?>[] { Integer.TYPE, String.class };
		Object[] args = new Object[] { ConnectivityManager.TYPE_MOBILE,
				getFeatureName(slotId) };
		Integer slot = null;
		try {
			slot = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"startUsingNetworkFeature", parameterTypes, args);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = " + slotId
				+ " feature = " + args[1] + " result = " + slot.intValue());
		return slot;
	}

	@Override
	public int getNetworkTypeForSlot(ConnectivityManager connectivityManager,
			int slotId) {
		Class<?>[] parameterTypes = new Class<?>[] { Integer.TYPE, String.class };
		// Releases, through stopUsingNetworkFeature, the same feature name that
		// getDataConnectionState starts for the same slot.
		Object[] args = new Object[] { ConnectivityManager.TYPE_MOBILE,
				getFeatureName(slotId) };
		Integer result = null;
		try {
			result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"stopUsingNetworkFeature", parameterTypes, args);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = " + slotId
				+ " feature = " + args[1] + " result = " + result.intValue());
		return result;
	}

	@Override
	public boolean setDataEnabledForSlot(ConnectivityManager connectivityManager,
			int enabled, int slotId) {
		// requestRouteToHost(int, int) gets the route type from getSlotForSubId as the network
		// type, and the enabled argument is passed as the host address, which is how the log
		// labels it.
		Class<?>[] parameterTypes = new Class<?>[] { Integer.TYPE, Integer.TYPE };
		Object[] args = new Object[] { getSlotForSubId(slotId), enabled };
		Boolean result = null;
		try {
			result = (Boolean) ReflectUtils.invokeMethod(connectivityManager,
					"requestRouteToHost", parameterTypes, args);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = " + slotId
				+ " hostAddress = " + args[1] + " result = " + result.booleanValue());
		return result;
	}

	@Override
	public int getSlotForSubId(int subId) {
		// Only sub 1 gets subRouteType (28 or 202, set by the static block); sub 0 and every other
		// value get ConnectivityManager.TYPE_MOBILE_MMS.
		if (subId == 0) {
			return defaultRouteType;
		}
		if (subId == 1) {
			return subRouteType;
		}
		return defaultRouteType;
	}

	@Override
	public String getFeatureName(int subId) {
		// Same shape as getSlotForSubId: only sub 1 gets gsmMmsFeature, and every other value gets
		// mmsFeature.
		if (subId == 0) {
			return mmsFeature;
		}
		if (subId == 1) {
			return gsmMmsFeature;
		}
		return mmsFeature;
	}

	/**
	 * slotId does not select an instance. A failed lookup throws without setting the field, so the
	 * next call tries again.
	 */
	protected synchronized Object getTelephonyManager2(int slotId) {
		if (telephonyManager2 == null) {
			try {
				telephonyManager2 = ReflectUtils.invokeStaticMethod(
						"android.telephony.TelephonyManager", "getDefault",
						(Object[]) null, (Class<?>[]) null);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return telephonyManager2;
	}

	@Override
	synchronized protected Object getTelephonyManager(int slotId) {
		if (htcTelephonyManager == null) {
			try {
				htcTelephonyManager = ReflectUtils.invokeStaticMethod(
						"com.htc.service.HtcTelephonyManager", "getDefault",
						(Object[]) null, (Class<?>[]) null);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return htcTelephonyManager;
	}

	/**
	 * Cached SmsManager.getDefault object used by both send methods; the slot reaches the vendor
	 * call as the trailing int argument, not through this choice.
	 */
	synchronized protected Object getSmsManager2(int slotId) {
		if (smsManager2 == null) {
			try {
				smsManager2 = ReflectUtils.invokeStaticMethod(
						"android.telephony.SmsManager", "getDefault",
						(Object[]) null, (Class<?>[]) null);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return smsManager2;
	}

	/**
	 * Each listed reflective failure is logged at info level and treated as false, as is a null
	 * result.
	 */
	public static boolean isDualPhoneEnabled() {
		Boolean dualBoolean = null;
		try {
			dualBoolean = (Boolean) ReflectUtils.invokeStaticMethod(
					"com.htc.service.HtcTelephonyManager", "dualPhoneEnable",
					(Object[]) null, (Class<?>[]) null);
		} catch (IllegalArgumentException e) {
			Log.i("MsimMiuiUtils", " request dualPhoneEnable failed! ", e);
		} catch (NoSuchMethodException e) {
			Log.i("MsimMiuiUtils", " request dualPhoneEnable failed! ", e);
		} catch (InvocationTargetException e) {
			Log.i("MsimMiuiUtils", " request dualPhoneEnable failed! ", e);
		} catch (ClassNotFoundException e) {
			Log.i("MsimMiuiUtils", " request dualPhoneEnable failed! ", e);
		} catch (IllegalAccessException e) {
			Log.i("MsimMiuiUtils", " request dualPhoneEnable failed! ", e);
		}
		return dualBoolean != null ? dualBoolean : false;
	}

	/**
	 * Same probe and fallback as isDualPhoneEnabled, for dualGSMPhoneEnable.
	 */
	public static boolean isDualGsmPhoneEnabled() {
		Boolean dualBoolean = null;
		try {
			dualBoolean = (Boolean) ReflectUtils.invokeStaticMethod(
					"com.htc.service.HtcTelephonyManager", "dualGSMPhoneEnable",
					(Object[]) null, (Class<?>[]) null);
		} catch (IllegalArgumentException e) {
			Log.i("MsimMiuiUtils", " request dualGSMPhoneEnable failed! ", e);
		} catch (NoSuchMethodException e) {
			Log.i("MsimMiuiUtils", " request dualGSMPhoneEnable failed! ", e);
		} catch (InvocationTargetException e) {
			Log.i("MsimMiuiUtils", " request dualGSMPhoneEnable failed! ", e);
		} catch (ClassNotFoundException e) {
			Log.i("MsimMiuiUtils", " request dualGSMPhoneEnable failed! ", e);
		} catch (IllegalAccessException e) {
			Log.i("MsimMiuiUtils", " request dualGSMPhoneEnable failed! ", e);
		}
		return dualBoolean != null ? dualBoolean : false;
	}

	/**
	 * Tests for the method by invoking it with no arguments and discarding the result, so the
	 * method runs once per check. Each listed reflective failure yields false, including an
	 * exception thrown inside the method.
	 */
	public static boolean hasStaticMethod(String methodName) {
		try {
			ReflectUtils.invokeStaticMethod("com.htc.service.HtcTelephonyManager",
					methodName, (Object[]) null, (Class<?>[]) null);
		} catch (IllegalArgumentException e) {
			Log.i("MsimMiuiUtils", " checkStaticMethodExist failed : "
					+ methodName, e);
			return false;
		} catch (NoSuchMethodException e) {
			Log.i("MsimMiuiUtils", " checkStaticMethodExist failed : "
					+ methodName, e);
			return false;
		} catch (InvocationTargetException e) {
			Log.i("MsimMiuiUtils", " checkStaticMethodExist failed : "
					+ methodName, e);
			return false;
		} catch (ClassNotFoundException e) {
			Log.i("MsimMiuiUtils", " checkStaticMethodExist failed : "
					+ methodName, e);
			return false;
		} catch (IllegalAccessException e) {
			Log.i("MsimMiuiUtils", " checkStaticMethodExist failed : "
					+ methodName, e);
			return false;
		}
		return true;
	}

	/**
	 * Fetched anew on every call, with no caching, so each slot-to-phone-type translation costs a
	 * reflective call; a failure or null result gives -1.
	 */
	private int getMainPhoneType() {
		Integer mainPhoneType = null;
		try {
			mainPhoneType = (Integer) ReflectUtils.invokeStaticMethod(
					"com.htc.service.HtcTelephonyManager", "getDefMainPhoneType",
					(Object[]) null, (Class<?>[]) null);
		} catch (IllegalArgumentException e) {
			Log.i("MsimMiuiUtils", " getDefMainPhoneType failed! ", e);
		} catch (NoSuchMethodException e) {
			Log.i("MsimMiuiUtils", " getDefMainPhoneType failed! ", e);
		} catch (InvocationTargetException e) {
			Log.i("MsimMiuiUtils", " getDefMainPhoneType failed! ", e);
		} catch (ClassNotFoundException e) {
			Log.i("MsimMiuiUtils", " getDefMainPhoneType failed! ", e);
		} catch (IllegalAccessException e) {
			Log.i("MsimMiuiUtils", " getDefMainPhoneType failed! ", e);
		}
		if (mainPhoneType != null) {
			Log.d("MsimMiuiUtils", " getDefMainPhoneType = " + mainPhoneType);
			return mainPhoneType;
		} else {
			return -1;
		}
	}

	/**
	 * Counterpart of getMainPhoneType for getDefSubPhoneType, also returning -1 on failure.
	 */
	private int getSubPhoneType() {
		Integer subPhoneType = null;
		try {
			subPhoneType = (Integer) ReflectUtils.invokeStaticMethod(
					"com.htc.service.HtcTelephonyManager", "getDefSubPhoneType",
					(Object[]) null, (Class<?>[]) null);
		} catch (IllegalArgumentException e) {
			Log.i("MsimMiuiUtils", " getDefSubPhoneType failed! ", e);
		} catch (NoSuchMethodException e) {
			Log.i("MsimMiuiUtils", " getDefSubPhoneType failed! ", e);
		} catch (InvocationTargetException e) {
			Log.i("MsimMiuiUtils", " getDefSubPhoneType failed! ", e);
		} catch (ClassNotFoundException e) {
			Log.i("MsimMiuiUtils", " getDefSubPhoneType failed! ", e);
		} catch (IllegalAccessException e) {
			Log.i("MsimMiuiUtils", " getDefSubPhoneType failed! ", e);
		}
		if (subPhoneType != null) {
			Log.d("MsimMiuiUtils", " getDefSubPhoneType = " + subPhoneType);
			return subPhoneType;
		} else {
			return -1;
		}
	}

	/**
	 * Maps slot 0/1 to the slot values expected by the HTC telephony API in
	 * use; other values are returned unchanged.
	 */
	private int mapSlot(int slotId) {
		// With none of the three flags set, 0 and 1 pass through unchanged, so the vendor call
		// receives the caller's slot as is.
		int iccTypeslotId = slotId;
		if (hasMainPhoneSlotApi) {
			if (slotId == 0) {
				iccTypeslotId = 10;
			} else if (slotId == 1) {
				iccTypeslotId = 11;
			}
		} else if (dualPhoneEnabled) {
			if (slotId == 0) {
				iccTypeslotId = 2;
			} else if (slotId == 1) {
				iccTypeslotId = 1;
			}
		} else if (dualGsmPhoneEnabled) {
			if (slotId == 0) {
				iccTypeslotId = 1;
			} else if (slotId == 1) {
				iccTypeslotId = 3;
			}
		}
		return iccTypeslotId;
	}
}
