/*
 * Fills fields marked with BindView by calling a findViewById(int) method found by reflection on a
 * source object, which is the target itself or another object passed in. Only fields declared
 * directly on the target's own class are scanned, and fields that already hold a value are left as
 * they are.
 */
package com.talrobex.privacy.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 控件注入器，基于注解。
 */
public class ViewInjector {
    public static void inject(Object target) {
        injectFields(target, target);
    }

    public static void injectWithSource(Object target, Object source) {
        injectFields(target, source);
    }

    private static void injectFields(Object target, Object resourceSource) {
        try {
            // getMethod finds only public methods, so the source must expose a public
            // findViewById(int); otherwise the lookup fails and is rethrown below.
            Method findViewByIdMethod = resourceSource.getClass().getMethod("findViewById", int.class);
            Class clazz = target.getClass();

            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(BindView.class)) {
                    Object fieldValue = field.get(target);
                    if (fieldValue == null) {
                        // If the lookup returns null, the field is set to null and stays eligible
                        // for a later injection.
                        View view = (View) findViewByIdMethod.invoke(resourceSource, field.getAnnotation(BindView.class).value());
                        field.set(target, view);
                    }
                }
            }
        } catch (Exception e) {
            // Every reflective failure, including a field whose type cannot hold a View, ends up
            // as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
