/*
 * Starts a new Session, but only if the manager held by the given SetPolicyTask reports enabled.
 */
package com.xiaomi.device;

class ConditionalTask implements Task {
	final SetPolicyTask manager;

	ConditionalTask(SetPolicyTask manager) {
		this.manager = manager;
	}

	@Override
	public void execute() {
		if (this.manager.manager.isEnabled()) {
			Session session = new Session();
			session.start();
		}
	}
}
