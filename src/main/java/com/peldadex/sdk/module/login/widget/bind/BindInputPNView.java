/*
 * Wraps an InputPhoneNumView in a dialog view where the user enters the phone number to bind, and
 * relays its close and get-code buttons to an OnBindInputPnListener. Both button paths dismiss the
 * dialog before calling the listener. The back key takes the same route as the close button. The
 * listener may be null or be set at any time, because each callback checks it when it fires.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.InputPhoneNumView;

/**
 * 描述：[绑定手机号，输入手机号]  view
 */
public class BindInputPNView extends BaseDialogView {
    private InputPhoneNumView mPhoneNumView;
    private OnBindInputPnListener mListener;

    public BindInputPNView(Context context) {
        super(context);
        initViews();
    }

    public BindInputPNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(
                getContext(), "mp_layout_bind_input_pn"), this);
        mPhoneNumView = rootView.findViewById(ResouceUtils.getViewId(
                getContext(), "mp_bind_input_pn_view"));
        // Default title applied right after inflation; setTitle replaces it only with a non-empty
        // string.
        mPhoneNumView.setTitleText("绑定新手机号");
        mPhoneNumView
                .setInputPhoneNumListener(new InputPhoneNumView.IInputPhoneNumListener() {
                    @Override
                    public void onCloseButtonClick() {
                        dismissDialog();
                        if (null != mListener) {
                            mListener.onCloseButtonClick();
                        }
                    }

                    @Override
                    public void onGetCodeButtonClick() {
                        dismissDialog();
                        // The number is read from the inner view after the dismissal and passed on
                        // as it is, with no validation here, so an empty entry reaches the
                        // listener unchanged.
                        String phone = mPhoneNumView.getPhoneNum();
                        if (null != mListener) {
                            mListener.onGetCodeButtonClick(phone);
                        }
                    }
                });
    }

    /**
     * 输入手机号界面,用户按返回时的处理
     */
    @Override
    public void backEvent() {
        // Base back handling runs first, then the press is reported as a close, so callers handle
        // back and close the same way.
        super.backEvent();
        dismissDialog();
        if (null != mListener) {
            mListener.onCloseButtonClick();
        }
    }

    public void setOnBindInputPnListener(OnBindInputPnListener listener) {
        mListener = listener;
    }

    public void setPhoneNum(String phoneNum) {
        // Null or empty numbers are ignored, which leaves any text already in the field.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        if (mPhoneNumView != null) {
            mPhoneNumView.setPhoneNum(phoneNum);
        }
    }

    public void setTitle(String title) {
        // An empty title keeps the current one.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        mPhoneNumView.setTitleText(title);
    }
}
