/*
 * Receives the payload built for a session and either uploads it or ends the session.
 */
package com.xiaomi.device;

import android.text.TextUtils;
import com.xiaomi.device.callback.ValueListener;

class SessionCallback implements ValueListener
{

	final Session session;

	SessionCallback(Session s)
	{
		session = s;
	}

	public void onValue(String data, long timeStamp)
	{
		// Non-empty data is uploaded and its timestamp saved. Null or empty data clears the shared
		// flag at once, so a later check may start another session.
		if (!TextUtils.isEmpty(data))
		{
			session.lastTimestamp = timeStamp;
			session.uploadPayload(data);
		}
		else
		{
			Session.active = false;
		}
	}
}
