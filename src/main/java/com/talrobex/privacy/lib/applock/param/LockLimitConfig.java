package com.talrobex.privacy.lib.applock.param;

import com.talrobex.privacy.lib.core.ui.activity.LockActivityTargets;

/**
 * 锁界面次数限制配置
 *
 */
public class LockLimitConfig {
    /**
     * 超过多少次数后锁
     */
    public int attempts = DEFAULT_ATTEMPTS;
    /**
     * 间隔时长
     */
    public int delayMillis = DEFAULT_DELAY;
    /**
     * 允许重试的次数
     */
    public int retries = DEFAULT_RETRIES;
    /**
     * 限制的界面跳转
     */
    public LockActivityTargets lockActivity;
    /**
     * 数字密码位数
     */
    public int numberPwdLength = 4;
    /**
     * 默认4次
     */
    private static final int DEFAULT_ATTEMPTS = 4;
    /**
     * 默认500
     */
    private static final int DEFAULT_DELAY = 500;
    /**
     * 默认允许重试3次
     */
    private static final int DEFAULT_RETRIES = 3;
}
