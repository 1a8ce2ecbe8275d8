/*
 * Dialog step that sends an SMS code to a bound number and signs in with the code the user types.
 * It hosts an InputVerifyCodeView and routes its back, resend and completion events. Requests go
 * to a VCOauthPresenterCompl built with this view, which answers through the IOauthMobileView
 * methods. Call bindPhoneNum before dialogShow, because dialogShow sends a code at once using
 * mPhoneNum. setOauthState then either closes the dialog and reports success, or shows the error
 * tip.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.presenter.IOauthPresenter;
import com.peldadex.sdk.module.login.presenter.VCOauthPresenterCompl;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.view.IOauthMobileView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 号码认证
 * 输入验证码
 */
public class VcInputCodeView extends BaseDialogView implements IOauthMobileView {

    /**
     * Sent with every code request. The sign-in request in startOauth does not include it.
     */
    private static final String MOBILE_AREA_CODE = "86";
    private InputVerifyCodeView mVerifyCodeView;
    
    private String mPhoneNum;
    private IOauthPresenter mPresenter;
    /**
     * Back dismisses the dialog, which also stops the countdown, then reports a cancel. Resend and
     * a completed code go to the private helpers below.
     */
    private final IInputVerifyCodeListener verifycode_istener = new IInputVerifyCodeListener() {
        @Override
        public void clickBackButton() {
            dismissDialog();
            if (mListener != null) {
                mListener.onCancelPressed();
            }
        }

        @Override
        public void clickVerifyCode() {
            sendVerifyCode();
        }

        @Override
        public void inputComplete(String verifyCode) {
            startOauth(verifyCode);
        }
    };

    public VcInputCodeView(Context context) {
        super(context);
        initViews();
    }

    public VcInputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_login_input_code"), this);
        mVerifyCodeView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "mp_verify_code_input_view"));
        mPresenter = new VCOauthPresenterCompl(this); 
        
        mVerifyCodeView.setInputVerifyCodeListener(verifycode_istener);
    }

    /**
     * Records the click, then starts the countdown before sending. The resend label is therefore
     * locked while the request is in flight. The mobile and area code go to the presenter under
     * request type 23003.
     */
    private void sendVerifyCode() {
        // 点击发送验证码
        Analytics.track(BeanFactory.createClick("165.66.0.1.4409"));
        
        if (mVerifyCodeView != null) {
            mVerifyCodeView.startTime();
        }

        HashMap<String, Object> params = new HashMap<>(1);
        params.put("mobile", mPhoneNum);
        params.put("areaCode", MOBILE_AREA_CODE);
        mPresenter.sendRequest(23003, params);
    }

    /**
     * Passes the bound number and the full code to the presenter. The result comes back through
     * setOauthState.
     */
    private void startOauth(String code) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("mobile", mPhoneNum);
        params.put("verifyCode", code);
        mPresenter.startOauth(params);
    }

    /**
     * A null number leaves mPhoneNum null and clears the tip text.
     */
    public void bindPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
        if (mVerifyCodeView != null) {
            mVerifyCodeView.setTipText(phoneNum);
        }
    }

    /**
     * Every show sends a fresh code and starts the countdown.
     */
    @Override
    public void dialogShow() {
        super.dialogShow();
        
        sendVerifyCode();
    }

    /**
     * Cancels the countdown after closing, so no more tick callbacks update a view that is no
     * longer shown.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        
        if (mVerifyCodeView != null) {
            mVerifyCodeView.stopTime();
        }
    }

    public void setErrorTipVisible(boolean visible) {
        if (mVerifyCodeView != null) {
            mVerifyCodeView.setErrorTipVisible(visible);
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
    }

    /**
     * On success the dialog closes only when a listener is set. On failure the error tip appears
     * and stays until the user deletes a digit. The data argument is not read.
     */
    @Override
    public void setOauthState(boolean success, JSONObject data) {
        if (success) {
            if (mListener != null) {
                dismissDialog();
                mListener.onOkPressed();
            }
        } else {
            setErrorTipVisible(true);
        }
    }
}
