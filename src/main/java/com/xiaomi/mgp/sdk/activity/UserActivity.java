/*
 * Hosts one SDK view chosen by the launching intent. initView reads the class-key extra, looks the
 * class up in the inherited contentViews map, builds the view by reflection with this activity and
 * its intent, and sets it as content. If the key is empty or the class is not in the map, the
 * activity finishes at once. Back presses are logged, and on the login view the back key also
 * notifies the SDK singleton before normal handling continues.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.lang.reflect.InvocationTargetException;

public class UserActivity extends BaseEntryActivity {

    @Override
    protected void createPresenter() {
        Log.e("MiGameSDK", "UserActivity createPresenter");
    }

    @Override
    protected void initView() {
        // 要显示的view
        String className = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }
        // Cleared first so that no view from an earlier call is kept if reflective construction
        // throws below.
        mSubview = null;
        Class viewClass = contentViews.get(className);
        if (viewClass == null) {
            finish();
            return;
        }
        // create subview
        try {
            // The view class needs a public constructor taking (Activity, Intent), since
            // getConstructor finds only public ones. Otherwise the NoSuchMethodException is caught
            // and only its stack trace is printed.
            mSubview = (BaseView) viewClass.getConstructor(Activity.class, Intent.class).newInstance(this, getIntent());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        setContentView(mSubview);
    }

    @Override
    public void onBackPressed() {
        Log.d("MiGameSDK", "UserActivity onBackPressed");
        super.onBackPressed();
    }

    /**
     * On the login view, the back key finishes the activity and reports login-auth finished with
     * 51003 in both code arguments and null data. Normal key handling then continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MiGameSDK", "UserActivity onKeyDown-->" + keyCode);
        // Matches only when the intent's class key equals the login view key. On any other view,
        // back goes straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ViewsClassKey.KEY_USER_LOGIN_VIEW.equals(getIntent().getStringExtra(ViewsClassKey.CLASS_KEY))) {
            finish();
            MiGameSdk.getInstance().onLoginAuthFinished(
                    51003,
                    51003,
                    null);
        }
        return super.onKeyDown(keyCode, event);
    }
}
