/*
 * Event of type 2 that carries an id, a string map of attributes and a duration. On dispatch it
 * flattens the map into one '$'-separated string and writes the duration as the value column.
 */
package mifx.miui.analytics;

import java.util.Iterator;
import java.util.Map;

/**
 * 参数事件：包含多个参数事件名，以及时间
 *
 */
public class ParamEvent extends Event {
	private Map<String, String>	params;
	private long				value;

	/**
	 * This constructor leaves name null and params null, so dispatch writes an empty param string.
	 */
	public ParamEvent(){
		this.type = Integer.valueOf(2);
		this.params = null;
		this.value = 0L;
	}

	public ParamEvent(String eventId, Map<String, String> attributes,long duration){
		this.type = Integer.valueOf(2);
		//event_id
		this.name = eventId;
		//attributes
		this.params = attributes;
		//duration
		this.value = duration;
	}

	public void dispatch(Store store)
	{
		if (store != null) {
			String param = serialize(this.params);
			
			store.write(this.type, this.name, param, "" + this.time, "" + this.value);
		}
	}

	/**
	 * Each key and value is followed by '$'. For example {a=1, b=2} gives "a$1$b$2$", in the map's
	 * own iteration order. A null map gives "".
	 */
	private String serialize(Map<String, String> paramMap) {
		
		String s = "";
		if (paramMap != null) {
			StringBuilder localStringBuilder = new StringBuilder();
			Iterator<String> iterator = paramMap.keySet().iterator();
			while (iterator.hasNext()) {
				String param_key = iterator.next();
				localStringBuilder.append(param_key).append('$').append(paramMap.get(param_key)).append('$');
			}
			s = localStringBuilder.toString();
		}
		return s;
	}

}
