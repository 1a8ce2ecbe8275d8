/*
 * Routes a purchase through a chain of gates before payment: onPurchasePreparing refuses when
 * privacy is not accepted, when no login is stored or the stored channel is a visitor, then asks
 * RealnameProxy.verifyUserRealname (passing 2) and only on success calls checkPurchaseLimits. That
 * method posts the order and stored credentials to the purchase-limits URL; if the reply allows
 * payment it hands the order to PayProxy, otherwise it raises one ProtectionManager alarm. The
 * privacy, login, real-name, unmatched-limit and request-failure exits report
 * MiGameSdk.onPayCompleted(52002, -1, null), and onPurchaseCompleted forwards results from the
 * payment side to the same method.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.PurchaseLimitsModel;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CnPurchaseRouter implements IPurchaseListener {

    private static CnPurchaseRouter mInstance = null;

    /**
     * Channel ids added by setupRouter; the copy-on-write list lets reads proceed while another
     * thread adds.
     */
    private List<Integer> supportChannels = new CopyOnWriteArrayList<>();
    private Activity mContext;
    private int mPayChannelId;
    private MiGameOrder mOrder;

    /**
     * 检查支付限制额度
     */
    private void checkPurchaseLimits(final Activity ctx, final int payChannelId, final MiGameOrder order) {
        int mAppId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // The order's money must be a plain integer string: a value such as "6.00" makes parseInt
        // throw before any request is built or sent.
        int money = Integer.parseInt(order.getMoney());
        String productId = order.getProductId();
        String productName = order.getProductName();
        String productDesc = order.getProductDesc();
        String currencyType = order.getCurrencyType();
        order.getChannelId();

        JSONObject para = new JSONObject();
        try {
            para.put("appid", mAppId);
            para.put("userId", userId);
            para.put("token", token);
            para.put("productId", productId);
            para.put("productName", productName);
            para.put("productDesc", productDesc);
            para.put("money", money);
            para.put("currencyType", currencyType);
            para.put("platform", "android");
            para.put("ywExtension", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after every field is put, so the signing step sees the full parameter set; its
        // return value is not used.
        SignUtils.encStr(para);
        HttpSender.sendSynPost(UrlPath.getInstance().queryPurchaseLimitsUrl(), para, new HttpListener() {
            @Override
            public void onSuccess(int stateCode, JSONObject u, String msg) {
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 0, 1, ""));
                // optBoolean yields false when allowPay is missing or not a boolean, so such a
                // reply falls into the limits branch.
                if (u.optBoolean("allowPay")) {
                    // A channel id of -1 pays through the default flow with the calling activity;
                    // any other id goes to payChannel with the SDK context.
                    if (payChannelId == -1) {
                        PayProxy.getInstance().pay(ctx, order);
                    } else {
                        PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), payChannelId, order);
                    }
                } else {
                    PurchaseLimitsModel limitsModel = new PurchaseLimitsModel(u);
                    // Checks run in a fixed order and only the first match raises an alarm: for
                    // age 7 with the monthly total over its limit, only the under-eight alarm is
                    // shown.
                    if (limitsModel.getAge() < 8) {
                        // 八岁以下禁止支付
                        ProtectionManager.getInstance().startMinorPayAlarm(ctx);
                    } else if (limitsModel.isMonthRechargeOverstop()) {
                        // 月额度超限
                        ProtectionManager.getInstance().startMinorPayLimitAlarm(
                                ctx, limitsModel.getMonthRechargeAccumulative(), limitsModel.getMonthRechargeLimit(), limitsModel.getAge());
                    } else if (limitsModel.isSingleRechargeOverstop()) {
                        // 单次超过限制
                        ProtectionManager.getInstance().startMinorOrderAmountAlarm(
                                ctx, limitsModel.getSingleRechargeLimit(), limitsModel.getAge());
                    } else {
                        // A refusal that fits none of the three cases still reaches the caller
                        // through onPayCompleted with state 52002.
                        Log.e("MiGameSDK", "支付限制数据未能匹配");
                        MiGameSdk.getInstance().onPayCompleted(
                                52002, -1, null
                        );
                    }
                }
            }

            @Override
            public void onFailed(int stateCode, String msg) {
                Log.e("MiGameSDK", "支付限制数据获取失败,默认无法支付");
                int errorCode = -1;
                // Only server codes 2008, 2009 and 2010 show the migame_refreshtoken_expire text
                // and tag the analytics event with 510059; any other code, such as 500, keeps -1
                // and shows no toast.
                if (stateCode == 2009 || stateCode == 2008 || stateCode == 2010) {
                    errorCode = 510059;
                    String tipssing = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(ctx, tipssing, Toast.LENGTH_SHORT).show();
                }
                MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                Analytics.track(BeanFactory.createOrder("165.64.3.1.7431", 1, errorCode, ""));
            }
        });
        Analytics.track(BeanFactory.createOrder("165.64.3.1.7430"));
    }

    public static CnPurchaseRouter getInstance() {
        if (mInstance == null) {
            synchronized (CnPurchaseRouter.class) {
                mInstance = new CnPurchaseRouter();
            }
        }
        return mInstance;
    }

    @Override
    public void onPurchaseCompleted(final int payMode, final int stateCode, final int eventCode,
                                    final String msg) {
        // Passes state, pay mode and message on; eventCode is not forwarded.
        MiGameSdk.getInstance().onPayCompleted(stateCode, payMode, msg);
    }

    @Override
    public void onPurchasePreparing(Activity context, final int payChannelId, final MiGameOrder order) {
        // Gates run in order: privacy, stored login and channel, real-name check, then the server
        // limits query; each early exit stops the chain.
        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法支付哦");
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }

        // 校验实名认证状态
        // 首先判断用户是否已经登录成功
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);

        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // A missing channel defaults to -1 before the visitor test; visitor accounts are refused
        // the same way as a missing login.
        if (!isLogin || Constants.isVisitor(channelId)) {
            MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
            return;
        }

        String cpUserInfo = "";
        int appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");
        // The user is rebuilt from stored preferences and the SDK configuration, with an empty
        // fourth argument and an empty cpUserInfo.
        final MiGameUser user = new MiGameUser(appId, channelId, userId, "", token, cpUserInfo);
        final Activity activity = context;
        RealnameProxy.getInstance().verifyUserRealname(context,
                2,
                user, new OnRealnameCallback() {
                    @Override
                    public void onRealnameFailed(boolean isProcessCondTriggered) {
                        MiGameSdk.getInstance().onPayCompleted(52002, -1, null);
                    }

                    @Override
                    public void onRealnameSuccess() {
                        // Only a passed real-name check reaches the limits query, with the
                        // original activity, channel id and order.
                        checkPurchaseLimits(activity, payChannelId, order);
                    }
                });
    }

    /**
     * 支持某一个渠道
     */
    public void setupRouter(int channelId) {
        // Ids already present are skipped, so repeated setup calls leave one entry.
        if (!supportChannels.contains(channelId)) {
            supportChannels.add(channelId);
        }
    }
}
