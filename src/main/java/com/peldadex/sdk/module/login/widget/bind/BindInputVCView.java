/*
 * Hosts an InputVerifyCodeView as the code-entry dialog of the bind-phone flow, and forwards its
 * back, request-code and completion events to an outer IInputVerifyCodeListener. The inner view's
 * countdown follows the dialog's lifetime: dialogShow starts it, and dismissDialog stops it before
 * the base dismissal. A code request restarts the countdown before the listener is notified. The
 * back key and the back button both dismiss the dialog and then report clickBackButton.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputVerifyCodeView;

/**
 * 描述：[绑定手机号，输入验证码]  view
 */
public class BindInputVCView extends BaseDialogView {

    private InputVerifyCodeView mView;
    private IInputVerifyCodeListener mListener;

    public BindInputVCView(Context context) {
        super(context);
        initViews();
    }

    public BindInputVCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(
                getContext(), "mp_layout_bind_input_vc"), this);
        mView = rootView.findViewById(ResouceUtils.getViewId(
                getContext(), "mp_bind_input_vc_view"));

        mView.setInputVerifyCodeListener(new IInputVerifyCodeListener() {

            @Override
            public void clickBackButton() {
                // This is the overridden dismissDialog, so the countdown is stopped before the
                // listener hears of the back press.
                dismissDialog();
                if (null != mListener) {
                    mListener.clickBackButton();
                }
            }

            @Override
            public void clickVerifyCode() {
                // The countdown starts before the listener requests a new code, whatever the
                // outcome of that request.
                mView.startTime();
                if (null != mListener) {
                    mListener.clickVerifyCode();
                }
            }

            @Override
            public void inputComplete(String verifyCode) {
                // Completion leaves the dialog open; the listener decides what comes next, for
                // example calling setErrorTipText for a wrong code.
                if (null != mListener) {
                    mListener.inputComplete(verifyCode);
                }

            }
        });
    }

    /**
     * 输入验证码界面,用户按返回时的处理
     */
    @Override
    public void backEvent() {
        super.backEvent();

        dismissDialog();
        if (null != mListener) {
            mListener.clickBackButton();
        }
    }

    @Override
    public void dialogShow() {
        // Base show runs first, and startTime is then called on every show.
        super.dialogShow();
        if (mView == null) {
            return;
        }

        mView.startTime();
    }

    @Override
    public void dismissDialog() {
        // The countdown is stopped first, whichever path triggered the dismissal.
        if (mView != null) {
            mView.stopTime();
        }
        super.dismissDialog();
    }

    /**
     * 设置错误提示文字
     */
    public void setErrorTipText(String text) {
        // Empty text is ignored and the tip stays as it was; non-empty text makes the tip visible
        // and then sets it.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (mView != null) {
            mView.setErrorTipVisible(true);
            mView.setErrorTipText(text);
        }
    }

    /**
     * 验证码view监听
     */
    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        if (mView != null) {
            // The number is shown through the tip text rather than a dedicated field, and null is
            // passed through.
            mView.setTipText(phoneNum);
        }
    }
}
