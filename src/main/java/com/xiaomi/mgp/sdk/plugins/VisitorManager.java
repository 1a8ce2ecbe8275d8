/*
 * Runs the visitor (guest) session: loginVisitor fetches the minute marks for bind tips from the
 * config service, records the visitor login and starts a counter. Each time the counter service
 * runs the tick callback, the per-visitor count stored in shared preferences goes up by one. When
 * the count hits a configured mark, a bind tip is shown; when it reaches
 * VisitorCounterService.VISITOR_TOTAL_MINUTES, a timeout prompt is shown instead. Prompts are a
 * ProtectionActivity screen in the foreground or a dialog in the background, and both can open the
 * account-bind flow. Counting pauses while a prompt is up and resumes through startTick.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.BuildConfig;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.dialog.WrapperDialog;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTimeoutView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTipsView;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.ResultProxyActivity;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorManager {

    /**
     * Created on the first getInstance call and then reused, so the activity, intervals and dialog
     * fields below are shared by every caller.
     */
    private static VisitorManager mInstance = null;
    /**
     * Weak so that the manager does not keep a finished game activity alive; getConext falls back
     * to the SDK's activity once it is cleared.
     */
    private WeakReference<Activity> mContext;
    /**
     * Counts at which a regular bind tip appears, read from the touristBindTip config. It stays
     * null until loginVisitor finishes, and onCancel will not restart counting while it is null.
     */
    private ArrayList<Integer> mIntervals;
    /**
     * Set by displayLinkEntrance; true when the last prompt was the timeout one, so onAccept
     * records the click event that matches the prompt shown.
     */
    private boolean isQuit = false;

    //保存当前显示的访客对话框的弱引用，以便后续隐藏对话框时使用
    private WeakReference<AlertDialog> dialogWeakReference;

    /**
     * Handed to both dialog views, so it serves the tips dialog and the timeout dialog alike.
     */
    private final OnLinkTipsCallback mLinkTipsCallback = new OnLinkTipsCallback() {
        @Override
        public void onAccept(Activity context) {
            if(isQuit){
                Analytics.track(BeanFactory.createClick("165.51.0.1.2545"));
            }else {
                Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
            }
            // The dialog path has no cpUserId at hand, so the bind screen is opened with the
            // literal "unknown" as its id.
            linkFromProxy(context, "unknown");
        }

        @Override
        public void onCancel(Activity context) {
            Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
            // displayLinkEntrance stopped the counter service before prompting, so cancel must
            // call startTick or no later tip or timeout would ever come.
            dismissVisitorDialog();
            if (context == null || mIntervals == null) {
                return;
            }
            startTick();
        }

        @Override
        public void onReject(Activity context) {
            Analytics.track(BeanFactory.createClick("165.51.0.1.2546"));
            dismissVisitorDialog();
            // Reject ends the game through the SDK's exit rather than just closing the dialog.
            MiGameSdk.getInstance().exit(context);
        }
    };

    /**
     * Bound to the main looper so that the tick callback, which may run off the UI thread, can
     * show dialogs and start screens.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private VisitorManager() {
    }

    /**
     * 检测当前activity是否正常。防止执行线程已经经过了一段时间
     * 在执行的时候Activity已经销毁的情况。
     */
    private static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        } else {
            // Non-activity contexts, such as the application, are treated as usable.
            return true;
        }
    }

    /**
     * 显示入口，常规和超时打开访客模式
     * @param cpUserId 用户id
     * @param timing 已累计的访客时长（分钟）
     * @param quit 是否超时
     */
    private void displayLinkEntrance(final String cpUserId, final int timing, final boolean quit){
        Log.e("MiGameSDK", "display link visitor:"+quit);
        isQuit = quit;
        // Counting pauses while a prompt is up. On timeout the heartbeat stops too, and the tick
        // is not restarted from that path.
        VisitorCounterService.get().stop();
        if(quit){
            HeartbeatService.get().stop();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resolved inside the posted runnable so the activity is looked up at display
                // time, not when the tick fired.
                final Activity activity = getConext();
                if(quit){
                    Analytics.track(BeanFactory.createExpose("165.51.0.1.2456"));
                    // 首先判断是否在后台
                    if (isBackground()) {
                        if (!checkContext(activity)) {
                            return;
                        }
                        dismissVisitorDialog();
                        dialogWeakReference = new WeakReference<>(showVisitorTimeoutDialog(activity, mLinkTipsCallback));
                        return;
                    }
                    // Any answer other than forward quits the app; forward opens the bind flow
                    // with this cpUserId.
                    ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_PROTECTION_VISITOR,
                            ProtectionActivity.class, new DataAction(), new ActionTransforCallback() {
                                @Override
                                public void onAction(final Activity activity, DataAction action) {
                                    if (action.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                                        Analytics.track(BeanFactory.createExpose("165.51.0.1.2546"));
                                        ProtectionManager.getInstance().quitApp(activity);
                                    } else {
                                        Analytics.track(BeanFactory.createExpose("165.51.0.1.2545"));
                                        linkFromProxy(activity, cpUserId);
                                    }
                                }
                            });
                }else {
                    Analytics.track(BeanFactory.createExpose("165.46.0.1.2451"));
                    // 首先判断是否在后台
                    if (isBackground()) {
                        if (!checkContext(activity)) {
                            return;
                        }
                        dismissVisitorDialog();
                        dialogWeakReference = new WeakReference<>(showVisitorTipsDialog(activity, timing, mLinkTipsCallback));
                        return;
                    }
                    // The accumulated count goes in the bundle under "timing" so the tips screen
                    // can show it.
                    Bundle data = new Bundle();
                    data.putInt("timing", timing);
                    ActionTransfor.post_action_request(activity, ViewsClassKey.KEY_USER_VISITOR_VIEW,
                            ProtectionActivity.class, new DataAction(data), new ActionTransforCallback() {
                                @Override
                                public void onAction(final Activity activity, DataAction action) {
                                    // Unlike the timeout branch, a non-forward answer here only
                                    // resumes counting.
                                    if (action.result != ActionTransfor.ActionResult.ACTION_FORWARD) {
                                        Analytics.track(BeanFactory.createClick("165.46.0.1.2536"));
                                        startTick();
                                    } else {
                                        Analytics.track(BeanFactory.createClick("165.46.0.1.2535"));
                                        linkFromProxy(activity, cpUserId);
                                    }
                                }
                            });
                }
            }
        });
    }

    private Activity getConext(){
        if(mContext != null && mContext.get() != null){
            return mContext.get();
        }
        return MiGameSdk.getInstance().getContext();
    }

    public static VisitorManager getInstance() {
        if (mInstance == null) {
            mInstance = new VisitorManager();
        }
        return mInstance;
    }

    /**
     * True only when the game's own process has importance exactly IMPORTANCE_BACKGROUND; if the
     * process is not in the list, it reports foreground.
     */
    private static boolean isBackground() {
        Context context = MiGameSdk.getInstance().getApplication();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * The view gets the dialog so its buttons can act on it, and the dialog is returned to be held
     * weakly by displayLinkEntrance.
     */
    private AlertDialog showVisitorTimeoutDialog(Context activity, OnLinkTipsCallback callback){
        final WrapperDialog dialog = new WrapperDialog(activity);
        VisitorTimeoutView tipsView = new VisitorTimeoutView(activity);
        tipsView.setLinkTipsCallback(callback);
        tipsView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(tipsView);
        return dialog;
    }

    /**
     * Same as the timeout dialog except that the view also shows the timing count.
     */
    private AlertDialog showVisitorTipsDialog(Context activity, int timing, OnLinkTipsCallback callback){
        final WrapperDialog dialog = new WrapperDialog(activity);
        VisitorTipsView tipsView = new VisitorTipsView(activity);
        tipsView.setLinkTipsCallback(callback);
        tipsView.setTipsMinute(timing);
        tipsView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(tipsView);
        return dialog;
    }

    public void dismissVisitorDialog(){
        try {
            // Before any dialog has been shown the reference is null; the resulting exception is
            // caught and printed, so callers may invoke this at any time without checking.
            if(dialogWeakReference.get() != null && dialogWeakReference.get().isShowing()){
                dialogWeakReference.get().dismiss();
                // Clearing drops the reference so a later call finds nothing to dismiss.
                dialogWeakReference.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 进入账号绑定流程进行访客账号绑定
     */
    public void linkVisitor(Activity activity, String visitorId, int requestCode) {
        // isVisitor=true tells linkUser the bind is for a visitor account identified by visitorId.
        Bundle bundle = new Bundle();
        bundle.putString("visitorId",visitorId);
        bundle.putBoolean("isVisitor",true);
        UserProxy.getInstance().linkUser(activity, requestCode, bundle);
    }

    /**
     * The prompts hand back the game's activity, which passes no results on: the account-bind
     * screen runs from ResultProxyActivity, which hands its result to MiGameSdk.
     */
    private void linkFromProxy(Activity activity, String visitorId) {
        // Started from the caller's activity; ResultProxyActivity receives the id under "userId"
        // and runs the bind screen itself.
        activity.startActivity(new Intent(activity, ResultProxyActivity.class).putExtra("userId", visitorId));
    }

    /**
     * 访客模式登录
     */
    public void loginVisitor(final Activity activity, final int loginStyle, final String cpUserId) {
        // The config fetch is a blocking HTTP post, so the whole login runs on the SDK's thread
        // pool.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> defaultIntervals = new ArrayList<>();
                long appId = MiGameSdk.getInstance().getAppId();
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("appid", appId);
                    requestBody.put("sdkVersion", BuildConfig.VERSION_NAME);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String response = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), requestBody);
                // An empty response leaves the list empty, so only the timeout prompt can appear.
                // If parsing fails partway, the marks read before the error are kept.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.optJSONArray("touristBindTip");
                        if(array != null){
                            for (int i=0; i<array.length(); i++){
                                JSONObject tips = array.getJSONObject(i);
                                defaultIntervals.add(tips.getInt("tipMinute"));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e("MiGameSDK", "data exception!!!");
                    }
                }
                // Records the visitor login with cpUserId and no other account fields.
                UserDataManager.getInstance().updateUserData(
                        loginStyle,
                        0L,
                        null,
                        null,
                        null,
                        cpUserId);
                UserDataManager.getInstance().saveRealnameData("",3, "");
                // Context and intervals are set before startTick so the first tick already sees
                // the fetched marks.
                mContext = new WeakReference<>(activity);
                mIntervals = defaultIntervals;
                // Called from the worker thread; displayLinkEntrance later posts the UI work to
                // the main thread.
                startTick();
            }
        });
    }

    /**
     * 启动tick计时器, 开始计时
     */
    public void startTick() {
        // Each run of this callback adds one to the visitor's count. The runnable is registered
        // with the counter service, which decides when it fires.
        VisitorCounterService.get().startStatusTick(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
                boolean isVisitor = SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false);
                String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
                //判断账户状态是否可以继续进行提示
                if (!isLogin || !isVisitor || TextUtils.isEmpty(cpUserId)) {
                    Log.e("MiGameSDK", "visitor data or login state error");
                    VisitorCounterService.get().stop();
                    return;
                }
                // The count is stored under the cpUserId itself as key, so each visitor keeps a
                // separate total that persists across sessions.
                int time = SharedPreferencesUtil.getInstance().getInt(cpUserId, 0);
                // Example: intervals [5, 10] and stored count 4 give time 5, which matches, so a
                // tip showing 5 is displayed and 5 is saved.
                time = time + 1;
                //常规访客提示时间
                boolean displayTips = false;
                if(mIntervals != null){
                    for(int tipsMinute:mIntervals){
                        if(tipsMinute == time){
                            displayTips = true;
                            break;
                        }
                    }
                }
                Log.e("MiGameSDK", "record visitor time->"+time);
                Log.e("MiGameSDK", "record visitor intervals->"+String.valueOf(mIntervals));
                // If the stored count is VISITOR_TOTAL_MINUTES minus one, time equals the limit
                // and the timeout prompt is shown. A count at the limit is never saved, so the
                // next run after a restart reaches timeout again.
                if(time < VisitorCounterService.VISITOR_TOTAL_MINUTES){
                    if(displayTips){
                        displayLinkEntrance(cpUserId, time, false);
                    }
                    //尝试获取最新配置
                    RealnameProxy.getInstance().requestConfigs(1, new RealnameProxy.OnConfigsCallback() {
                        @Override
                        public void onConfigCompleted(boolean issuc) {
                            if(issuc){
                                //在线配置更新后，更新心跳状态
                                HeartbeatService.get().updateStatus();
                            }
                        }
                    });

                    // Saved after the tip is posted; the tip reads timing from its argument, not
                    // from preferences.
                    SharedPreferencesUtil.getInstance().saveInt(cpUserId, time);
                }else{
                    displayLinkEntrance(cpUserId, time, true);
                }
            }
        });

    }

    public void stopTick() {
        Log.i("MiGameSDK", "try stop VisitorCounterService");
        // Stop is only issued when the service reports it is running.
        if (VisitorCounterService.get().isRunning()) {
            VisitorCounterService.get().stop();
        }
    }

    /**
     * Implemented by mLinkTipsCallback and passed to the dialog views; each method receives the
     * activity the view was shown in.
     */
    public interface OnLinkTipsCallback {
        // 当用户点击确认绑定
        void onAccept(Activity activity);

        // 当用户点击取消
        void onCancel(Activity activity);

        void onReject(Activity activity);
    }

}
