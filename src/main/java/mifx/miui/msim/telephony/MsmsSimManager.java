/*
 * Keeps one lazily created TelephonyManager and one SmsManager, both from the no-argument
 * getDefault and shared by every slot. The slot therefore travels as an argument rather than
 * choosing the object. ObjectFactory helpers get slotId with an MSMS query name, and SMS and
 * ConnectivityManager calls append it as a trailing int. The private constructor sets primarySlot
 * and secondarySlot to 0 and 1, and also writes the static ObjectFactory.firstSlot and secondSlot,
 * which the other managers' constructors in this package set too. getInstance is synchronized, so
 * at most one instance is built.
 */
package mifx.miui.msim.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import mifx.miui.msim.util.ReflectUtils;
import mifx.miui.msim.provider.SimInfo;

/**
 * Dual SIM implementation that calls the *MSMS variants of the default
 * TelephonyManager, SmsManager and ConnectivityManager through reflection,
 * passing the slot as an extra argument.
 */
public class MsmsSimManager extends AbstractSimAdapter {

	/**
	 * The singleton created by getInstance.
	 */
	private static MsmsSimManager instance;
	/**
	 * Shared by both slots and filled on first use by getTelephonyManager and
	 * getDefaultSmsManager.
	 */
	private Object telephonyManager;
	private Object smsManager;

	/**
	 * Writes static ObjectFactory fields as well as instance fields. Building this singleton
	 * therefore changes state seen by anything that reads ObjectFactory.firstSlot and secondSlot.
	 */
	private MsmsSimManager() {
		super();
		this.telephonyManager = null;
		this.smsManager = null;
		primarySlot = 0;
		secondarySlot = 1;
		ObjectFactory.firstSlot = 0;
		ObjectFactory.secondSlot = 1;
	}

	public static synchronized MsmsSimManager getInstance() {
		if (instance == null) {
			instance = new MsmsSimManager();
		}
		return instance;
	}

	/**
	 * Runs getSimStateMSMS for slotId on the shared manager; the slot picks the answer through the
	 * argument, not through the manager.
	 */
	@Override
	public int getColorBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getSimState(
				slotId, telephonyManager, "getSimStateMSMS");
	}

	@Override
	public String getSimSerialNumber(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getSimSerialNumber(
				slotId, telephonyManager, "getSimSerialNumberMSMS");
	}

	/**
	 * Runs getSubscriberIdMSMS; getSimOperator and getIccIdBySlot build on this value.
	 */
	@Override
	public String getPhoneNumberBySlot(int slotId) {
		return ObjectFactory.getSubscriberId(slotId, getTelephonyManager(slotId),
				"getSubscriberIdMSMS");
	}

	/**
	 * Sends through sendTextMessageMSMS on the shared SmsManager, with simId appended as the sixth
	 * argument; getDefaultSmsManager ignores simId.
	 */
	@Override
	public void showSimNotification(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int simId) {
		Object smsManager = getDefaultSmsManager(simId);
		Class<?>[] parameterTypes = new Class<?>[] { String.class, String.class,
				String.class, PendingIntent.class, PendingIntent.class,
				int.class };
		Object[] actualArguments = new Object[] { destinationAddress, scAddress,
				text, sentIntent, deliveryIntent, simId };
		try {
			ReflectUtils.invokeMethod(smsManager, "sendTextMessageMSMS",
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
	 * Multipart form of showSimNotification: calls sendMultipartTextMessageMSMS with simId as the
	 * sixth argument.
	 */
	@Override
	public void showMultiSimNotification(String destinationAddress,
			String scAddress, ArrayList<String> texts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int simId) {
		Object smsManager = getDefaultSmsManager(simId);
		Class<?>[] parameterTypes = new Class<?>[] { String.class, String.class,
				ArrayList.class, ArrayList.class, ArrayList.class, int.class };
		Object[] actualArguments = new Object[] { destinationAddress, scAddress,
				texts, sentIntents, deliveryIntents, simId };
		try {
			ReflectUtils.invokeMethod(smsManager,
					"sendMultipartTextMessageMSMS", parameterTypes,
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
	}

	/**
	 * Falls back to the first five characters of the subscriber id when getSimOperatorMSMS gives
	 * null or empty; for example, 310260000000000 gives 31026. Shorter ids leave the null or empty
	 * result in place. Both paths reach the same return.
	 */
	@Override
	public String getSimOperator(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		String operator = ObjectFactory.getSimOperator(
				slotId, telephonyManager, "getSimOperatorMSMS");
		if (operator == null || operator.length() == 0) {
			String iccid = getPhoneNumberBySlot(slotId);
			if (iccid != null && iccid.length() >= 5) {
				operator = iccid.substring(0, 5);
				Log.d("MsimMiuiUtils", "getSimOperator: slotId = "
						+ slotId + " operator(in subscriberId) = " + operator);
			}
		}
		return operator;
	}

	@Override
	public String getOperatorNameBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getNetworkOperator(slotId, telephonyManager,
				"getNetworkOperatorMSMS");
	}

	@Override
	public String getSimSerialBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getLine1Number(slotId, telephonyManager,
				"getLine1NumberMSMS");
	}

	/**
	 * Runs getDataStateMSMS for the slot through ObjectFactory.getDataState.
	 */
	@Override
	public int getSubIdBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getDataState(
				slotId, telephonyManager, "getDataStateMSMS");
	}

	/**
	 * Runs getCallStateMSMS for the slot.
	 */
	@Override
	public int getSimStateBySlot(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.getCallState(slotId, telephonyManager,
				"getCallStateMSMS");
	}

	/**
	 * Calls plain listen(PhoneStateListener, int) on the shared default manager. slotId only
	 * reaches getTelephonyManager, which ignores it, so registration is identical for either slot.
	 */
	@Override
	public void listenPhoneState(PhoneStateListener listener, int events,
			int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		Class<?>[] parameterTypes = new Class<?>[] {
				PhoneStateListener.class, int.class };
		Object[] actualArguments = new Object[] { listener, events };
		try {
			ReflectUtils.invokeMethod(telephonyManager, "listen",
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
	 * Runs isNetworkRoamingMSMS for the slot.
	 */
	@Override
	public boolean isSlotActive(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.isNetworkRoaming(
				slotId, telephonyManager, "isNetworkRoamingMSMS");
	}

	/**
	 * Runs hasIccCardMSMS for the slot.
	 */
	@Override
	public boolean isSimInserted(int slotId) {
		Object telephonyManager = getTelephonyManager(slotId);
		return ObjectFactory.isSimInserted(slotId, telephonyManager,
				"hasIccCardMSMS");
	}

	/**
	 * Returns 0 when there is no SimInfo record for the slot, otherwise the simIconResIds entry at
	 * slotId.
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
		return ObjectFactory.getDeviceId(
				slotId, telephonyManager, "getDeviceIdMSMS");
	}

	/**
	 * Uses the subscriber id first and the SIM serial only when the id is null or empty;
	 * whitespace-only values come back as null.
	 */
	@Override
	public String getIccIdBySlot(int slotId) {
		Log.d("MsimMiuiUtils", "getIccId delegate for slotId " + slotId);
		String iccIdCache = getPhoneNumberBySlot(slotId);
		if (iccIdCache == null || iccIdCache.length() == 0) {
			iccIdCache = getSimSerialNumber(slotId);
		}
		if (iccIdCache != null) {
			if (iccIdCache.trim().length() == 0) {
				iccIdCache = null;
			}
		}
		return iccIdCache;
	}

	/**
	 * Puts the slot under the linkID key rather than subscription.
	 */
	@Override
	public void putCallIntentExtra(Intent intent, int slotId) {
		ObjectFactory.putSlotExtra(intent, slotId, "linkID", 0, 1);
	}

	/**
	 * This compares against literal 0 and 1 rather than primarySlot and secondarySlot, so changing
	 * those fields does not affect the mapping.
	 */
	@Override
	public int toLocalSimId(int slot) {
		if (slot == 0) {
			return 0;
		} else if (slot == 1) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Passes 1 and 2 to getSlotIdByCalllogSimId, then resolves a found slot to a SimInfo sim id by
	 * ICC id. A -1 from either step is returned.
	 */
	@Override
	public int getMiuiSimIdByCalllogSimId(Context context, int callLogSimId) {
		int miuiSimId = ObjectFactory.getSlotIdByCalllogSimId(
				context, callLogSimId, 1, 2);
		if (miuiSimId != -1) {
			SimInfo simInfo = SimInfo.getSimInfoByIccId(context, getIccIdBySlot(miuiSimId));
			miuiSimId = (simInfo == null) ? -1 : (int) simInfo.simId;
		}
		return miuiSimId;
	}

	/**
	 * Reads the slot from the simId extra.
	 */
	@Override
	public int getSlotFromIntent(Intent intent) {
		return ObjectFactory.getSmsSlotIdByIntent(intent, "simId");
	}

	/**
	 * Calls startUsingNetworkFeatureMSMS(0, enableMMS, subId) and returns its int. Failures throw,
	 * so the initial -1 is not returned.
	 */
	@Override
	public int getDataConnectionState(ConnectivityManager connectivityManager,
			int subId) {
		int result = -1;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class,
				int.class };
		Object[] actualArguments = new Object[] { 0, getMmsFeatureName(subId),
				subId };
		try {
			result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"startUsingNetworkFeatureMSMS", parameterTypes,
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
				+ subId + " feature = " + actualArguments[1] + " result = "
				+ result);
		return result;
	}

	/**
	 * Calls stopUsingNetworkFeatureMSMS(0, enableMMS, subId) and returns its int after logging it.
	 */
	@Override
	public int getNetworkTypeForSlot(
			ConnectivityManager connectivityManager, int subId) {
		int result = -1;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, String.class,
				int.class };
		Object[] actualArguments = new Object[] { 0, getMmsFeatureName(subId),
				subId };
		try {
			result = (Integer) ReflectUtils.invokeMethod(connectivityManager,
					"stopUsingNetworkFeatureMSMS", parameterTypes,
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
	 * Ignores subId and always returns enableMMS.
	 */
	@Override
	public String getMmsFeatureName(int subId) {
		return "enableMMS";
	}

	/**
	 * Calls requestRouteToHostMSMS(2, hostAddress, slotId), with the 2 coming from
	 * getSlotForSubId, and returns its boolean.
	 */
	@Override
	public boolean setDataEnabledForSlot(
			ConnectivityManager connectivityManager, int hostAddress, int slotId) {
		boolean result = false;
		Class<?>[] parameterTypes = new Class<?>[] { int.class, int.class,
				int.class };
		Object[] actualArguments = new Object[] {
				getSlotForSubId(slotId), hostAddress,
				slotId
		};
		try {
			result = (Boolean) ReflectUtils.invokeMethod(connectivityManager,
					"requestRouteToHostMSMS", parameterTypes, actualArguments);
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
	 * Returns 2 for any subId; setDataEnabledForSlot uses it as the first argument.
	 */
	@Override
	public int getSlotForSubId(int subId) {
		return 2;
	}

	/**
	 * Ignores slotId and caches one manager from TelephonyManager.getDefault(). It is synchronized
	 * so concurrent first calls build the manager once, and a failed call leaves it null for a
	 * retry.
	 */
	@Override
	protected synchronized Object getTelephonyManager(int slotId) {
		if (telephonyManager == null) {
			try {
				telephonyManager = ReflectUtils.invokeStaticMethod(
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
		return telephonyManager;
	}

	/**
	 * Works like getTelephonyManager: slotId is ignored, and SmsManager.getDefault() with no
	 * argument is cached once.
	 */
	protected synchronized Object getDefaultSmsManager(int slotId) {
		if (smsManager == null) {
			try {
				smsManager = ReflectUtils.invokeStaticMethod(
						"android.telephony.SmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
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
		return smsManager;
	}
}
