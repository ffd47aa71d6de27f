package com.talrobex.cloudbackup.data;

/**
 * 同步前提条件检查器，分发任务前调用；返回 false 时任务以错误码 12 结束
 */
public interface PreconditionChecker<T> {

    boolean check(T data);
}
