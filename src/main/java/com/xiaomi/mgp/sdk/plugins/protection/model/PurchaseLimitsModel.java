/*
 * Copies a purchase limits JSON into final fields at construction; data must be non-null, and
 * missing keys read as 0 or false.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * A minor's purchase limits (queryPurchaseLimitsUrl); amounts in hundredths of a yuan.
 */
public class PurchaseLimitsModel {

    private final int age;
    private final boolean monthRechargeOverstop;
    /**
     * Month spending so far and the month's cap, in the same unit: 5000 here is 50 yuan.
     */
    private final int monthRechargeAccumulative;
    private final int monthRechargeLimit;
    /**
     * The server's own over-limit verdicts, read as given; nothing here compares amounts to
     * limits.
     */
    private final boolean singleRechargeOverstop;
    private final int singleRechargeLimit;

    public PurchaseLimitsModel(JSONObject data) {
        // A missing age reads as 0, the same as a real age of 0.
        age = data.optInt("age");
        monthRechargeOverstop = data.optBoolean("monthRechargeOverstop");
        monthRechargeAccumulative = data.optInt("monthRechargeAccumulative");
        monthRechargeLimit = data.optInt("monthRechargeLimit");
        singleRechargeOverstop = data.optBoolean("singleRechargeOverstop");
        singleRechargeLimit = data.optInt("singleRechargeLimit");
    }

    public int getAge() {
        return age;
    }

    public boolean isMonthRechargeOverstop() {
        return monthRechargeOverstop;
    }

    public int getMonthRechargeAccumulative() {
        return monthRechargeAccumulative;
    }

    public int getMonthRechargeLimit() {
        return monthRechargeLimit;
    }

    public boolean isSingleRechargeOverstop() {
        return singleRechargeOverstop;
    }

    public int getSingleRechargeLimit() {
        return singleRechargeLimit;
    }
}
