/*
 * Content backed by the map passed in, which is stored as given. getFromBody looks up a value by
 * key.
 */
package mifx.miui.net;

import java.util.Map;

public class MapContent extends Content {
	private Map<String, Object> bodies;

	public MapContent(Map<String, Object> param) {
		this.bodies = param;
	}

	public Object getFromBody(String type) {
		return this.bodies.get(type);
	}

	@Override
	public String toString() {
		return "MapContent{bodies=" + bodies + '}';
	}
}
