/*
 * Base for analytics records that each write one row to a Store through dispatch. The constructor
 * stamps the record with the creation time in milliseconds. Subclasses set type and name.
 */
package mifx.miui.analytics;

public abstract class Event implements Cloneable {
	// type
	protected Integer type;
	// event_id
	protected String name;
	// time
	protected long time;
	
	public Event(){
		setTime(System.currentTimeMillis());
	}
	
	/**
	 * Object.clone gives a shallow copy, so reference fields such as a parameter map stay shared
	 * with the original; null comes back only if cloning throws.
	 */
	public Object clone(){
		Event paramEvent = null;
		try{
			paramEvent = (Event)super.clone();
		}catch (CloneNotSupportedException localCloneNotSupportedException){
			localCloneNotSupportedException.printStackTrace();
		}
		return paramEvent;
	}

	/**
	 * 分配，将数据写入到数据库
	 */
	public abstract void dispatch(Store paramStore);

	public void setTime(long paramLong) {
		this.time = paramLong;
	}
}
