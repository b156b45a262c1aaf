/*
 * SimTelephonyApi for single-SIM devices that answers slot 0 from the platform TelephonyManager
 * and helper classes. Most methods check 0 <= slotId < 1 and return a neutral value for any other
 * slot: null, false, -1, SIM_STATE_ABSENT or CALL_STATE_IDLE. getSimOperator, getColor and
 * addSmsToUri ignore that range. getSimSlotState, getDisplayName, getCarrierName and matchesSim
 * return fixed answers.
 */
package mifx.miui.msim.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.common.library.debug.DebugException;

import mifx.miui.msim.provider.SimInfo;
import mifx.miui.provider.yellowpage.utils.DeviceInfo;
import mifx.miui.telephony.TelephonyUtils;
import mifx.miui.telephony.exception.IllegalDeviceException;

class SingleSimTelephonyManager implements SimTelephonyApi {
	private Context mContext;
	private TelephonyManager mTelephonyManager;

	public SingleSimTelephonyManager(Context context) {
		mContext = context;
		// The manager is fetched once, and every per-slot call below reads this instance.
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getPhoneCount() {
		return 1;
	}

	@Override
	public String getSimOperator(int slotId) {
		// The slot is not checked; the operator comes from DeviceInfo for any slot.
		return DeviceInfo.getOperator(mContext);
	}

	@Override
	public String getSimOperatorName(int slotId) {
		// The range check admits exactly slot 0; for example, slot 1 gives null.
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getSimOperatorName();
		} else {
			return null;
		}
	}

	@Override
	public String getNetworkOperator(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getNetworkOperator();
		} else {
			return null;
		}
	}

	@Override
	public String getLine1Number(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getLine1Number();
		} else {
			return null;
		}
	}

	@Override
	public int getSimState(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getSimState();
		} else {
			// An out-of-range slot reports SIM_STATE_ABSENT, so callers treat it as empty.
			return TelephonyManager.SIM_STATE_ABSENT;
		}
	}

	@Override
	public String getDeviceId2(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return TelephonyUtils.getDeviceId(mContext);
		} else {
			return null;
		}
	}

	@Override
	public String getRequiredSimId(int slotId) throws IllegalDeviceException {
		// An out-of-range slot returns null without throwing; only slot 0 reaches TelephonyUtils
		// and the exception it may raise.
		if (slotId < 0 || slotId >= 1) {
			return null;
		}

		return TelephonyUtils.getRequiredSimId(mContext);
	}

	@Override
	public String getSimId(int slotId) {
		if (slotId < 0 || slotId >= 1) {
			return null;
		}

		return TelephonyUtils.getSimId(mContext);
	}

	@Override
	public boolean isSimInserted(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			// This calls getSimId, whose own range check repeats this one.
			return !TextUtils.isEmpty(getSimId(slotId));
		} else {
			return false;
		}
	}

	@Override
	public int getSimSlotState(int slotId) {
		return 0;
	}

	@Override
	public String getDisplayName(int slotId) {
		// The name is always null, so no display name is available through this class.
		return null;
	}

	@Override
	public int getColor(int slotId) {
		// Unlike the other per-slot methods, this reads SimInfo for whatever slot is passed, and
		// returns 0 when there is no entry.
		SimInfo simInfo = SimInfo.getSimInfo(mContext, slotId);
		return simInfo != null ? simInfo.mColor : 0;
	}

	@Override
	public int getDataState(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getDataState();
		} else {
			// -1 marks an out-of-range slot.
			return -1;
		}
	}

	@Override
	public int getCallState(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getCallState();
		} else {
			return TelephonyManager.CALL_STATE_IDLE;
		}
	}

	@Override
	public void listen(PhoneStateListener listener, int events, int slotId) {
		if (slotId >= 0 && slotId < 1) {
			// For any other slot nothing is registered, and the call returns without a signal.
			mTelephonyManager.listen(listener, events);
		}
	}

	@Override
	public boolean isNetworkRoaming(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.isNetworkRoaming();
		} else {
			return false;
		}
	}

	@Override
	public String getCarrierName(int slotId) {
		// The result is always the empty string, not null.
		return "";
	}

	@Override
	public boolean matchesSim(String string, int slotId) {
		// This never reports a match, for any number or slot.
		return false;
	}

	@Override
	public String getSubscriberId(int slotId) {
		if (slotId >= 0 && slotId < 1) {
			return mTelephonyManager.getSubscriberId();
		} else {
			return null;
		}
	}

	@Override
	public Uri addSmsToUri(ContentResolver resolver, Uri uri, String address,
			String body, String subject, Long date, boolean read,
			boolean deliveryReport, long threadId, int slotId) {
		// The stack-trace log is written only when CommonConfig.verbose is set.
		if (CommonConfig.verbose) {
			Log.i("SingleSimMiuiTelephonyManager",
					"addMessageToUri  call Telephony.Sms.addMessageToUri which call sms insert...",
					new DebugException());
		}
		// The platform method has no slot parameter, so slotId is dropped.
		return Telephony.Sms.addMessageToUri(resolver, uri, address, body,
				subject, date, read, deliveryReport, threadId);
	}

}
