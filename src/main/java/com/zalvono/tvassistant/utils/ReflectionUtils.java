/*
 * Reads a field by name through reflection, private ones included.
 */
package com.zalvono.tvassistant.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {
	/**
	 * The value of the named field, looked up through the object's class and its superclasses, or
	 * null when no class declares it or it cannot be read.
	 */
	public static Object getFieldValue(Object object, String fieldName) {
		// The search starts at the runtime class and climbs, so a field in a subclass hides one of
		// the same name above it. A null object throws here.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
