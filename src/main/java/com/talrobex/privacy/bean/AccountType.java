package com.talrobex.privacy.bean;

/**
 * 用户账户类型，按名字存入 PaySettings
 */
public enum AccountType {
    NEW_USER,
    VIP,
    VIP_EXPIRED
}
