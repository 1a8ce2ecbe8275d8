/*
 * Shows the minor-protection prompts for play-time limits and payment limits, and routes each
 * button result either to the real-name management page or to closing the prompt.
 * refreshProtectionInfo parses the server's JSON and picks one of four time prompts. The three pay
 * alarms always end the purchase by reporting 52002 and -1 to MiGameSdk.onPayCompleted. Time
 * prompts go through showProtectionDialog, which uses a PhoneDialog when the app is in the
 * background and ProtectionActivity otherwise. Both paths hand the result to the same click
 * listener. The single shared mDialog field holds the one dialog shown in the background path, so
 * it can be dismissed before a new prompt or on a button press.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.plugins.protection.model.TimeLimitsModel;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonViewD;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.ActionTransforCallback;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.dialog.PhoneDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷与未成年人充值限制的提示,所有的UI提示都在SDK内提供,CP只管调用;
 */
public class ProtectionManager {

    /**
     * Intent action for the local broadcast sent by sendProtectionBroadcast; receivers must
     * register on LocalBroadcastManager for this exact string to get it.
     */
    public static final String ACTION_PROTECTION_REALNAME = "ACTION_PROTECTION_REALNAME";

    // 当前展示的防沉迷对话框
    private AlertDialog mDialog;
    private static ProtectionManager mInstance;


    /**
     * Lazy singleton with double-checked locking: the unsynchronized check skips the lock once the
     * instance exists, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static ProtectionManager getInstance() {
        if (mInstance == null) {
            synchronized (ProtectionManager.class) {
                if (mInstance == null) {
                    mInstance = new ProtectionManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断当前应用是否在后台运行
     *
     * @return true 后台运行,false前台运行
     */
    public static boolean isBackground() {
        // Finds this app's own process by comparing process names with the package name, and
        // returns true only when its importance is exactly IMPORTANCE_BACKGROUND. Any other
        // importance, or no matching process in the list, gives false, which callers treat as
        // foreground.
        Context context = MiGameSdk.getInstance().getApplication();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (RunningAppProcessInfo info : appProcesses) {
            if (info.processName.equals(context.getPackageName())) {
                if (info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 根据服务器返回的防沉迷状态,展示对应的提示
     */
    public void refreshProtectionInfo(String extraInfo) {
        try {
            // Malformed JSON throws here and is caught below, so no prompt is shown and the status
            // is never read.
            JSONObject jsonObject = new JSONObject(extraInfo);
            TimeLimitsModel limitsModel = new TimeLimitsModel(jsonObject);
            int status = limitsModel.getFatigueRemindStatus();
            // Status 1 only logs. Statuses 2 and 4 show dismissible alarms, and 3 and 5 show
            // prompts whose back action exits the game. Any other value matches no case and does
            // nothing.
            switch (status) {
                case 1: // 在规定的时间内,不做处理
                    Log.d("MiGameSDK", "service is running to update user");
                    break;
                case 2: // 进入游戏提醒禁玩时间
                    startSleeptimeAlarm(MiGameSdk.getInstance().getContext(), limitsModel);
                    Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 2));
                    break;
                case 3: // 进入游戏直接提示,并且退出游戏
                    startSleeptime(MiGameSdk.getInstance().getContext(), limitsModel);
                    Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 3));
                    // The report service is stopped only on the two exiting statuses (3 and 5);
                    // the alarm statuses leave it running.
                    MinorReportService.get().stop();
                    break;
                case 4: // 进入游戏提醒倒计时时间
                    startNotimeAlarm(MiGameSdk.getInstance().getContext(), limitsModel);
                    Analytics.track(BeanFactory.createExpose("165.47.0.1.2452", 4));
                    break;
                case 5: // 进入游戏提醒休息,并且退出游戏
                    startNotime(MiGameSdk.getInstance().getContext(), limitsModel);
                    Analytics.track(BeanFactory.createExpose("165.48.0.1.2453", 5));
                    MinorReportService.get().stop();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 防沉迷对话框消失策略
     *
     * @param context
     */
    private void dismissDialog(Context context) {
        try {
            // When DialogUtils.checkContext rejects the context, nothing is dismissed and mDialog
            // keeps its reference.
            if (!DialogUtils.checkContext(context)) {
                return;
            }
            // Only a dialog that is still showing is dismissed and cleared; if it has already
            // closed, the field keeps pointing at it until the next show replaces it.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 单笔充值超额警告,使用透明的Activity展示
     *
     * @param ctx
     * @param payamount
     * @param age
     */
    public void startMinorOrderAmountAlarm(final Activity ctx, final int payamount, final int age) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_teenager");
        // Amounts arrive in hundredths of a yuan and are divided exactly with BigDecimal: 5000
        // becomes "50" and 12345 becomes "123.45". Dividing by 100 always terminates, so this
        // divide without a rounding mode cannot throw.
        BigDecimal amount = new BigDecimal(payamount);
        BigDecimal hundred = new BigDecimal(100);
        String mPayamount = amount.divide(hundred).toString();
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "支付失败");
        // An age of 16 or more gets the under-18 wording and any lower age the under-16 wording.
        // For example, age 17 gives "未满18周岁" and age 12 gives "未满16周岁"; the limit figure is the
        // same value either way.
        if (age >= 16) {
            mBundle.putString("descContent", "亲爱的玩家," + "您还未满18周岁根据国家规定每笔消费不能超过" + mPayamount + "元哦");
        } else {
            mBundle.putString("descContent", "亲爱的玩家," + "您还未满16周岁根据国家规定每笔消费不能超过" + mPayamount + "元哦");
        }
        mBundle.putString("btnTitle", "返回游戏");
        // ACTION_FORWARD opens real-name management; either way the purchase ends with payment
        // code 52002 and -1 to the game.
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(mBundle), new ActionTransforCallback() {
            @Override
            public void onAction(Activity ctx, DataAction action) {
                if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                    openMinorsRealnameManagement(ctx);
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                } else {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                }
            }
        });
    }

    /**
     * 未满8周岁禁止充值提示
     *
     * @param ctx
     */
    public void startMinorPayAlarm(final Activity ctx) {
        // Unlike the other pay alarms, this prompt shows a fixed message with no amount and takes
        // no age.
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_kid");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "支付失败");
        mBundle.putString("descContent", "小朋友，等你到8周岁才能消费哦");
        mBundle.putString("btnTitle", "返回游戏");
        // Same button handling as the other pay alarms: forward opens real-name management, and
        // either way payment code 52002 is reported.
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(mBundle), new ActionTransforCallback() {
            @Override
            public void onAction(Activity ctx, DataAction action) {
                if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                    openMinorsRealnameManagement(ctx);
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                } else {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                }
            }
        });
    }

    /**
     * 每月累计充值超额提示
     *
     * @param ctx
     * @param payamount 累计充值金额
     * @param involume 每月充值上限
     */
    public void startMinorPayLimitAlarm(final Activity ctx, final int payamount, final int involume, final int age) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_teenager");
        // Only the monthly limit is converted to yuan for the text, e.g. 40000 gives "400". The
        // raw payamount and involume values go into the bundle unconverted as "cur" and "max".
        BigDecimal limit = new BigDecimal(involume);
        BigDecimal hundred = new BigDecimal(100);
        String limitYuan = limit.divide(hundred).toString();
        Bundle mBundle = new Bundle();
        // This is the only prompt that sets isPayLimit to true, and so the only one whose bundle
        // carries the cur/max pair.
        mBundle.putBoolean("isPayLimit", true);
        mBundle.putInt("cur", payamount);
        mBundle.putInt("max", involume);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "支付失败");
        if (age >= 16) {
            mBundle.putString("descContent", "您还未满18周岁，根据国家规定每月消费不能超过" + limitYuan + "元哦");
        } else {
            mBundle.putString("descContent", "您还未满16周岁，根据国家规定每月消费不能超过" + limitYuan + "元哦");
        }
        mBundle.putString("btnTitle", "返回游戏");
        ActionTransfor.post_action_request(ctx, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(mBundle), new ActionTransforCallback() {
            @Override
            public void onAction(Activity ctx, DataAction action) {
                if (action.result == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2548"));
                    openMinorsRealnameManagement(ctx);
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                } else {
                    Analytics.track(BeanFactory.createClick("165.52.0.1.2547"));
                    MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                }
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param ctx
     */
    public void quitApp(Activity ctx) {
        // Leaving the game is handed to MiGameSdk.exit with the prompt's activity.
        MiGameSdk.getInstance().exit(ctx);
    }

    /**
     * 游戏时长用尽提示,确认后退出游戏
     *
     * @param ctx
     */
    public void startNotime(final Activity ctx, TimeLimitsModel model) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_notime");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "请您休息一下，注意保护眼睛哦");
        mBundle.putString("descContent", model.getFatigueRemindMsg());
        mBundle.putString("btnTitle", "休息一下");
        // The forward action opens real-name management and leaves the prompt in place. Any other
        // result first dismisses the background dialog and then exits the game, so the dialog does
        // not outlive the exit.
        showProtectionDialog(ctx, mBundle, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ActionResult placed on the view by the showing path; the
                // foreground path sets it from ProtectionActivity's result.
                if ((ActionTransfor.ActionResult) v.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "游戏剩余时间[退出]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
                    quitApp(ctx);
                }
            }
        });
    }

    /**
     * 游戏剩余时间倒计时提醒
     *
     * @param ctx
     */
    public void startNotimeAlarm(final Activity ctx, TimeLimitsModel model) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_alarm_notime");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "累了吧，请合理安排游戏时间");
        mBundle.putString("descContent", model.getFatigueRemindMsg());
        mBundle.putString("btnTitle", "确定");
        // An alarm only informs: the back action dismisses the prompt and play continues, with no
        // exit call.
        showProtectionDialog(ctx, mBundle, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ActionTransfor.ActionResult) v.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "游戏剩余时间倒计时[还有五分钟]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
                }

            }
        });
    }

    /**
     * 进入游戏提醒睡觉时间到了,确认后退出游戏
     *
     * @param ctx
     */
    public void startSleeptime(final Activity ctx, TimeLimitsModel model) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_sleeptime");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "好好休息，才能健康成长哦");
        mBundle.putString("descContent", model.getFatigueRemindMsg());
        mBundle.putString("btnTitle", "休息一下");
        // Same exit flow as startNotime; only the icon, texts and log line differ, and both report
        // the same analytics click ids.
        showProtectionDialog(ctx, mBundle, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ActionTransfor.ActionResult) v.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2540"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "健康策略睡觉时间了[退出]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.48.0.1.2539"));
                    quitApp(ctx);
                }
            }
        });
    }

    /**
     * 进入游戏提醒睡觉时间快到了,倒计时提醒
     *
     * @param ctx
     */
    public void startSleeptimeAlarm(final Activity ctx, final TimeLimitsModel model) {
        int icon = ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getContext(), "migame_icon_protect_alarm_sleeptime");
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isPayLimit", false);
        mBundle.putInt("iconRes", icon);
        mBundle.putString("resultContent", "夜深了，请合理安排游戏时间");
        mBundle.putString("descContent", model.getFatigueRemindMsg());
        mBundle.putString("btnTitle", "确定");
        // Same dismiss-only flow as startNotimeAlarm, with the sleep-time icon and texts.
        showProtectionDialog(ctx, mBundle, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ActionTransfor.ActionResult) v.getTag() == ActionTransfor.ActionResult.ACTION_FORWARD) {
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2538"));
                    openMinorsRealnameManagement(ctx);
                } else {
                    Log.e("MiGameSDK", "健康策略睡觉时间倒计时[还有五分钟]");
                    dismissDialog(ctx);
                    Analytics.track(BeanFactory.createClick("165.47.0.1.2537"));
                }

            }
        });
    }

    /**
     * 后台时使用Dialog展示,前台时push一层透明的activity展示,
     * 点击结果作为tag放入View,交给btnClickListener处理
     *
     * @param ctx
     * @param mBundle
     * @param isForceDialog
     * @param btnClickListener
     */
    private void showProtectionDialog(Context ctx, Bundle mBundle, final boolean isForceDialog, View.OnClickListener btnClickListener) {
        final Context context = ctx;

        Log.d("MiGameSDK", "showProtectionDialog is force dialog:" + isForceDialog);
        //检测ctx不存在就返回
        if (!DialogUtils.checkContext(context)) {
            return;
        }

        //先把原来的dialog清除掉
        dismissDialog(context);

        // Being in the background chooses an in-process dialog; being in the foreground pushes
        // ProtectionActivity instead.
        boolean isback = isBackground();

        Log.d("MiGameSDK", "showProtectionDialog is back:" + isback);
        if (isback) {
            ProtectionCommonViewD commonViewD = new ProtectionCommonViewD(ctx);
            commonViewD.bindData(mBundle);
            commonViewD.setOnBtnClickListener(btnClickListener);
            final PhoneDialog dialog = new PhoneDialog(ctx);
            dialog.setCancelable(true);
            commonViewD.setDialog(dialog);
            // PhoneDialog is assignable to AlertDialog, whose own layout is installed when it is
            // first shown, so the custom view is set after show() to replace that layout.
            dialog.show();
            dialog.setContentView(commonViewD);
            // Only the background path stores a dialog; after the foreground path, mDialog stays
            // null and later dismissDialog calls do nothing.
            mDialog = dialog;
        } else {
            // The foreground path needs ctx to be an Activity because of this cast; the time
            // prompts always pass one.
            ActionTransfor.post_action_request((Activity) context, ViewsClassKey.KEY_PTOTECTION_COMMON, ProtectionActivity.class, new DataAction(mBundle), new ActionTransforCallback() {
                @Override
                public void onAction(Activity ctx, DataAction action) {
                    if (btnClickListener != null) {
                        // A throwaway View carries the activity's result as its tag, so the
                        // listener reads the result the same way in both paths.
                        View view = new View(context);
                        view.setTag(action.result);
                        btnClickListener.onClick(view);
                    }
                    Log.e("MiGameSDK", "openRealnameManagement");
                }
            });
        }
    }

    /**
     * 打开实名信息管理页面
     *
     * @param context
     */
    private void openMinorsRealnameManagement(Activity context) {
        // The check on login and visitor status, and every failure toast, are handled inside
        // RealnameManager.
        RealnameManager.getInstance().openRealnameManagementPage(context);
    }

    public void sendProtectionBroadcast() {
        // Sent only within this app's process through LocalBroadcastManager, using the application
        // context.
        LocalBroadcastManager.getInstance(MiGameSdk.getInstance().getApplication()).sendBroadcast(new Intent(ACTION_PROTECTION_REALNAME));
    }


}
