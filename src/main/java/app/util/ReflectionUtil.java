/*
 * Reads, writes and invokes members by class name through reflection. Each method resolves the
 * class with Class.forName and makes the member accessible. On the listed checked exceptions it
 * logs under the tag ReflectionUtil and returns null or does nothing instead of throwing.
 */
package app.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
	public static Object getFieldValue(String clazzName, String fieldName, Object localObj){
		Object ret = null;
		try {
			Class<?> clazz = Class.forName(clazzName);
			// getDeclaredField finds only fields declared on that exact class, not inherited ones.
			// Pass null as localObj for a static field.
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			ret = field.get(localObj);
		} catch (ClassNotFoundException e) {
			Log.e("ReflectionUtil", "ClassNotFoundException",e);
		} catch (NoSuchFieldException e) {
			Log.e("ReflectionUtil", "NoSuchFieldException", e);
		} catch (IllegalAccessException e) {
			Log.e("ReflectionUtil", "IllegalAccessException", e);
		}  
		
		return ret;
	}
	
	public static void setFieldValue(String clazzName, String fieldName, Object localObj, Object value){
		try {
			Class<?> clazz = Class.forName(clazzName);
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(localObj, value);
		} catch (ClassNotFoundException e) {
			Log.e("ReflectionUtil", "ClassNotFoundException",e);
		} catch (NoSuchFieldException e) {
			Log.e("ReflectionUtil", "NoSuchFieldException", e);
		} catch (IllegalAccessException e) {
			Log.e("ReflectionUtil", "IllegalAccessException", e);
		}  
	}

	public static Object invokeMethod(String clazzName, String methodName, Object localObj, Object... params){
		Object ret = null;
		
		try {
			Class<?> clazz = Class.forName(clazzName);
			Class<?>[] parameterTypes = null;
			if (params!=null && params.length > 0 )
			{
				parameterTypes = new Class<?>[params.length];
				for(int i=0;i<parameterTypes.length;i++){
					// Parameter types come from the arguments' runtime classes, so an Integer
					// argument looks up an Integer parameter, not int. A null argument makes
					// getClass() throw NullPointerException, which propagates to the caller.
					parameterTypes[i] = params[i].getClass();
				}
			}
			
			// getMethod searches public methods, including inherited ones. A null parameterTypes
			// array means a method with no arguments.
			Method m = clazz.getMethod(methodName, parameterTypes);
			m.setAccessible(true);
			// An exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException and is logged, leaving ret null.
			ret = m.invoke(localObj, params);
		} catch (ClassNotFoundException e) {
			Log.e("ReflectionUtil", "ClassNotFoundException",e);
		} catch (NoSuchMethodException e) {
			Log.e("ReflectionUtil", "NoSuchMethodException",e);
		} catch (IllegalAccessException e) {
			Log.e("ReflectionUtil", "IllegalAccessException", e);
		} catch (InvocationTargetException e) {
			Log.e("ReflectionUtil", "InvocationTargetException", e);
		}
		
		return ret;
	}
}
