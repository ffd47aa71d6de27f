package com.talrobex.privacy.ui.adapter.calculator;

/**
 * Item点击事件接口
 *
 * @param <T> 该回调函数需要能感知数据和位置两个参数
 */
public interface OnItemClickListener<T> {
    /**
     * Gets the bound item and the position captured at bind time.
     */
    void onItemClick(T data, int position);
}
