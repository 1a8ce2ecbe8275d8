/*
 * Builds a horizontal progress bar above a text line in code, and setProgress updates both from
 * the same two amounts.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * A bar of the month's spending against the month's limit, with both amounts in yuan below it
 * (the values come in hundredths of a yuan).
 */
public class MoneyLineView extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mAmountView;

    public MoneyLineView(Context context) {
        this(context, null);
    }

    public MoneyLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAmountView = new TextView(context);
        addView(mAmountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * max is the limit and cur the spending; the bar uses them as they are, in hundredths of a
     * yuan, while the text shows yuan.
     */
    public void setProgress(int max, int cur) {
        mProgressBar.setMax(max);
        mProgressBar.setProgress(cur);
        mAmountView.setText("本月已消费" + toYuan(cur) + "元 / 上限" + toYuan(max) + "元");
    }

    private static String toYuan(int amount) {
        // Exact division by 100 with no rounding: 12345 shows as 123.45, 150 as 1.5, 100 as 1.
        return new BigDecimal(amount).divide(new BigDecimal(100)).toString();
    }
}
