/*
 * Builds and shows non-cancelable consent dialogs for privacy, real-name verification and minor
 * guardianship. Each entry method tracks an expose event before it builds its dialog, and each
 * handled button click tracks a click event. The real-name and minor dialogs take their title and
 * content from the dialog tips map in CnConfigsManager under rn_verifyTip and minor_verifyTip, and
 * fall back to built-in text when that entry is missing. Declining either of them opens a retry
 * dialog, built the same way from the decline-tip keys, and only that retry dialog reports a
 * decline to the callback. Privacy and real-name outcomes are also stored as flags through
 * SharedPreferencesUtil.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.dialog.ApplyBean;
import com.xiaomi.mgp.sdk.plugins.dialog.ApplyDialog;
import com.xiaomi.mgp.sdk.plugins.dialog.OnApplyClickListener;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import org.json.JSONObject;

public class SDKApplyUtils {
    /**
     * Request codes given to ApplyBean.Builder: each flow uses its own code, and a retry dialog
     * reuses the code of the dialog that opened it.
     */
    public static final int privacy_request = 2001;
    public static final int realname_auth = 2002;
    public static final int minor_guardian = 2003;


    /**
     * 申请隐私授权
     */
    public static ApplyDialog applyPrivacy(final Context context, final OnApplyPrivacyCallback callback) {
        // The expose event is tracked as soon as the method is called, before the dialog is built
        // or shown.
        Analytics.track(BeanFactory.createExpose("165.74.0.1.16400"));

        // The privacy text is fixed here, while the real-name and minor flows read theirs from
        // config; the extra text is the policy link that the extra click below reacts to.
        ApplyBean bean = new ApplyBean.Builder(privacy_request)
                .setTitle("用户隐私")
                .setContent("我们非常重视保护您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的服务之前，请您务必审慎阅读、充分理解我们的服务隐私政策")
                .setExtra("《游戏服务隐私政策》")
                .setDeniedBtn("拒绝")
                .setAcceptedBtn("同意")
                .build();
        // Only this dialog enables the extra click, so it is the only one with three button
        // indexes.
        return new ApplyDialog.Builder(context)
                .enableExtraClick(true)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {
                    @Override
                    public void onClick(View view, int which) {
                        // In this dialog index 0 is the policy link, 1 is accept and 2 is decline;
                        // every branch also needs a non-null callback, so with a null callback
                        // nothing is tracked and privacy_accept_state is never written.
                        if (which == 0 && callback != null) {
                            callback.onApplyBrowsePrivacyDetails();
                            Analytics.track(BeanFactory.createClick("165.74.0.1.16406"));
                        }
                        if (which == 1 && callback != null) {
                            callback.onApplyPrivacyAccepted();
                            // 更新隐私协议状态
                            SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state", true);
                            Analytics.track(BeanFactory.createClick("165.74.0.1.16407"));
                        }

                        // A decline writes false rather than leaving the key unset, so a later
                        // read sees an explicit refusal.
                        if (which == 2 && callback != null) {
                            callback.onApplyPrivacyDeclined();
                            // 更新隐私协议状态
                            SharedPreferencesUtil.getInstance().saveBoolean("privacy_accept_state", false);
                            Analytics.track(BeanFactory.createClick("165.74.0.1.16408"));
                        }
                    }
                })
                .show();

    }

    /**
     * 申请实名认证
     */
    public static ApplyDialog applyRealnameAuth(final Context context, final OnApplyRealnameCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16402"));

        // A missing rn_verifyTip entry leaves bean null and selects the built-in default below.
        JSONObject realname_verifyTip = CnConfigsManager.getInstance().getDialogTips().get("rn_verifyTip");
        ApplyBean bean = null;
        if (realname_verifyTip != null) {
            // A tip that is present but lacks title or content still builds a bean here, so the
            // default text is not used in that case.
            String title = realname_verifyTip.optString("title");
            String content = realname_verifyTip.optString("content");
            bean = new ApplyBean.Builder(realname_auth)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("拒绝使用")
                    .setAcceptedBtn("同意")
                    .build();
        }

        // bean is null only when the config entry was missing.
        if (bean == null) {
            bean = getApplyRealnameBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {

                    @Override
                    public void onClick(View view, int which) {
                        // Here index 0 is accept and 1 is decline; accepting clears
                        // realname_notify_state, while declining does not notify the callback and
                        // opens the retry dialog with the same callback instead.
                        if (which == 0 && callback != null) {
                            callback.onApplyRealnameAccepted();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16409"));
                            SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state", false);
                        }

                        if (which == 1 && callback != null) {
                            // The retry dialog is opened from inside this click handler and its
                            // return value is dropped; the decline click is tracked after the
                            // retry dialog is shown.
                            tryApplyRealnameAgain(context, callback);
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16410"));
                        }
                    }
                })
                .show();
    }

    /**
     * 申请监护审核
     */
    public static ApplyDialog applyMinorGuardian(final Context context, final OnApplyMinorCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.1.0.1.16404"));

        // Uses the same config-or-default pattern as the real-name flow, keyed by minor_verifyTip.
        JSONObject minor_verifyTip = CnConfigsManager.getInstance().getDialogTips().get("minor_verifyTip");
        ApplyBean bean = null;
        if (minor_verifyTip != null) {
            String title = minor_verifyTip.optString("title");
            String content = minor_verifyTip.optString("content");
            bean = new ApplyBean.Builder(minor_guardian)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("不同意")
                    .setAcceptedBtn("同意")
                    .build();
        }

        if (bean == null){
            bean = getApplyMinorBeanDef();
        }

        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {

                    @Override
                    public void onClick(View view, int which) {

                        // Accept is reported directly, and decline (index 1) opens the minor retry
                        // dialog; unlike the other two flows, this one writes no preference flag.
                        if (which == 0 && callback != null) {
                            callback.onApplyMinorAccepted();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16413"));
                        }

                        if (which == 1 && callback != null) {
                            tryApplyMinorAgain(context, callback);
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16414"));
                        }
                    }
                })
                .show();
    }

    /**
     * Fallback used when minor_verifyTip is missing; its button labels are bracketed, unlike the
     * labels set on config-based beans.
     */
    private static ApplyBean getApplyMinorBeanDef() {
        return new ApplyBean.Builder(minor_guardian)
                .setTitle("儿童特别说明")
                .setContent("您是不满十四周岁的儿童,在您提交个人信息、使用小米游戏服务之前,需要取得您的监护人的同意和指导。您点击同意本说明,表示您已获得您的监护人的许可，且您的监护人也同意。")
                .setDeniedBtn("[不同意]")
                .setAcceptedBtn("[同意]")
                .build();
    }



    /**
     * Fallback used when rn_verifyTip is missing.
     */
    private static ApplyBean getApplyRealnameBeanDef() {
        return new ApplyBean.Builder(realname_auth)
                .setTitle("实名认证说明")
                .setContent("根据国家相关规定，我们会采集您的的姓名和身份证，如果使用身份证照片和手机号来进行实名，我们还会记录你的证件照片和手机号，去小米金融中宣部网络防沉迷后台，进行身份校验。为了落实防沉迷的规定，我们也会记录您的游戏包名和游戏时长，去中宣部网络防沉迷后台上报游戏时长，来进行相应的防沉迷管控。")
                .setDeniedBtn("[拒绝]")
                .setAcceptedBtn("[接受]")
                .build();
    }

    /**
     * Fallback for a missing minor_declineTip, used only by tryApplyMinorAgain.
     */
    private static ApplyBean getRetryApplyMinorBeanDef() {
        return new ApplyBean.Builder(minor_guardian)
                .setTitle("温馨提示")
                .setContent("根据相关规定，不满14周岁以下的儿童，需要取得监护人的同意，否则不能继续使用我们的服务。")
                .setDeniedBtn("[重新实名]")
                .setAcceptedBtn("[同意]")
                .build();
    }

    /**
     * Fallback for a missing rn_declineTip, used only by tryApplyRealnameAgain.
     */
    private static ApplyBean getryApplyRealnameBeanDef() {
        return new ApplyBean.Builder(realname_auth)
                .setTitle("温馨提示")
                .setContent("根据国家规定，游戏用户必须实名制,请您同意实名认证说明，否则将退出应用。")
                .setDeniedBtn("[退出应用]")
                .setAcceptedBtn("[现在认证]")
                .build();
    }

    /**
     * Retry dialog shown after the first minor dialog is declined; here index 1 ends the flow with
     * onApplyMinorDeclined, so no third dialog is opened.
     */
    private static ApplyDialog tryApplyMinorAgain(final Context context, final OnApplyMinorCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16405"));
        JSONObject minor_declineTip = CnConfigsManager.getInstance().getDialogTips().get("minor_declineTip");
        ApplyBean bean = null;
        if (minor_declineTip != null) {
            String title = minor_declineTip.optString("title");
            String content = minor_declineTip.optString("content");
            bean = new ApplyBean.Builder(minor_guardian)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("重新实名")
                    .setAcceptedBtn("同意")
                    .build();
        }

        if (bean == null) {
            bean = getRetryApplyMinorBeanDef();
        }

        // Like the first dialog, this one is non-cancelable, so the only way out is one of its two
        // buttons.
        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {

                    @Override
                    public void onClick(View view, int which) {
                        if (which == 0 && callback != null) {
                            callback.onApplyMinorAccepted();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16415"));
                        }

                        if (which == 1 && callback != null) {
                            callback.onApplyMinorDeclined();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16416"));
                        }
                    }
                })
                .show();
    }

    /**
     * Retry dialog shown after the first real-name dialog is declined; accept acts like the first
     * dialog's accept, including clearing realname_notify_state, and decline reports
     * onApplyRealnameDeclined and ends the flow.
     */
    private static ApplyDialog tryApplyRealnameAgain(final Context context, final OnApplyRealnameCallback callback) {
        Analytics.track(BeanFactory.createExpose("165.37.0.1.16403"));
        JSONObject realname_declineTip = CnConfigsManager.getInstance().getDialogTips().get("rn_declineTip");
        ApplyBean bean = null;
        if (realname_declineTip != null) {
            String title = realname_declineTip.optString("title");
            String content = realname_declineTip.optString("content");
            bean = new ApplyBean.Builder(realname_auth)
                    .setTitle(title)
                    .setContent(content)
                    .setDeniedBtn("退出应用")
                    .setAcceptedBtn("同意")
                    .build();
        }

        if (bean == null) {
            bean = getryApplyRealnameBeanDef();
        }
        return new ApplyDialog.Builder(context)
                .enableAcceptClick(true)
                .enableDeclineClick(true)
                .setCancelable(false)
                .setDirectorData(bean)
                .setOnApplyClickListener(new OnApplyClickListener() {

                    @Override
                    public void onClick(View view, int which) {

                        // Index 0 accepts and index 1 declines, the same mapping as the first
                        // real-name dialog, but here the decline goes to the callback.
                        if (which == 0 && callback != null) {
                            callback.onApplyRealnameAccepted();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16412"));
                            SharedPreferencesUtil.getInstance().saveBoolean("realname_notify_state", false);
                        }

                        if (which == 1 && callback != null) {
                            callback.onApplyRealnameDeclined();
                            Analytics.track(BeanFactory.createClick("165.37.0.1.16411"));
                        }
                    }
                })
                .show();
    }


}
