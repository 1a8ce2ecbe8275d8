/*
 * Runs the code-entry panel: a VerifyCodeView for the digits, a resend label driven by a
 * VerifyCodeTimer countdown, a tip naming the phone number, and an error tip. initViews inflates
 * the layout and hooks the digit view's complete and delete callbacks and the timer's tick and
 * finish callbacks. It also forwards resend and back clicks to an IInputVerifyCodeListener. The
 * owner drives the countdown with startTime and stopTime. stopTime discards the timer, so later
 * startTime calls do nothing.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;

public class InputVerifyCodeView extends LinearLayout {

    private VerifyCodeView mVerifyCodeView;
    private TextView mGetCodeView;
    private TextView mPhoneNumTipView;
    private TextView mErrorTipView;
    private VerifyCodeTimer countTimer;
    private IInputVerifyCodeListener mListener;

    /**
     * When the digit view reports a full code, the code is read back through getEditContent and
     * passed on. Any deletion clears the error tip, so a wrong-code message goes away as soon as
     * the user starts correcting.
     */
    private final VerifyCodeView.InputCompleteListener input_listener = new VerifyCodeView.InputCompleteListener() {
        @Override
        public void inputComplete() {
            String code = mVerifyCodeView.getEditContent();
            if (mListener != null) {
                mListener.inputComplete(code);
            }
        }

        @Override
        public void deleteContent(boolean delete) {
            // isShown is true only when this view and all its ancestors are visible. The
            // getVisibility check also catches a tip that is set VISIBLE while the panel itself is
            // hidden.
            if (mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE) {
                setErrorTipVisible(false);
            }
        }
    };
    /**
     * Each tick shows the remaining seconds, for example "重新获取验证码 42s" when second is 42, and
     * makes the label grey and non-clickable. Its click handler therefore cannot request another
     * code during the countdown. onFinish makes the label clickable again in blue with resend
     * text.
     */
    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(0x33,0xb4,0xff));
        }

        @Override
        public void onTick(int second) {
            String codeText = "重新获取验证码 " + second + "s";
            mGetCodeView.setText(codeText);
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);
        }
    };

    public InputVerifyCodeView(Context context) {
        super(context);
        initViews();
    }

    public InputVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "migame_wl_intput_vc"), this);
        mPhoneNumTipView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_send_tip"));
        mErrorTipView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "tv_verify_code_tips"));
        mGetCodeView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_getcode"));
        ImageButton backView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "btn_verify_code_back"));
        mVerifyCodeView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "mp_verifycode_edittext"));
        mVerifyCodeView.setInputCompleteListener(input_listener);
        // One timer is created per view and reused for every send until stopTime discards it.
        countTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        countTimer.setVerifyCodeTimerListener(timer_listener);

        mGetCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.clickVerifyCode();
                }
            }
        });

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    // 验证码错误提示是否可见
    public boolean isErrorTipVisible() {
        // Returns false when the tip view was not found in the layout.
        if (mErrorTipView != null) {
            return mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * An empty message keeps the previous tip text.
     */
    public void setErrorTipText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mErrorTipView.setText(msg);
        }
    }

    // 验证码错误提示信息
    public void setErrorTipVisible(boolean visible) {
        if (mErrorTipView != null) {
            // INVISIBLE rather than GONE keeps the tip's space in the layout, so the other views
            // do not move when it toggles.
            mErrorTipView.setVisibility(visible ? VISIBLE: INVISIBLE);
        }
    }

    // 用户点击事件回调
    public void setInputVerifyCodeListener(IInputVerifyCodeListener l) {
        mListener = l;
    }

    /**
     * The phone number is the format argument of the mp_tip_code_send string. Null or empty clears
     * the tip instead.
     */
    public void setTipText(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            int tipTextId = ResouceUtils.getStringId(getContext(), "mp_tip_code_send");
            this.mPhoneNumTipView.setText(getResources().getString(tipTextId, phoneNum));
        } else {
            this.mPhoneNumTipView.setText("");
        }
    }

    public void startTime() {
        if (countTimer != null) {
            countTimer.start();
        }
    }

    /**
     * The timer is set to null after cancel, so startTime is a no-op from then on for this
     * instance.
     */
    public void stopTime() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }
}
