/*
 * Reflection helpers that find a method by name and exact parameter types and then invoke it.
 * findMethod walks from the given class up through its superclasses, using getDeclaredMethod so
 * private and protected methods count. It also makes the match accessible. invokeStaticMethod
 * loads the class by name first, while invokeMethod starts from the object's runtime class.
 */
package mifx.miui.msim.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    
    /**
     * Argument order is values then types, the reverse of invokeMethod. For a static method,
     * invoke ignores the receiver, so passing the Class object is harmless.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] parameter, Class<?> parameterTypes[])
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Method method = findMethod(clazz, methodName, parameterTypes);
        return method.invoke(clazz, parameter);
    }
    
    /**
     * The most derived declaration wins. Interfaces are never searched, and parameter types must
     * match exactly, not by subtype.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> searchType = clazz;
        while (searchType != null) {
            try {
                Method method = searchType.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                searchType = searchType.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Cannot find such method " + methodName + " in class "
                + clazz.getName());
    }
    
    public static Object invokeMethod(Object obj, String method, Class<?>[] parameterTypes, Object[] parameter)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException 
    {
        // The runtime class is used, so a subclass override is found before the superclass
        // version; a null obj throws NullPointerException.
        Class<?> clazz = obj.getClass();
        
        Method m = findMethod(clazz, method, parameterTypes);
        return m.invoke(obj, parameter);
    }
}
