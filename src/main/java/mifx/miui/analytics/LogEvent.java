/*
 * Plain event that stores its name and a message/label key, with the value column fixed to
 * "false".
 */
package mifx.miui.analytics;

/**
 * 一般事件：只包含一个事件名
 */
public  class LogEvent extends Event {
	private String mMessage;
	private String label;
	
	public LogEvent(){
		this.type = Integer.valueOf(1);
		this.mMessage = "";
		this.label = "";
	}

	public void dispatch(Store store){
		if (store != null){
			String localObject = buildKey();
			// The value column always gets the string "false" for this event type.
			store.write(this.type, this.name, localObject, "" + this.time, ""+false);
		}
	}

	/**
	 * Joins message and label with '$'; with both left at their empty defaults the result is "$".
	 */
	private String buildKey(){
		return new StringBuilder().append(this.mMessage).append('$').append(this.label).toString();
	}
}
