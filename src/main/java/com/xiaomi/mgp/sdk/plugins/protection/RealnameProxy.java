/*
 * Runs a real-name verification gate for a user at login (scene 1) or at payment (any other
 * scene), driven by a remote configuration. initConfig fetches the strategy on a pool thread and
 * stores it in mConfigs; until that has finished, every verification reports success at once.
 * verifyUserRealnameNew posts the user's credentials on the pool, and parseVerifyData moves back
 * to the main thread to turn the response code into an approval, a denial or the AuthDialog flow
 * via startRealnameProcess. Every path ends in onUserDataApproved or onUserDataDenied, which
 * report through the one stored mCallback and may start the minor-report and heartbeat services.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HbAlCallback;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.Connection;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameProxy {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static RealnameProxy mInstance = null;
    /**
     * Remote strategy. It stays null until the background request in initConfig parses a response,
     * and every check here treats null as "no checks required".
     */
    private RealnameConfigs mConfigs = null;
    /**
     * Activity of the latest verification, held weakly so the pending network call does not keep
     * it alive. It is read again only when a dialog must be shown, and by then it may return null.
     */
    private WeakReference<Activity> mWeakReferenceContext;
    /**
     * Callback of the most recent verification that reached the network step. A newer call
     * replaces it, so a result still in flight for an earlier call is reported to the newer
     * callback.
     */
    private OnRealnameCallback mCallback;
    /**
     * Set on each approval to true when the user is not an adult; read through
     * isMinorReportEnable.
     */
    private boolean minorReportEnable = false;

    /**
     * Returns the shared instance and constructs it on the first call. Construction reads the SDK
     * context, so that context must already be set up.
     */
    public static RealnameProxy getInstance() {
        if (mInstance == null) {
            synchronized (RealnameProxy.class) {
                mInstance = new RealnameProxy();
            }
        }
        return mInstance;
    }

    public RealnameProxy() {
        // Registers an HbAlCallback for activity lifecycle events on the application; each
        // construction registers one more.
        HbAlCallback hbAlCallback = new HbAlCallback();
        MiGameSdk.getInstance().getContext().getApplication().registerActivityLifecycleCallbacks(hbAlCallback);
    }

    public void verifyUserRealname(Activity ctx, int scene, MiGameUser userInfo, OnRealnameCallback callback) {
        verifyUserRealnameNew(ctx, scene, userInfo, callback);
    }

    /**
     * Reports only whether configs have already been loaded; it never fetches them, and scene is
     * not used.
     */
    public void requestConfigs(int scene, OnConfigsCallback callback) {
        if (mConfigs == null) {
            if (callback != null) {
                callback.onConfigCompleted(false);
            }
        } else {
            if (callback != null) {
                callback.onConfigCompleted(true);
            }
        }
    }

    /**
     * Reports success first, then decides which background reporting to start. Minor reporting
     * starts for any non-adult. Heartbeat starts only when the heartbeat flag and the scene's
     * "must" flag are both set; for example, a login with heartbeat on but loginCheckMust off
     * reports success without starting heartbeat.
     */
    private void onUserDataApproved(int scene, boolean isAdult) {
        if (mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataApproved configs data is null callback success default");
            mCallback.onRealnameSuccess();
            return;
        }

        minorReportEnable = !isAdult;
        boolean hbEnable = true;
        if(scene == 1){
            hbEnable = mConfigs.isHeartbeatEnable() && mConfigs.isLoginCheckMust();
        } else {
            hbEnable = mConfigs.isHeartbeatEnable() && mConfigs.isPayCheckMust();
        }
        if (mCallback != null) {
            mCallback.onRealnameSuccess();
        }

        if (minorReportEnable) {
            Log.e("MiGameSDK", "开启未成年人在线长统计");
            MinorReportService.get().updateStatus();
        }

        if (hbEnable) {
            Log.e("MiGameSDK", "开启用户在线时长数据上报");
            HeartbeatService.get().updateStatus();
        }
    }

    /**
     * A denial turns into an approval, treated as adult, when the scene's check is not mandatory.
     * Only a mandatory check reports onRealnameFailed(false).
     */
    private void onUserDataDenied(int scene) {
        if (mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataDenied configs data is null callback success default");
            mCallback.onRealnameFailed(false);
            return;
        }

        // scene 1 selects the login flags and any other value selects the pay flags, the same
        // convention used throughout.
        boolean isCheckMust =  (scene == 1) ? mConfigs.isLoginCheckMust() : mConfigs.isPayCheckMust();
        if (!isCheckMust) {
            onUserDataApproved(scene, true);
            return;
        }

        if (mCallback != null) {
            mCallback.onRealnameFailed(false);
        }
    }

    /**
     * Switches to the main thread because the outcome can open dialogs and call into the app. On
     * success, test users pass without saving anything. For other users, regStatus and pi are
     * saved, and adulthood is age >= 18; a missing age reads as 0, so the user is treated as a
     * minor. Code 5501 opens the dialog with status 0 and code 5503 with status 1. Code 5504
     * approves as adult, and any other code goes through onUserDataDenied.
     */
    private void parseVerifyData(int scene, MiGameUser userInfo, RequestResult result) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With no response, failure is reported directly, without the non-mandatory check
                // in onUserDataDenied.
                if (result == null) {
                    if (mCallback != null) {
                        mCallback.onRealnameFailed(false);
                    }
                } else {
                    if (result.getmApiCode() == Connection.CODE_SUCCESS) {
                        JSONObject contentJson = result.getmResponseJson();
                        boolean isTestUser = contentJson.optBoolean("isTestUser");
                        if (isTestUser) {
                            if (mCallback != null) {
                                mCallback.onRealnameSuccess();
                            }
                        } else {
                            int age = contentJson.optInt("age");
                            int vLevel = contentJson.optInt("regStatus");
                            String pi = contentJson.optString("pi");
                            UserDataManager.getInstance().saveRealnameData("", vLevel, pi);
                            onUserDataApproved(scene, age >= 18);
                        }
                    } else if (result.getmApiCode() == 5501) {
                        Analytics.track(BeanFactory.createExpose("165.73.0.1.12509"));
                        // If the activity has been collected, get() returns null and
                        // startRealnameProcess falls back to a denial.
                        startRealnameProcess(mWeakReferenceContext.get(), userInfo, 0, scene);
                    } else if (result.getmApiCode() == 5503) {
                        Analytics.track(BeanFactory.createExpose("165.72.0.1.12508"));
                        startRealnameProcess(mWeakReferenceContext.get(), userInfo, 1, scene);
                    } else if (result.getmApiCode() == 5504) { // 已实名待通过
                        onUserDataApproved(scene, true);
                    } else {
                        onUserDataDenied(scene);
                    }
                }
            }
        });
    }

    /**
     * Returns success at once when configs are missing or the scene's check is disabled, and in
     * those cases the callback is not stored. Otherwise it stores the callback and activity, posts
     * appid, userId and token on the thread pool, and hands the result to parseVerifyData.
     */
    private void verifyUserRealnameNew(Activity ctx, int scene, MiGameUser userInfo, OnRealnameCallback callback) {
        Log.e("MiGameSDK", "RealnameProxy call verifyUserRealnameNew");
        if (mConfigs == null) {
            Log.e("MiGameSDK", "verifyUserRealnameNew configs data is null callback success default");
            callback.onRealnameSuccess();
            return;
        }

        boolean isCheckEnable = (scene == 1 ? mConfigs.isLoginCheckEnable() : mConfigs.isPayCheckEnable());
        if (!isCheckEnable) {
            callback.onRealnameSuccess();
            return;
        }

        // These are stored only after the early returns, so calls that return early leave the
        // previous call's values in place.
        this.mCallback = callback;
        this.mWeakReferenceContext = new WeakReference<>(ctx);

        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("appid", userInfo.getAppId());
                    params.put("userId", userInfo.getUserId());
                    params.put("token", userInfo.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestResult result = HttpSender.synHttpPost(UrlPath.getInstance().verifyRealnameUrl(), params);
                Log.e("MiGameSDK", "synHttpPost result->" + result);
                parseVerifyData(scene, userInfo, result);
            }
        });
    }

    /**
     * Builds the request on the calling thread and fetches it on the pool. An empty or unparsable
     * response leaves mConfigs as it was. On success it replaces mConfigs and persists the bizId
     * and the heartbeat flag, stored as 1 or 0, to shared preferences.
     */
    public void initConfig() {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = HttpSender.httpSyncPost(UrlPath.getInstance().fetchRealnameStratgy(), params);
                Log.e("MiGameSDK", "RealnameProxy fetch result ->" + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                JSONObject contentJson = null;
                try {
                    contentJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (contentJson == null) {
                    return;
                }

                // Assigned from the pool thread; verifications that started before this point saw
                // null and passed.
                mConfigs = new RealnameConfigs(contentJson);
                Log.e("MiGameSDK", "RealnameProxy init mConfigs ->" + mConfigs.toString());
                SharedPreferencesUtil.getInstance().saveString("realname_bizId", mConfigs.getBizId());
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus",mConfigs.isHeartbeatEnable() ? 1 : 0);
            }
        });
    }

    /**
     * Heartbeat counts as enabled when its flag is set and at least one scene's check is
     * mandatory. It is false while configs are missing.
     */
    public boolean isHeartbeatEnable() {
        if (mConfigs == null) {
            return false;
        }

        return mConfigs.isHeartbeatEnable() && (mConfigs.isLoginCheckMust() || mConfigs.isPayCheckMust());
    }

    public boolean isMinorReportEnable() {
        return minorReportEnable;
    }


    public interface OnConfigsCallback {
        void onConfigCompleted(boolean isSuccess);
    }

    /**
     * Reached only from parseVerifyData, after verifyUserRealnameNew has already found mConfigs
     * non-null. A missing context or user, or a disabled dialog for the scene, ends in
     * onUserDataDenied, which can still approve when the check is not mandatory. When
     * CnConfigsManager requires consent, the dialog opens only after applyRealnameAuth is
     * accepted, and a decline counts as a denial.
     */
    private void startRealnameProcess(final Context ctx, final MiGameUser userInfo, final int status, final int scene) {
        if (ctx == null || userInfo == null) {
            Log.e("MiGameSDK", "context or user can not be null within realname process");
            onUserDataDenied(scene);
            return;
        }

        boolean isGoOn = scene == 1 ? mConfigs.isLoginCheckDialogEnable() : mConfigs.isPayCheckDialogEnable();
        if (!isGoOn) {
            onUserDataDenied(scene);
            return;
        }

        if (CnConfigsManager.getInstance().isRealnameNeeded()) {
            SDKApplyUtils.applyRealnameAuth(ctx, new OnApplyRealnameCallback() {
                @Override
                public void onApplyRealnameAccepted() {
                    showRealnameDialog(ctx, userInfo, status, scene);
                }

                @Override
                public void onApplyRealnameDeclined() {
                    onUserDataDenied(scene);
                }
            });
        } else {
            showRealnameDialog(ctx, userInfo, status, scene);
        }
    }

    /**
     * Tracks a view event and opens AuthDialog. Success becomes an approval with the dialog's
     * adult flag, while both failure and close become denials.
     */
    private void showRealnameDialog(final Context ctx, final MiGameUser userInfo, int status, final int scene) {
        Analytics.track(BeanFactory.createView("165.37.0.1.2460"));

        AuthDialog dialog = new AuthDialog(ctx, status, userInfo, new AuthDialog.OnAuthListener() {
            @Override
            public void onAuthSuccess(boolean isAdult) {
                onUserDataApproved(scene, isAdult);
            }

            @Override
            public void onAuthFailed() {
                onUserDataDenied(scene);
            }

            @Override
            public void onAuthClose() {
                onUserDataDenied(scene);
            }
        });
        dialog.show();
    }

}
