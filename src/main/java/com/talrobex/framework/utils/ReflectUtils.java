package com.talrobex.framework.utils;

import java.lang.reflect.Field;

/**
 * Reads a field, declared in the object's class or a superclass, whatever its visibility.
 * Failures are thrown as RuntimeException.
 */
public class ReflectUtils {

    public static Object getFieldValue(Object target, String fieldName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + fieldName + " in " + target.getClass());
    }
}
