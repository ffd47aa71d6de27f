/*
 * Turns a billing SkuDetails into display fields for the subscription list: the sku and type, the
 * period in months parsed from an ISO-8601 style period such as P3M or P1Y, a per-month price in
 * the local currency format, the full price string, and a title. The sku equal to PaySettings'
 * main-recommend value is marked as a free-trial offer and gets the trial title; every other sku
 * is titled by its month count.
 */
package com.talrobex.privacy.subscription;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

//项目产品
public class ProductItem {

    /**
     * Characters kept when pulling the number out of a period string: the digits and the dot.
     */
    public static final String NUMERIC_CHARS = "0123456789.";
    /**
     * parsePeriodMonths sets this to the month count as text, with years converted, or to the raw
     * period when it cannot be parsed; the multi-month title uses it.
     */
    public String periodValue;     //期值
    public String title;        //标题
    public String sku;          //SKU
    public String skuType;        //SKU类型
    public String formattedPrice;    //格式化的月均价格
    public int periodMonths;        //期限月数
    public String price;        //价格
    public String configKey;       //配置键
    public boolean isTrialOffer;  //试用优惠
    public boolean isFreeTrial;    //免费试用

    public ProductItem() {}

//通过SkuDetails获取所有需求参数
    public ProductItem(String cKey, SkuDetails skuDetails) {
        if (skuDetails == null) {
            throw new IllegalArgumentException("skuDetails is null");
        }
        this.configKey = cKey;
        Context context = AppContext.get();
        this.skuType = skuDetails.getType();
        this.sku = skuDetails.getSku();
        // This must run before formatMonthlyPrice, which divides by the month count, and it also
        // fills in periodValue, which the title below uses.
        this.periodMonths = parsePeriodMonths(skuDetails);
        this.formattedPrice = formatMonthlyPrice(skuDetails, periodMonths);
        if (TextUtils.equals(sku, PaySettings.getSubscribeMainRecommend())) {
            this.isFreeTrial = true;
            this.isTrialOffer = true;
            this.title = context.getString(R.string.vip_free_trail_price);
        } else if (periodMonths == 1) {
            this.title = context.getString(R.string.one_month);
        } else {
            // Here periodValue is the month count as text, for example "12" for P1Y.
            this.title = context.getString(R.string.other_months, periodValue);
        }
        this.price = skuDetails.getPrice();
    }

    //把skuDetails中周期月数取出来
    private int parsePeriodMonths(SkuDetails skuDetails) {
        // Keeps the digits of the period and reads its last character as the unit: "P3M" gives 3
        // and "P1Y" gives 12. Any other unit, such as W or D, or digits that do not parse, give 0
        // and leave periodValue as the raw period.
        String skuPeriod = skuDetails.getSubscriptionPeriod();  //周期
        if (skuPeriod == null) {
            this.periodValue = skuPeriod;
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        char[] periodChars = skuPeriod.toCharArray();   //周期字符
        String chars = skuPeriod.substring(skuPeriod.length() - 1);  //周期单位
        for (char aChar : periodChars) {
            if (NUMERIC_CHARS.indexOf(aChar) != -1) {
                sb.append(aChar);   //添加字符
            }
        }
        int i = 0;
        try {
            this.periodValue = sb.toString();
            i = Integer.valueOf(sb.toString());  //将字符串转成数值
            // Months need no conversion, so the empty branch keeps i as parsed.
            if (TextUtils.equals(chars, "M")) {
            } else if (TextUtils.equals(chars, "Y")) {
                i = i * 12;     //几年
                this.periodValue = String.valueOf(i);
            } else {
                throw new NumberFormatException("can not calculate period, do not match pattern P3M, P1Y");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            i = 0;
            this.periodValue = skuPeriod;
        }
        return i;
    }

//格式化周期文本
    private String formatPeriodText(SkuDetails skuDetails) {
        String skuPeriod = skuDetails.getSubscriptionPeriod();
        if (skuPeriod == null) {
            this.periodValue = skuPeriod;
            return skuPeriod;
        }

        int i;
        StringBuilder sb = new StringBuilder();
        char[] periodChars = skuPeriod.toCharArray();
        String chars = skuPeriod.substring(skuPeriod.length() - 1);
        for (char aChar : periodChars) {
            if (NUMERIC_CHARS.indexOf(aChar) != -1) {
                sb.append(aChar);
            }
        }
        try {
            this.periodValue = sb.toString();
            i = Integer.valueOf(sb.toString());
            if (TextUtils.equals(chars, "M")) {
                if (i <= 1) {
                    this.periodValue = i + AppContext.get().getString(R.string.month_unit);
                } else {
                    this.periodValue = AppContext.get().getString(R.string.other_months, String.valueOf(i));
                }
            } else if (TextUtils.equals(chars, "Y")) {
                this.periodValue = i + AppContext.get().getString(R.string.year_unit);
            } else {
                throw new NumberFormatException("can not calculate period, do not match pattern P3M, P1Y");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.periodValue = skuPeriod;
            return skuPeriod;
        }
        return this.periodValue;
    }

//格式化月价格
    private String formatMonthlyPrice(SkuDetails skuDetails, int months) {
        // 价格（微单位）
        BigDecimal bmount = BigDecimal.valueOf(skuDetails.getPriceAmountMicros());
        // Micros are converted to currency units and then divided by the months, rounding half up
        // to two places at each step: 59,990,000 micros over 12 months gives 59.99 / 12 = 5.00. A
        // month count of 0 makes the second divide throw ArithmeticException.
        BigDecimal divisor = BigDecimal.valueOf(1000000L);  // 除数
        BigDecimal i = BigDecimal.valueOf(months);
        BigDecimal monthlyPrice = bmount.divide(divisor, 2, RoundingMode.HALF_UP).
                divide(i, 2, RoundingMode.HALF_UP);
        // The default-locale currency format with the sku's currency code shows the store's
        // currency symbol, while the separators follow the device locale.
        NumberFormat instance = NumberFormat.getCurrencyInstance();
        instance.setCurrency(Currency.getInstance((skuDetails.getPriceCurrencyCode())));
        return instance.format(monthlyPrice.doubleValue());  // 格式化价格
    }
}
