package miui.reflect;

import java.util.HashMap;
import java.util.WeakHashMap;

public class ObjectExtras {

	private static final ClassLoader parentClassLoader = ClassLoader.getSystemClassLoader().getParent();

	/** primitive types */
	private static Class<?>[] primitiveTypes = {
		boolean.class,
		byte.class,
		char.class,
		short.class,
		int.class,
		long.class,
		float.class,
		double.class
	};

	/**
	 * Weak keys let extras disappear once their object is collected. Lookup uses equals and
	 * hashCode, so equal objects share extras.
	 */
	private static final WeakHashMap<Object, HashMap<String, Object>> extraFields =
		new WeakHashMap<Object, HashMap<String, Object>>();

	private ObjectExtras() {
	}

	/**
	 *
	 * Attach additional field to object
	 *
	 * @param object object
	 * @param fieldName field name
	 * @param value value
	 * @return old value or null
	 * @see #getField(Object, String)
	 */ 
	public static Object putField(Object object, String fieldName, Object value) {
		if (object == null) throw new NullPointerException("object must not be null");
		if (fieldName == null) throw new NullPointerException("fieldName must not be null");
		HashMap<String, Object> fieldsMap;
		synchronized (extraFields) {
			// Lookup and creation happen under one lock, so concurrent callers never create two
			// maps for the same object.
			fieldsMap = extraFields.get(object);
			if (fieldsMap == null) {
				fieldsMap = new HashMap<String, Object>();
				extraFields.put(object, fieldsMap);
			}
		}
		// Each object's map has its own lock, so writes to different objects don't block each
		// other.
		synchronized (fieldsMap) {
			return fieldsMap.put(fieldName, value);
		}
	}

	/**
	 *
	 * Get additional Field which attached to object before
	 *
	 * @param object object
	 * @param fieldName field name
	 * @return value or null
	 * @see #putField(Object, String, Object)
	 */ 
	public static Object getField(Object object, String fieldName) {
		if (object == null) throw new NullPointerException("object must not be null");
		if (fieldName == null) throw new NullPointerException("fieldName must not be null");
		HashMap<String, Object> fieldsMap;
		synchronized (extraFields) {
			fieldsMap = extraFields.get(object);
			if (fieldsMap == null)
				return null;
		}
		synchronized (fieldsMap) {
			return fieldsMap.get(fieldName);
		}
	}
}
