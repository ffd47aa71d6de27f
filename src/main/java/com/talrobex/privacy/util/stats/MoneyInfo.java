/*
 * Mutable holder pairing an amount, defaulting to USD, with three text fields.
 */
package com.talrobex.privacy.util.stats;

public class MoneyInfo {
    public double amount = 0.0;
    public String currency = "USD";
    public String label = "";
    public String note = "";
    public String remark = "";
}
