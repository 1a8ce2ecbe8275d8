/*
 * Handles the login screen's two actions. Cancelling reports completion to the SDK with code 51003
 * and a MiGameUser built from 100 and 0. Choosing a channel records a click and starts that
 * channel's login through UserProxy.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.view.IUserLoginView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class UserLoginPresenter extends BasePresenter<IUserLoginView> implements IUserLoginPresenter {
    public UserLoginPresenter(IUserLoginView view) {
        super(view);
    }

    @Override
    public void onUserCancel() {
        Analytics.track(BeanFactory.createClick("165.54.0.1.2511"));
        MiGameSdk.getInstance().onLoginCompleted(51003, new MiGameUser(100, 0));
    }

    @Override
    public void onUserLogin(int channelId, boolean isSilentLogin) {
        Log.d("MiGameSDK", "UserLoginPresenter onUserLogin-->" + channelId);
        boolean isVisitor = Constants.isVisitor(channelId);
        // Visitor and non-visitor channels are tracked under different click event ids; the login
        // call is the same for both.
        if (isVisitor) {
            Analytics.track(BeanFactory.createClick("165.54.3.1.2514", channelId + ""));
        } else {
            Analytics.track(BeanFactory.createClick("165.54.1.1.2512", channelId + ""));
        }
        UserProxy.getInstance().loginChannelUser(MiGameSdk.getInstance().getContext(), channelId);
    }

}
