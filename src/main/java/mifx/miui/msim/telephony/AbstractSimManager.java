/*
 * Gives each of two SIM slots its own telephony object, obtained from
 * miui.telephony.MultiSimManager, and its own SmsManager. Each is created on first use and cached
 * in a two-entry array. Slot queries then call a named method on that object, either directly
 * through ReflectUtils or through an ObjectFactory helper that receives the method name as a
 * string. The string, not the Java method's name, decides what is asked: getColorBySlot runs
 * getSimState, and getSimStateBySlot runs getCallState. getPhoneNumberBySlot feeds getSimOperator
 * and getIccIdBySlot, and getIccIdBySlot drives the SimInfo lookups that turn slots into sim ids.
 * Every reflective call made directly here rethrows its checked failures wrapped in
 * RuntimeException.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import app.context.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.DualSimTelephony;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.msim.util.ReflectUtils;

/**
 * Base dual SIM implementation that reaches the per-slot telephony managers of
 * miui.telephony.MultiSimManager and the SmsManager through reflection.
 */
public abstract class AbstractSimManager implements DualSimTelephony {

	/**
	 * These are the slot numbers that toLocalSlotIndex maps to 0 and 1, and that getMmsFeatureName
	 * and getSlotForSubId compare against. Both are protected, so a subclass that reassigns them
	 * changes those mappings.
	 */
	protected int slotIdFirst = 0;
	protected int slotIdSecond = 1;

	/**
	 * One lazily created telephony manager and SMS manager per slot. slotId must be 0 or 1, or
	 * getTelephonyManager and getSmsManager throw ArrayIndexOutOfBoundsException.
	 */
	private Object[] telephonyManagers = new Object[2];
	private Object[] smsManagers = new Object[2];

	/**
	 * Returns the int that ObjectFactory.getSimState gives for the getSimState query on this
	 * slot's telephony manager.
	 */
	@Override
	public int getColorBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getSimState(telephonyManager, "getSimState");
	}

	/**
	 * getIccIdBySlot uses this serial as its fallback when the subscriber id is null or empty.
	 */
	public String getSimSerialNumber(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getSimSerialNumber(telephonyManager, "getSimSerialNumber");
	}

	/**
	 * Runs getSubscriberId on the slot's telephony manager; getSimOperator and getIccIdBySlot both
	 * build on this value.
	 */
	@Override
	public String getPhoneNumberBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getSubscriberId(telephonyManager,
				"getSubscriberId");
	}

	/**
	 * Sends through sendTextMessage of the SmsManager cached for this slot. The slot is chosen by
	 * which manager is used and is not passed as an argument.
	 */
	@Override
	public void showSimNotification(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int slotId) {
		Object smsManager = getSmsManager(slotId);
		Class<?>[] parameterTypes = new Class<?>[] { String.class,
				String.class, String.class, PendingIntent.class,
				PendingIntent.class };
		Object[] actualArguments = new Object[] { destinationAddress,
				scAddress, text, sentIntent, deliveryIntent };
		try {
			ReflectUtils.invokeMethod(smsManager, "sendTextMessage",
					parameterTypes, actualArguments);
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
	 * This is the multipart counterpart of showSimNotification: the same slot-selected SmsManager
	 * receives sendMultipartTextMessage, with the three lists declared as ArrayList in the lookup.
	 */
	@Override
	public void showMultiSimNotification(String destinationAddress,
			String scAddress, ArrayList<String> texts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int slotId) {
		Object smsManager = getSmsManager(slotId);
		Class<?>[] parameterTypes = new Class<?>[] { String.class,
				String.class, ArrayList.class, ArrayList.class,
				ArrayList.class };
		Object[] actualArguments = new Object[] { destinationAddress,
				scAddress, texts, sentIntents, deliveryIntents };
		try {
			ReflectUtils.invokeMethod(smsManager, "sendMultipartTextMessage",
					parameterTypes, actualArguments);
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
	public void setDefaultSlot(int slotId) {

	}

	/**
	 * Falls back to the subscriber id when the SIM operator query gives null or an empty string.
	 * That branch returns right after its own log, so the second log line only appears for the
	 * direct result or a failed fallback.
	 */
	@Override
	public String getSimOperator(int slotId) {

		Object telephonyManager = getTelephonyManager(slotId);
		String operator = ObjectFactory.getSimOperator(telephonyManager,
				"getSimOperator");
		if (operator == null || operator.length() == 0) {
			String iccid = getPhoneNumberBySlot(slotId);
			// For example, subscriber id 460001234567890 yields 46000. An id shorter than five
			// characters leaves operator null or empty, and that value is returned.
			if (iccid != null && iccid.length() >= 5) {
				// The subscriber id starts with the 3-digit country code and
				// the 2-digit network code
				operator = iccid.substring(0, 5);
				Log.d("MsimMiuiUtils", "getSimOperator: slotId = "
						+ slotId + " operator(in subscriberId) = " + operator);
				return operator;
			}
		}
		Log.d("MsimMiuiUtils", "getSimOperator: slotId = "
				+ slotId + " operator = " + operator);
		return operator;
	}

	/**
	 * Runs getNetworkOperator through ObjectFactory, while getSimOperator above queries
	 * getSimOperator.
	 */
	@Override
	public String getOperatorNameBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getNetworkOperator(telephonyManager,
				"getNetworkOperator");
	}

	/**
	 * Returns the result of getLine1Number on the slot's telephony manager.
	 */
	@Override
	public String getSimSerialBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getLine1Number(telephonyManager,
				"getLine1Number");
	}

	/**
	 * Calls getDataState with no arguments on the slot's telephony manager and unboxes the
	 * returned Integer.
	 */
	@Override
	public int getSubIdBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		try {
			return (Integer)
					ReflectUtils.invokeMethod(telephonyManager, "getDataState", null, null);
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
	 * Runs getCallState, passing slotId along with the slot's manager to
	 * ObjectFactory.getCallState.
	 */
	@Override
	public int getSimStateBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getCallState(slotId, telephonyManager, "getCallState");
	}

	/**
	 * Registers the listener with listen(PhoneStateListener, int) on the manager cached for this
	 * slot; the slot itself is not passed to listen.
	 */
	@Override
	public void listenPhoneState(PhoneStateListener listener, int events,
			int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		Class<?>[] parameterTypes = new Class<?>[] {
				PhoneStateListener.class, int.class };
		Object[] actualArguments = new Object[] { listener, events };
		try {
			ReflectUtils.invokeMethod(telephonyManager, "listen", parameterTypes, actualArguments);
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
	 * Returns the result of the isNetworkRoaming query for this slot.
	 */
	@Override
	public boolean isSlotActive(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.isNetworkRoaming(telephonyManager,
				"isNetworkRoaming");
	}

	@Override
	public String getSubscriberIdBySlot(int slotId) {
		return null;
	}

	@Override
	public boolean isSimAvailableForNumber(String phoneNumber, int slotId) {
		return false;
	}

	/**
	 * Runs hasIccCard on the slot's telephony manager via ObjectFactory.isSimInserted.
	 */
	@Override
	public boolean isSimInserted(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.isSimInserted(telephonyManager, "hasIccCard");
	}

	/**
	 * Returns 0 when SimInfo has no record for the slot. Otherwise it returns the simIconResIds
	 * entry at slotId, so slotId must be a valid index into that array.
	 */
	@Override
	public int getSimIdForCalllog(Context context, int slotId) {
		int simId = 0;
		SimInfo simInfo = SimInfo.getSimInfoBySlot(context, slotId);
		if (simInfo != null) {
			simId = simIconResIds[slotId];
		}
		return simId;
	}

	@Override
	public String getDeviceId(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getDeviceId(telephonyManager,
				"getDeviceId");
	}

	/**
	 * Prefers the subscriber id and falls back to getSimSerialNumber only when that id is null or
	 * empty.
	 */
	@Override
	public String getIccIdBySlot(int slotId) {
		Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
		String iccIdCache = getPhoneNumberBySlot(slotId);
		if (iccIdCache == null || iccIdCache.length() == 0) {
			iccIdCache = getSimSerialNumber(slotId);
		}
		// A whitespace-only value such as two spaces becomes null, and it does not trigger the
		// serial fallback. Callers therefore get either null or a non-blank string.
		if (iccIdCache != null) {
			if (iccIdCache.trim().length() == 0) {
				iccIdCache = null;
			}
		}
		return iccIdCache;
	}

	/**
	 * Writes the slot into the call intent under the subscription key, with the literal arguments
	 * 0 and 1 passed to ObjectFactory.putSlotExtra.
	 */
	@Override
	public void putCallIntentExtra(Intent intent, int slotId){
		ObjectFactory.putSlotExtra(intent, slotId, "subscription", 0, 1);
	}

	/**
	 * Turns a call-log sim id into a slot through ObjectFactory, then into a MIUI sim id by
	 * finding SimInfo by that slot's ICC id. A slot result of -1 skips the lookup and is returned,
	 * and a missing SimInfo record also gives -1.
	 */
	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int callLogSimId) {
		int miuiSimId = ObjectFactory.getSlotIdByCalllogSimId(context, callLogSimId, 0, 1);
		if (miuiSimId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			miuiSimId = (simInfo == null) ? -1 : (int) simInfo.simId;
		}
		return miuiSimId;
	}

	/**
	 * Maps slotIdFirst to 0, slotIdSecond to 1 and anything else to -1. With the default fields, 0
	 * and 1 come back unchanged and 2 gives -1. The first field is checked first, so if both
	 * fields held the same number it would map to 0.
	 */
	public int toLocalSlotIndex(int slot) {
		if (slot==slotIdFirst) return 0;
		else if (slot==slotIdSecond) return 1;
		else return -1;
	}

	/**
	 * Resolves the slot to a sim id the same way as getMiuiSimIdByCalllogSimId. Here the slot
	 * comes from ObjectFactory.getSlotIdBySmsSimId, which is given the local indexes of the two
	 * slot fields (0 and 1 while the fields differ).
	 */
	@Override
	public int getSimSlotForContext(Context context, int simSlot) {
		int miuiSimId = ObjectFactory.getSlotIdBySmsSimId(simSlot,
				toLocalSlotIndex(slotIdFirst),
				toLocalSlotIndex(slotIdSecond)
		);
		if (miuiSimId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			miuiSimId = (simInfo == null) ? -1 : (int) simInfo.simId;
		}
		return miuiSimId;
	}

	/**
	 * Looks up the slot for a MIUI sim id in SimInfo. A -1 is logged and returned. Any other slot
	 * goes through toLocalSlotIndex, which can still give -1 if the slot matches neither slot
	 * field.
	 */
	@Override
	public int getSlotForContext(Context context, int slotId) {
		int localSmsSimId = SimInfo.getSlotIdBySimId(context, slotId);
		if (localSmsSimId == -1) {
			Log.d("MsimMiuiUtils", "The sim card is not be inserted ,miuiSimId = " + slotId);
			return -1;
		} else {
			localSmsSimId = toLocalSlotIndex(localSmsSimId);
			Log.d("MsimMiuiUtils",
					"getLocalSmsSimIdByMiuiSimId: miuiSimId = " + slotId
							+ " localSmsSimId = " + localSmsSimId);
			return localSmsSimId;
		}
	}

	@Override
	public int getSlotFromIntent(Intent intent) {
		// Reads the slot back from the subscription extra, the same key that putCallIntentExtra
		// writes.
		return ObjectFactory.getSmsSlotIdByIntent(intent, "subscription");
	}

	/**
	 * Calls startUsingNetworkFeature(0, feature) on the given ConnectivityManager, with the
	 * feature from getMmsFeatureName, and returns its int. A failed call throws, so the initial -1
	 * is not returned.
	 */
	@Override
	public int getDataConnectionState(ConnectivityManager connectivityManager,
			int slotId) {
		int result = -1;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class };
		Object[] actualArguments = new Object[] { 0, getMmsFeatureName(slotId) };
		try {
			result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"startUsingNetworkFeature", parameterTypes,
					actualArguments);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "startUsingNetworkFeature: slotId = "
				+ slotId + " feature = " + actualArguments[1] + " result = "
				+ result);
		return result;
	}

	/**
	 * Runs setPreferredDataSubscription with slotId through ObjectFactory and returns its boolean.
	 */
	@Override
	public boolean isSlotRadioOn(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.setPreferredDataSubscription(
				telephonyManager, "setPreferredDataSubscription", slotId);
	}

	/**
	 * Every branch returns 2, so the result never depends on subId. setDataEnabledForSlot sends
	 * this value as the first argument of requestRouteToHost.
	 */
	@Override
	public int getSlotForSubId(int subId) {
		if (subId == slotIdFirst) {
			return 2;
		} else if (subId == slotIdSecond) {
			return 2;
		}
		return 2;
	}

	/**
	 * Returns ObjectFactory's result for getPreferredDataSubscription, which is also given slotId.
	 */
	@Override
    public int getSignalLevelBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getPreferredDataSubscription(telephonyManager,
				"getPreferredDataSubscription", slotId);
	}

	/**
	 * Counterpart of getDataConnectionState: calls stopUsingNetworkFeature(0, feature) with the
	 * same feature name and logs the result.
	 */
	@Override
	public int getNetworkTypeForSlot(
			ConnectivityManager connectivityManager, int subId) {
		int result = -1;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class };
		Object[] actualArguments = new Object[] { 0, getMmsFeatureName(subId) };
		try {
			result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"stopUsingNetworkFeature", parameterTypes,
					actualArguments);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "stopUsingNetworkFeature: slotId = "
				+ subId + " feature = " + actualArguments[1] + " result = "
				+ result);
		return result;
	}

	/**
	 * All three branches return enableMMS, so every slot gets the same feature name.
	 */
	public String getMmsFeatureName(int slotId) {
		if (slotId == slotIdFirst) {
			return "enableMMS";
		} else if (slotId == slotIdSecond) {
			return "enableMMS";
		}
		return "enableMMS";
	}

	/**
	 * Calls requestRouteToHost(2, hostAddress), with the 2 coming from getSlotForSubId, and
	 * returns the boolean. slotId only reaches getSlotForSubId and the log.
	 */
	@Override
	public boolean setDataEnabledForSlot(
			ConnectivityManager connectivityManager, int hostAddress,
			int slotId) {
		boolean result = false;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, int.class };
		Object[] actualArguments = new Object[] { getSlotForSubId(slotId),
				hostAddress };
		try {
			result = (Boolean) ReflectUtils.invokeMethod(connectivityManager,
					"requestRouteToHost", parameterTypes, actualArguments);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Log.d("MsimMiuiUtils", "requestRouteToHost: slotId = "
				+ slotId + " hostAddress = " + actualArguments[1]
				+ " result = " + result);
		return result;
	}

	/**
	 * Synchronized so concurrent first calls for a slot create one manager. The context comes from
	 * AppContext, not the caller. A failed lookup leaves the entry null and the next call retries.
	 */
	protected synchronized Object getTelephonyManager(int slotId) {
		if (telephonyManagers[slotId] == null) {
			try {
				Object[] innerActualArguments = new Object[] {
						AppContext.getAppContext(), slotId };
				Class<?>[] innerParameterTypes = new Class<?>[] { Context.class,
						int.class };
				// MultiSimManager.getInstance is looked up again on every miss; only the per-slot
				// result is cached, in the entry for slotId.
				Object multiSimManager = ReflectUtils.invokeStaticMethod("miui.telephony.MultiSimManager",
						"getInstance", (Object[]) null, (Class<?>[]) null);
				telephonyManagers[slotId] = ReflectUtils.invokeMethod(
						multiSimManager, "getTelephonyManager",
						innerParameterTypes, innerActualArguments);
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
		return telephonyManagers[slotId];
	}

	/**
	 * Caches the same way as getTelephonyManager: synchronized, one entry per slot, filled from
	 * SmsManager.getDefault(int) with slotId. The entry is left null if the call throws, so a
	 * later call retries.
	 */
	protected synchronized Object getSmsManager(int slotId) {
		if (smsManagers[slotId] == null) {
			try {
				smsManagers[slotId] = ReflectUtils.invokeStaticMethod(
						"android.telephony.SmsManager", "getDefault", new Object[] {
								(Integer) slotId }, new Class<?>[] { int.class });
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
		return smsManagers[slotId];
	}

}
