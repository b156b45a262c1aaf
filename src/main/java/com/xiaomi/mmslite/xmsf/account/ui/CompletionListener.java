/*
 * One-method callback; FragmentCallbacks fires it when an account fragment pauses.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

interface CompletionListener {
	void onReady();
}
