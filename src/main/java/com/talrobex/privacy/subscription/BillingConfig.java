/*
 * Supplies the configuration that PayManager hands to the billing wrapper: b() gives an empty
 * list, c() gives every sku held in VipManager.SKU_BY_MONTHS, and a() gives the key string.
 */
package com.talrobex.privacy.subscription;

import java.util.ArrayList;
import java.util.List;

public class BillingConfig implements com.google.billing.c_2{
    @Override
    public List<String> b() {
        return new ArrayList<>();
    }
    //此方法返回所有sku
    @Override
    public List<String> c() {
        List<String> list = new ArrayList<>();   //声明list集合，并初始化
        // Values are read by index with valueAt, so the list follows the map's index order, and
        // each call to c() builds a new list.
        for (int i = 0; i < VipManager.SKU_BY_MONTHS.size(); i++) {
            list.add(VipManager.SKU_BY_MONTHS.valueAt(i));   //添加sku
        }
        return list; //返回所有注册google的所有sku
    }

    @Override//返回公钥
    public String a() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
}
