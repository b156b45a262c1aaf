/*
 * After a successful upload, passes the session's lastTimestamp to ThreadDeleter.deleteBefore,
 * then clears the active flag.
 */
package com.xiaomi.device;

class SessionEndTask implements Task
{

	final Session session;

	SessionEndTask(Session s)
	{
		session = s;
	}

	public void execute()
	{
		(new ThreadDeleter()).deleteBefore(session.lastTimestamp);
		Session.active = false;
	}
}
