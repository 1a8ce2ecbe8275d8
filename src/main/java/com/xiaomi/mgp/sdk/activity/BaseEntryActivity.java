/*
 * Gives the SDK's screens a shared frame. The constructor fills contentViews with three view
 * classes. onCreate calls createPresenter before initView, so the presenter exists when the view
 * is built. onActivityResult passes each result first to the current view, then to MiGameSdk.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;
import com.xiaomi.mgp.sdk.view.PurchaseChannelView;
import com.xiaomi.mgp.sdk.view.UserAcquireView;
import com.xiaomi.mgp.sdk.view.UserLoginView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's screens: onCreate builds the presenter and then the view. contentViews maps
 * the ViewsClassKey values sent as CLASS_KEY to the view classes they show.
 */
public abstract class BaseEntryActivity extends Activity {

    protected BaseView mSubview;
    /**
     * Filled in the constructor, so subclasses see the three entries before onCreate and may add
     * more.
     */
    protected Map<String, Class> contentViews = new HashMap<>();

    public BaseEntryActivity() {
        contentViews.put(ViewsClassKey.KEY_USER_LOGIN_VIEW, UserLoginView.class);
        contentViews.put(ViewsClassKey.KEY_USER_ACQUIRE_VIEW, UserAcquireView.class);
        contentViews.put(ViewsClassKey.KEY_PURCHASE_PAY_VIEW, PurchaseChannelView.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        initView();
    }

    /**
     * Results of screens started from here go to the view and to the SDK, e.g. the phone binding
     * (9003) to the user centre and an account link (51804) to the user listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSubview stays null until a subclass sets it; until then only MiGameSdk gets the result.
        if (mSubview != null) {
            mSubview.onActivityResult(requestCode, resultCode, data);
        }
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected abstract void createPresenter();

    protected abstract void initView();
}
