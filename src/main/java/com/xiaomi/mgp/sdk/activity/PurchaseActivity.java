/*
 * Hosts a view picked at runtime from the intent. initView looks up the view class registered in
 * contentViews under the intent's CLASS_KEY, builds it by reflection with this activity and its
 * intent, and sets it as the content. onKeyDown reports a cancelled purchase on back, then lets
 * the default handling run.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;

/**
 * Hosts the pay-channel chooser that PayProxy.pay opens when more than one pay plugin is set up.
 * The intent carries CLASS_KEY (KEY_PURCHASE_PAY_VIEW) and the order as "EXTRA_ORDER_DATA".
 */
public class PurchaseActivity extends BaseEntryActivity {

    @Override
    protected void createPresenter() {
        Log.e("MiGameSDK", "PurchaseActivity createPresenter");
    }

    @Override
    protected void initView() {
        // An absent or unknown key gives null, and the activity closes instead of staying open
        // with no content.
        Class viewClass = contentViews.get(getIntent().getStringExtra(ViewsClassKey.CLASS_KEY));
        if (viewClass == null) {
            finish();
            return;
        }
        try {
            // The view class must have a public constructor taking (Activity, Intent); any
            // reflective failure, including an exception thrown by that constructor, ends the
            // activity.
            mSubview = (BaseView) viewClass.getConstructor(Activity.class, Intent.class).newInstance(this, getIntent());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setContentView(mSubview);
    }

    /**
     * Leaving the chooser with the back key cancels the purchase, as its close button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PayProxy.getInstance().deliverPurchaseResult(-1, 52003, Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL, null);
        }
        return super.onKeyDown(keyCode, event);
    }
}
