/*
 * Drives a one-tap mobile-number login through the QuickLogin library and reports every outcome to
 * the MobileAgent singleton with code 23001. init must run first, because it creates the
 * QuickLogin instance that login and every click handler use. login installs a dialog-style UI
 * config built by getDialogUiConfig and prefetches the number. Only a successful prefetch calls
 * onePass, which shows the authorization page and waits for tokens. The custom buttons, the close
 * button, and the token error and success paths each close the QuickLogin page before reporting a
 * cancel, failure or success.
 */
package com.peldadex.sdk.module.login.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.R;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.manager.MobileAgent;
import com.peldadex.sdk.module.login.utils.MeasureUtils;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NEOauthMobile implements IPluginMobile {

    private QuickLogin mQuickLogin;

    /**
     * Builds the dialog appearance from several pieces: a close button on the right edge, a row of
     * two other-login buttons inflated from a layout resource, a bold centered title and a rounded
     * background drawable. These are handed to UnifyUiConfig.Builder as custom views. The click
     * handlers capture mQuickLogin, so the config only works after init has set it.
     */
    private UnifyUiConfig getDialogUiConfig(final Activity activity) {
        //关闭按钮
        ImageButton btnBack = new ImageButton(activity);
        btnBack.setImageResource(ResouceUtils.getDrawable(activity, "mp_icon_page_close"));
        btnBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btnBack.setBackgroundColor(Color.TRANSPARENT);
        // The close button is a square whose side is the mp_view_dimen_100 dimension, taken in
        // pixels from the resources.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100), activity.getResources().getDimensionPixelOffset(R.dimen.mp_view_dimen_100));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW);
        btnBack.setLayoutParams(layoutParams);

        //其它方式登录
        RelativeLayout otherWayLogin = (RelativeLayout) LayoutInflater.from(activity).inflate(ResouceUtils.getLayoutId(activity, "mp_layout_extra_two"), null);
        // The left button reports a cancel and the right one reports a failure, so MobileAgent can
        // tell the two choices apart; both close the QuickLogin page first.
        Button btnLeft = otherWayLogin.findViewById(ResouceUtils.getViewId(activity, "btn_sign_other_left"));
        btnLeft.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4408"));
                mQuickLogin.quitActivity();
                MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy cancel");
            }
        });
        TextView btnRight = otherWayLogin.findViewById(ResouceUtils.getViewId(activity, "btn_sign_other"));
        btnRight.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));
                mQuickLogin.quitActivity();
                MobileAgent.getInstance().onMobileAuthFailed(23001, "neteasy failed default", "neteasy failed");
            }
        });
        // Sizes are given in dp and passed through dip2px: the row is 240 by 36 dp, centered
        // horizontally, with a 210 dp top margin that places it under the login button.
        RelativeLayout.LayoutParams outWayParams = new RelativeLayout.LayoutParams(MeasureUtils.dip2px(activity, 240), MeasureUtils.dip2px(activity, 36));
        outWayParams.setMargins(0, MeasureUtils.dip2px(activity, 210), 0, 0);
        outWayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherWayLogin.setLayoutParams(outWayParams);
        //标题
        TextView title = new TextView(activity);
        title.setText("手机号码登录");
        title.setTextSize(17);
        title.getPaint().setFakeBoldText(true);
        // 0xE6000000 is ARGB black with alpha 0xE6, about 90 percent opacity, matching the
        // translucent blacks used for the slogan below.
        title.setTextColor(0xE6000000);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins(0, MeasureUtils.dip2px(activity, 16), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        title.setLayoutParams(paramsTitle);

        //自定义背景
        Drawable background = activity.getResources().getDrawable(ResouceUtils.getDrawable(activity, "mp_shape_radius"));
        // The navigation bar and logo are hidden but still given a size of 1. Vertical offsets
        // stack the number at 64, the slogan at 110 and the login button at 143, which is 52 high,
        // so they sit between the 16 dp title margin and the 210 dp custom row.
        // setDialogMode(true, 346, 300, ...) shows the page as a dialog, and
        // setPrivacyState(false) starts the agreement box unchecked.
        return new UnifyUiConfig.Builder()
                .setBackgroundImageDrawable(background)
                .setNavigationHeight(1)
                .setHideNavigation(true)
                .setNavigationTitleColor(0xFF000000)
                .setLogoHeight(1)
                .setLogoWidth(1)
                .setHideLogo(true)
                .setMaskNumberSize(27)
                .setMaskNumberColor(0xFF000000)
                .setMaskNumberTopYOffset(64)
                .setSloganSize(11)
                .setSloganColor(0x4D000000)
                .setSloganTopYOffset(110)
                .setLoginBtnText("本机号码一键登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnTextSize(17)
                .setLoginBtnWidth(310)
                .setLoginBtnHeight(52)
                .setLoginBtnTopYOffset(143)
                .setLoginBtnBackgroundRes("mp_btn_shape_blue")
                .setPrivacyTextStart("我同意")
                .setPrivacyTextColor(Color.GRAY)
                .setPrivacySize(11)
                .setPrivacyTextEnd("")
                .setPrivacyTextGravityCenter(true)
                .setPrivacyBottomYOffset(23)
                .setPrivacyProtocolColor(Color.rgb(51, 180, 255))
                .setPrivacyState(false)
                .setCheckedImageName("checkbox_on")
                .setUnCheckedImageName("checkbox_off")
                .setCheckBoxGravity(Gravity.CENTER_VERTICAL)
                //弹窗模式
                .setDialogMode(true, 346, 300, 0, 0, false)
                //自定义其他登录方式
                .addCustomView(otherWayLogin, "rl_sign_phone_other", 0, null)
                //自定义标题
                .addCustomView(title, "tv_title", 0, null)
                .addCustomView(btnBack, "close_btn", 0, new LoginUiHelper.CustomViewListener() {
                    // The close button reports a cancel with the message neteasy close, which
                    // keeps it apart from the neteasy cancel sent by the left custom button.
                    @Override
                    public void onClick(Context context, View view) {
                        Analytics.track(BeanFactory.createClick("165.65.0.1.4407"));
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy close");
                    }
                })
                .build(activity.getApplicationContext());
    }

    @Override
    public void init(Context context, SetupConfig settings) {
        // Stores the QuickLogin instance for the configured app id; login and all the handlers
        // dereference it, so init must be called before login.
        mQuickLogin = QuickLogin.getInstance(context, settings.getOauthAppId());
    }

    @Override
    public void login(Context context) {
        // The context is cast to Activity because the config builds views from it; a non-Activity
        // context throws ClassCastException here.
        mQuickLogin.setUnifyUiConfig(getDialogUiConfig((Activity) context));
        // The number is prefetched before onePass. onePass is started only from the success
        // callback, so a prefetch error ends the attempt with a failure report and onePass is
        // never called.
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String YDToken, final String msg) {
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s=" + YDToken);
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberError -->s1=" + msg);
                // The same event id is tracked for both prefetch outcomes, with status 1 here for
                // the error and 0 in the success callback.
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 1, "", MobileAgent.LOGIN_MOBILE, 23001));
                MobileAgent.getInstance().onMobileAuthFailed(23001, "error:" + msg, "neteasy auth failed");
            }

            @Override
            public void onGetMobileNumberSuccess(String YDToken, final String msg) {
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->s=" + YDToken);
                Log.e("MiGameSDK", "QuickLogin onGetMobileNumberSuccess -->s1=" + msg);
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7844", 0, "", MobileAgent.LOGIN_MOBILE, 23001));
                Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
                // onePass shows the authorization page with the config set above and answers
                // through exactly one of the three callbacks below.
                mQuickLogin.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onCancelGetToken() {
                        Log.e("MiGameSDK", "QuickLogin onCancelGetToken ");
                        // This is the only path here that reports without calling quitActivity
                        // first.
                        MobileAgent.getInstance().onMobileAuthCancel(23001, "neteasy cancel");
                    }

                    @Override
                    public void onGetTokenError(String YDToken, String msg) {
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken=" + YDToken);
                        Log.e("MiGameSDK", "QuickLogin onePass -->msg=" + msg);
                        mQuickLogin.quitActivity();
                        MobileAgent.getInstance().onMobileAuthFailed(23001, "error:" + msg, "neteasy auth failed");
                    }

                    @Override
                    public void onGetTokenSuccess(final String YDToken, final String accessToken) {
                        // tokens are login credentials and are not written to the log
                        Log.e("MiGameSDK", "QuickLogin onePass -->YDToken received");
                        Log.e("MiGameSDK", "QuickLogin onePass -->accessCode received");

                        // Packs both tokens into the payload that MobileAgent receives. mobile,
                        // verifyCode and areaCode are sent as empty strings because this path has
                        // no typed number or code. put only throws for a null key or a non-finite
                        // number, so these values never reach the catch.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("loginType", "neteasy"); // 一键登录方式
                            object.put("token", YDToken); // 一键登录取到的值
                            object.put("accessToken", accessToken); // 一键登录取到的值
                            object.put("mobile", "");
                            object.put("verifyCode", "");
                            object.put("areaCode", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The page is closed before success is reported, the same order as the
                        // error path.
                        mQuickLogin.quitActivity();

                        MobileAgent.getInstance().onMobileAuthSuccess(23001, object, "neteasy success");
                    }
                });
            }

            @Override
            public boolean onExtendMsg(JSONObject json) {
                Log.d("MiGameSDK", "获取的扩展字段内容为:" + json.toString());
                // Logs the extension fields and leaves the return value to the listener's default
                // implementation.
                return super.onExtendMsg(json);
            }
        });
    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "NEOauthMobile call quit");
    }
}
