/*
 * Reflection and map helpers. getDeclaredMethod walks from the object's runtime class up toward
 * Object to find a declared method. supportMethodInSubClass uses it to tell whether the runtime
 * class itself declares that method. getKeysArrayFromMap copies a map's keys into an array of the
 * given element type.
 */
package com.syverio.client.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtils {

	private static Method getDeclaredMethod(Object object, String methodName,
			Class<?>[] parameterTypes) {
		Method method = null;
		// The walk stops before Object, so methods declared only on Object are never found. The
		// first class in the chain that declares the signature wins. For example, if subclass B
		// overrides A.run(), B's method is returned.
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
				.getSuperclass()) {
			try {
				// Class.getDeclaredMethod throws when the class does not declare this signature;
				// the empty catch lets the loop move on to the superclass.
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
				return method;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public final static <T, V> T[] getKeysArrayFromMap(Map<T, V> map,
			Class<T> type) {
		if (map != null && map.size() > 0) {
			// Array.newInstance creates an array whose runtime component type is the given class,
			// so the cast holds. The array is sized to the map, so toArray fills it in place.
			T[] keys = (T[]) Array.newInstance(type, map.size());
			map.keySet().toArray(keys);
			return keys;
		} else {
			// A null or empty map gives null, not an empty array.
			return null;
		}
	}

	/**
	 * 只判断子类中是否复写了其父类的方法
	 */
	public static boolean supportMethodInSubClass(Object object,
			String methodName, Class<?>[] parameterTypes) {
		Method method = getDeclaredMethod(object, methodName, parameterTypes);
		if (method == null)
			return false;
		// If the method was found on a superclass, the declaring class name differs from the
		// runtime class name. In that case the method is inherited rather than declared by the
		// subclass, and the result is false.
		if (!method.getDeclaringClass().getName()
				.equals(object.getClass().getName()))
			return false;

		String declaredMethodName = method.getName();
		if (declaredMethodName == null || !methodName.equals(declaredMethodName)) {
			return false;
		} else {
			if (methodName.equals(declaredMethodName))
				return true;
			else
				return false;
		}
	}

	public void method() {
	}

}
