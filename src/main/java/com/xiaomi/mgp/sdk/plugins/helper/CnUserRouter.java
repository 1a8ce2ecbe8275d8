/*
 * Handles user lifecycle events for the SDK: init, login start and finish, visitor linking,
 * user-center entries and privacy consent. Login start is refused until privacy is accepted; a
 * successful login (state 51001) stores the user and waits for real-name verification before
 * reporting onLoginCompleted. Visitor linking stops the VisitorManager tick and HeartbeatService
 * on start, and on finish either resumes the tick and updates heartbeat status, or stores the
 * user, closes the visitor dialog and re-verifies a visitor-acquired user, logging out if that
 * fails. Privacy consent is read from shared preferences first and prompts through SDKApplyUtils
 * only when not yet stored as accepted.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CnUserRouter implements IUserListener {

    private static CnUserRouter mInstance = null;

    /**
     * Seeded by the constructor with the phone sign-in and visitor channels; setupRouter appends
     * more without duplicates.
     */
    private List<Integer> supportChannel = new CopyOnWriteArrayList<>();

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls share one
     * instance.
     */
    public static CnUserRouter getInstance() {
        synchronized (CnUserRouter.class) {
            if (mInstance == null) {
                mInstance = new CnUserRouter();
            }
            return mInstance;
        }
    }


    public CnUserRouter() {
        supportChannel.add(Constants.USER_SIGN_IN_PHONE);
        supportChannel.add(Constants.USER_VISITOR);
    }

    @Override
    public void onAcquireUserFinished(int stateCode, int eventCode, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserFinished");
        // Any state other than 50001 is reported as 50002 with no user, whatever the original
        // code; the tick and heartbeat stopped in onAcquireUserStart are resumed here.
        if (stateCode != 50001) {
            MiGameSdk.getInstance().onLinkVisitorCompleted(50002, null, null);
            VisitorManager.getInstance().startTick();
            HeartbeatService.get().updateStatus();
            return;
        }

        // Follow-up work runs only when this callback fires with its result and callbackInfo.
        MiGameSdk.getInstance().onLinkVisitorCompleted(50001, user, new OnVisitorLinkCallback() {
            @Override
            public void onVisitorLinkFinished(boolean result, String callbackInfo) {
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback result-->" + (result ? "成功" : "失败"));
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback cpUserId-->" + callbackInfo);
                // A false result resumes the visitor tick and heartbeat status just like a failed
                // acquire.
                if (!result) {
                    VisitorManager.getInstance().startTick();
                    HeartbeatService.get().updateStatus();
                } else {
                    // callbackInfo, logged above as the cp user id, is stored with the user before
                    // the visitor dialog closes.
                    UserDataManager.getInstance().updateUserData(user, callbackInfo);

                    VisitorManager.getInstance().dismissVisitorDialog();

                    // Only a visitor-acquired user is re-verified; a failed check logs the
                    // platform out with 51013, while success needs no further step.
                    if (user != null && user.isVisitorAcquire()) {
                        // 校验实名认证状态
                        RealnameProxy.getInstance().verifyUserRealname(
                                MiGameSdk.getInstance().getContext(),
                                1, user, new OnRealnameCallback() {
                                    @Override
                                    public void onRealnameFailed(boolean isProcessCondTriggered) {
                                        MiGamePlatform.getInstance().logout(
                                                51013, "user realname failed");
                                    }

                                    @Override
                                    public void onRealnameSuccess() {
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    public void onAcquireUserStart(Activity ctx) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserStart");
        // 关闭当前的定时弹窗的Handler
        // 在链接游客账号的时候先关掉Handler
        VisitorManager.getInstance().stopTick();
        // Both are brought back only through onAcquireUserFinished, so a start without a finish
        // leaves them stopped.
        HeartbeatService.get().stop();
    }

    @Override
    public void onCenterModuleClicked(Activity context, CenterModel module) {
        Log.i("MiGameSDK", "CnUserRouter onCenterModuleClicked");
        // Module ids other than bind and real-name fall through with no action.
        switch (module.getModelId()) {
            case Constants.CenterModuleCode.CENTER_MODULE_BIND:
                // Inside the bind module the current sub-module decides: the link one opens the
                // phone binding screen, tracking a different click id when already bound; anything
                // else starts the link-user flow.
                if (module.getCurrentModlId() == Constants.CenterModuleCode.CENTER_MODULE_LINK) {
                    Analytics.track(BeanFactory.createClick(
                            module.isBind() ? "165.56.0.1.10728" : "165.56.0.1.10727"
                    ));
                    BindPNActivity.startActivityForResult(context, module);
                } else {
                    Analytics.track(BeanFactory.createClick("165.56.0.1.2532"));
                    UserProxy.getInstance().linkUser(context, Constants.RequestCode.ACQUIRE_USER_REQUEST, null);
                }
                break;
            case Constants.CenterModuleCode.CENTER_MODULE_REALNAME:
                Analytics.track(BeanFactory.createClick("165.56.0.1.2530"));
                RealnameManager.getInstance().openRealnameManagementPage(context);
                break;
        }
    }

    @Override
    public void onDestory() {
        Log.i("MiGameSDK", "CnUserRouter call onDestory");
    }

    @Override
    public void onInit() {
        Log.i("MiGameSDK", "CnUserRouter invoke onInit");
        // Config loading runs before the real-name config is initialised.
        CnConfigsManager.getInstance().initConfigs();
        RealnameProxy.getInstance().initConfig();
    }

    @Override
    public void onLoginUserFinished(final int stateCode, int eventCode, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserFinished");
        // Unlike the visitor path, a non-success login state is forwarded unchanged, with no user.
        if (stateCode != 51001) {
            MiGameSdk.getInstance().onLoginCompleted(stateCode, null);
            return;
        }
        // User data is stored before verification, so it stays stored even when the real-name
        // check then reports 51002.
        UserDataManager.getInstance().updateUserData(user, "");
        // 校验实名认证状态
        RealnameProxy.getInstance().verifyUserRealname(
                MiGameSdk.getInstance().getContext(),
                1, user, new OnRealnameCallback() {
                    @Override
                    public void onRealnameFailed(boolean isProcessCondTriggered) {
                        // 直接登录失败
                        MiGameSdk.getInstance().onLoginCompleted(
                                51002, null);
                    }

                    @Override
                    public void onRealnameSuccess() {
                        // Reports the original 51001 with the user only after the real-name check
                        // passes.
                        MiGameSdk.getInstance().onLoginCompleted(
                                stateCode, user);

                        // 隐私回调
                        boolean agree = CnConfigsManager.getInstance().isPrivacyAccepted();
                        // Writes the current privacy flag back through updatePrivacyStatus without
                        // changing its value.
                        CnConfigsManager.getInstance().updatePrivacyStatus(agree);
                    }
                });
    }

    @Override
    public void onLoginUserStart(Activity context, int channelId, UserProxy.OnUserLoginListener listener) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserStart");
        // Login cannot start without accepted privacy; the game gets 51002 and no channel login is
        // attempted.
        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法登录哦");
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
            return;
        }

        UserProxy.getInstance().acquireChannelUser(context, channelId, listener);
    }

    @Override
    public void onLoginVisitor(Activity context, int channelId, String cpUserId) {
        Log.i("MiGameSDK", " CnUserRouter onLoginVisitor");
        VisitorManager.getInstance()
                .loginVisitor(context, channelId, cpUserId);
    }

    @Override
    public void onRequestPrivacy(final Context context, final OnRequestPrivacyCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("onRequestPrivacy context can not be null");
        }
        // Reads the stored flag straight from preferences, whereas login and pay ask
        // CnConfigsManager.isPrivacyAccepted.
        boolean acceptStatus = SharedPreferencesUtil.getInstance()
                .getBoolean("privacy_accept_state", false);
        // Already accepted: the callback, if any, gets true at once and no prompt is shown.
        if (acceptStatus) {
            if (callback != null) {
                callback.onFinished(acceptStatus);
            }
            return;
        }

        SDKApplyUtils.applyPrivacy(context, new OnApplyPrivacyCallback() {
            @Override
            public void onApplyPrivacyAccepted() {
                // Acceptance is passed to CnConfigsManager before the caller is told.
                CnConfigsManager.getInstance().updatePrivacyStatus(true);
                if (callback != null) {
                    callback.onFinished(true);
                }
            }

            @Override
            public void onApplyBrowsePrivacyDetails() {
                // Viewing details only opens the page; the callback still waits for an accept or
                // decline.
                CnConfigsManager.getInstance().browsePrivacyH5(context);
            }

            @Override
            public void onApplyPrivacyDeclined() {
                Log.e("MiGameSDK", "user decline privacy request");
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }


    /**
     * 支持某一个渠道
     */
    public void setupRouter(int channelId) {
        // Repeated ids are ignored, so each channel appears once.
        if (!supportChannel.contains(channelId)) {
            supportChannel.add(channelId);
        }
    }
}
