/*
 * Shows a dialog that verifies the existing phone number with a code. It displays the number, lets
 * the user request a code, and runs a VerifyCodeTimer countdown on the get-code button. Each tick
 * disables and greys the button and shows the remaining seconds; the finish re-enables it. A
 * complete code entered in VerifyCodeView is forwarded to an IInputVerifyCodeListener. The close
 * button, the base dialog's dismiss callback and dismissDialog all stop the timer. The timer is
 * built once in initViews, and stopTime clears it, so startTime has no effect after a stop.
 */
package com.peldadex.sdk.module.login.widget.bind;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.utils.ResouceUtils;
import com.peldadex.sdk.module.login.utils.VerifyCodeTimer;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VerifyCodeView;

/**
 * 描述：[弹出绑定验证手机号对话框]
 */
public class BindVerifyPNView extends BaseDialogView {

    private TextView mPhoneNumView;
    private TextView mGetCodeView;
    private VerifyCodeView mVerifyCodeView;
    private ImageView mCloseView;

    private VerifyCodeTimer mTimer;
    private IInputVerifyCodeListener mVerifyCodeListener;

    public BindVerifyPNView(Context context) {
        super(context);
        initViews();
    }

    public BindVerifyPNView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "mp_layout_bind_verify_pn"), this);

        mPhoneNumView = view.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_pn"));
        mGetCodeView = view.findViewById(ResouceUtils.getViewId(getContext(), "mp_tv_verify_getcode"));
        mCloseView = view.findViewById(ResouceUtils.getViewId(getContext(), "mp_btn_verify_pn_close"));
        mVerifyCodeView = view.findViewById(ResouceUtils.getViewId(getContext(), "mp_verify_code_input_view"));

        // The countdown starts before the listener is told; the tick handler keeps the button
        // unclickable until the countdown finishes.
        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime();
                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.clickVerifyCode();
                }
            }
        });

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also stops the timer, and only then is the close reported to
                // the listener as a back press.
                dismissDialog();
                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.clickBackButton();
                }
            }
        });

        mVerifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The code is read from the view when it reports completion; deleteContent is
                // empty, so deletions notify no one.
                String verifyCode = mVerifyCodeView.getEditContent();
                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.inputComplete(verifyCode);
                }
            }

            @Override
            public void deleteContent(boolean isDelete) {
            }
        });

        // timer_listener is already non-null here because field initializers run right after
        // super() and before initViews is called.
        mTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        mTimer.setVerifyCodeTimerListener(timer_listener);

        // Routes the base dialog's dismiss callback through this class's dismissDialog so the
        // timer stops as well; OK and cancel do nothing.
        setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onOkPressed() {
            }

            @Override
            public void onDismiss() {
                dismissDialog();
            }

            @Override
            public void onCancelPressed() {
            }
        });
    }


    /**
     * 输入验证码界面,用户按返回时的处理
     */
    @Override
    public void backEvent() {
        // Runs the base back handling and then reports clickBackButton; dismissDialog is not
        // called here.
        super.backEvent();
        if (null != mVerifyCodeListener) {
            mVerifyCodeListener.clickBackButton();
        }
    }

    @Override
    public void dismissDialog() {
        stopTime();
        super.dismissDialog();
    }

    /**
     * 验证码view监听
     */
    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener){
        mVerifyCodeListener = listener;
    }
    public void setPhoneNum(String phoneNum) {
        if (mPhoneNumView != null) {
            // Shown verbatim; null is handed to setText as it is.
            mPhoneNumView.setText(phoneNum);
        }
    }

    public void startTime(){
        // Has no effect once stopTime has cleared the timer.
        if(mTimer != null){
            mTimer.start();
        }
    }
    public void stopTime(){
        if(mTimer != null){
            // The timer is cancelled before the reference is dropped; from then on the field stays
            // null, so later startTime and stopTime calls do nothing.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {

        @Override
        public void onTick(int time) {
            // For time 42 the label ends in " 42s"; the button stays unclickable and grey
            // throughout the countdown.
            String tip = "重新获取验证码 " + time + "s";
            mGetCodeView.setText(tip);
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK","倒计时结束");
            // Restores the label, clickability and the blue rgb(51, 180, 255) colour, so a new
            // code can be requested.
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(51, 180, 255));
        }
    };
}
