/*
 * Runtime-retained field annotation whose value is the view id that ViewInjector looks up and
 * assigns to the field.
 */
package com.talrobex.privacy.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入注解描述
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value();
}
