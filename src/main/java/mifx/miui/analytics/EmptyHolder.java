/*
 * Message codes that StoreHandler switches on, plus the settings key and page-view event name.
 */
package mifx.miui.analytics;

/**
 * 消息类型及键名常量
 */
class EmptyHolder {

	final static int PROCESS_EVENT = 2;

	final static int OPEN_STORE = 1;

	final static int CLOSE_STORE = 3;

	final static String ANALYTICS_ENABLED = "upload_log_pref";

	final static String EVENT_NAME = "_pageview_event_";
	
}
