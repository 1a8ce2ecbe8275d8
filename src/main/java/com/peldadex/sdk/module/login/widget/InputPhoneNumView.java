/*
 * Collects a mainland-style mobile number, checks it as the user types, and reports close and
 * get-code clicks to one listener. Both constructors call initViews. It inflates the layout by
 * resource name, looks up the views, and wires a TextWatcher and two click handlers. On each text
 * change the watcher runs checkMobile to enable the sign-in button and swap its background. The
 * error tip appears only once 11 or more characters fail the check. The sign-in click checks the
 * number again, so onGetCodeButtonClick fires only for a number that passes checkMobile.
 */
package com.peldadex.sdk.module.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.util.regex.Pattern;

/**
 * 输入手机号控件
 */
public class InputPhoneNumView extends LinearLayout {

    private FrameLayout mRootView;
    private TextView phoneTips;
    private TextView closeBtn;
    private TextView signInBtn;
    private EditText phoneET;
    private IInputPhoneNumListener mListener;
    private TextView mTitleView;
    private int btnNorBackId;
    private int btnSelBackId;

    public InputPhoneNumView(Context context) {
        super(context);
        initViews();
    }

    public InputPhoneNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The number passes only if it is exactly 11 characters: a 1, then 3 to 9, then nine digits.
     * "13812345678" passes and "12812345678" fails on its second digit. "1381234567" is rejected
     * by the length test before the regex runs.
     */
    private boolean checkMobile(String mobile) {
        if(TextUtils.isEmpty(mobile) || mobile.length() != 11)
            return  false;

        String regex = "^1[3-9]\\d{9}$";// 验证手机号
        return Pattern.matches(regex, mobile);
    }

    /**
     * Returns null only if the edit field was not found. Otherwise it returns the raw text, which
     * may be empty or invalid, so callers must check it themselves.
     */
    public String getPhoneNum() {
        String phoneNum = null;
        if(phoneET != null) {
            phoneNum = phoneET.getText().toString();
        }
        return phoneNum;
    }

    protected void initViews() {
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(ResouceUtils.getLayoutId(getContext(), "migame_wl_intput_pn"), this);

        mRootView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "mp_phone_verify_root"));
        phoneTips = rootView.findViewById(ResouceUtils.getViewId(getContext(), "tv_phone_tips"));
        mTitleView = rootView.findViewById(ResouceUtils.getViewId(getContext(), "tv_input_pn_title"));
        phoneET = rootView.findViewById(ResouceUtils.getViewId(getContext(), "et_phone_input"));
        closeBtn = findViewById(ResouceUtils.getViewId(getContext(), "btn_sign_in_close"));
        signInBtn = findViewById(ResouceUtils.getViewId(getContext(), "btn_sign_in"));

        // A valid number shows btnNorBackId and an invalid one shows btnSelBackId. The button
        // therefore starts with the invalid-state background until the first text change.
        btnNorBackId = ResouceUtils.getDrawable(getContext(),  "mp_btn_shape_blue");
        btnSelBackId = ResouceUtils.getDrawable(getContext(), "mp_btn_shape_blue_enable");
        signInBtn.setBackgroundResource(btnSelBackId);


        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tip is hidden on each change while the field has focus. It comes back below
                // only when the input is long enough to judge.
                int length = s.toString().length();

                // 输入中隐藏提示
                if(phoneET.hasFocus()) {
                    phoneTips.setVisibility(View.INVISIBLE);
                }

                boolean isMatch = checkMobile(s.toString());
                signInBtn.setEnabled(isMatch);
                signInBtn.setBackgroundResource(isMatch? btnNorBackId: btnSelBackId);

                // Anything of 12 or more characters fails the length test in checkMobile, so the
                // tip stays visible. Between 1 and 10 characters the tip is left as the focus rule
                // above set it.
                if(length >= 11) {
                    phoneTips.setVisibility(checkMobile(s.toString()) ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }
        });

        signInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked again here, so the listener is never told to request a
                // code for an invalid number even if the button was clickable.
                String phoneNum = phoneET.getText().toString();
                // 手机号格式不对，则显示提示
                if (!checkMobile(phoneNum)) {
                    phoneTips.setVisibility(View.VISIBLE);
                    return;
                }
                if (mListener != null) {
                    mListener.onGetCodeButtonClick();
                }
            }
        });
    }

    public void setInputPhoneNumListener(IInputPhoneNumListener l) {
        mListener = l;
    }

    /**
     * Null or empty input keeps the current text. setText runs the TextWatcher, so the button
     * state and tip follow the new number.
     */
    public void setPhoneNum(String phoneNum) {
        if(!TextUtils.isEmpty(phoneNum)) {
            phoneET.setText(phoneNum);
        }
    }

    /**
     * An empty title keeps the layout's default text.
     */
    public void setTitleText(String title) {
        if(!TextUtils.isEmpty(title) && mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * onGetCodeButtonClick is reached only after the entered number passes checkMobile.
     */
    public interface IInputPhoneNumListener {
        void onCloseButtonClick();
        void onGetCodeButtonClick();
    }
}
