package com.talrobex.framework.utils.function;

/**
 * A callback applied to one item (a view while walking a tree, or nothing on completion).
 */
public interface ViewVisitor<T, R> {
    R apply(T t);
}
