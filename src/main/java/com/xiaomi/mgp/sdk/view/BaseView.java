/*
 * Keeps the hosting activity and its launching intent for subclasses, which read extras from
 * mIntent and finish through finishActivity.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * A screen's content, hosted by a BaseEntryActivity. Subclasses keep the public (Activity, Intent)
 * constructor, which UserActivity calls by reflection.
 */
public abstract class BaseView extends LinearLayout {
    /**
     * The host activity; subclasses use it as their Context and pass it to finishActivity.
     */
    protected Activity mContext;
    protected Intent mIntent;

    public BaseView(Activity context, Intent intent) {
        super(context);
        this.mContext = context;
        this.mIntent = intent;
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Results of the screens this view started, handed on by its activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
