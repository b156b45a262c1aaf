/*
 * Singleton that collects managed class proxies and starts them once. Callers register proxies
 * with addClassProxy, then start builds each registered proxy in list order and afterwards
 * initializes the proxy bootstrap with the application; any later start call does nothing.
 */
package com.miui.classproxy;

import android.app.Application;

import com.miui.internal.proxy.ProxyBootstrap;
import com.miui.internal.variable.IManagedClassProxy;

import java.util.ArrayList;
import java.util.List;

public enum ClassProxyManager {
	INSTANCE;
	
	private boolean mHasStarted = false;
	
	private List<IManagedClassProxy> mClassProxyList = new ArrayList<IManagedClassProxy>();
	
	public void clear() {
		mClassProxyList.clear();
	}
	
	public void addClassProxy(IManagedClassProxy managedClassProxy) {
		mClassProxyList.add(managedClassProxy);
	}
	
	public void start(Application application) {
		// Locking on the enum constant makes the check and set of mHasStarted atomic, so
		// concurrent start calls build the proxies only once.
		synchronized (INSTANCE) {
			if (!mHasStarted) {
				// First, call buildProxy on all class proxies.
				for (IManagedClassProxy classProxy : mClassProxyList) {
					classProxy.buildProxy();
				}
				
				// Runs only after every registered proxy has been built.
				ProxyBootstrap.init(false, application);
				
				mHasStarted = true;
			}
		}
	}
}
