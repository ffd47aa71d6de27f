package com.talrobex.privacy.work.model;

/**
 * 带标签和启用选项
 */
public class LabeledOption {
    /**
     * 唯一标识
     */
    public int position;
    /**
     * 选项文本
     */
    public String label;
    /**
     * 选项是否启用
     */
    public boolean enabled;
}
