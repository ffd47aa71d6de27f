package com.talrobex.privacy.util.stats;

/**
 * Abstract base class: subclasses supply a name and an on/off state.
 */
public abstract class ConfigItem {
    /**
     * 配置名称
     *
     * @return name
     */
    public abstract String getConfigName();

    /**
     * 是否开启
     *
     * @return enable
     */
    public abstract boolean isEnabled();

}
