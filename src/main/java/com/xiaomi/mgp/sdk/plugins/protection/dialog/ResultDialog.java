/*
 * Shows a full-screen, non-cancelable notice that real-name verification failed, with the
 * submitted name and ID number and three actions: retry, help and close. The caller must call
 * setUserName and setCredentialsNo before the first show(), because onCreate reads those fields
 * once through initView. Retry and close notify the listener and then dismiss. Help only notifies,
 * so the dialog stays open. Retry and help are recorded through Analytics, and close is not.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class ResultDialog extends Dialog {
    private final OnResultListener mListener;
    /**
     * Read only when the view is built. A value set later does not update the text, and a value
     * never set shows as "null" through string concatenation.
     */
    private String userName;
    private String credentialsNo;

    public ResultDialog(Context context, OnResultListener listener) {
        super(context, ResouceUtils.getStyleId(context,"protection_dialog_style"));
        this.mListener = listener;
    }

    private void initView() {
        TextView nameStr = findViewById(R.id.tv_auth_user_name);
        // The labels are a name prefix and an ID-card prefix joined to the stored values.
        nameStr.setText("姓名：" + userName);
        TextView credentialsStr = findViewById(R.id.tv_auth_credentials_number);
        credentialsStr.setText("身份证：" + credentialsNo);
        findViewById(R.id.tv_auth_failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12440"));
                if (mListener != null) {
                    mListener.onResultForRetry();
                }
                dismiss();
            }
        });
        // Unlike retry and close, help does not dismiss, so the user comes back to this dialog
        // after the help action.
        findViewById(R.id.tv_auth_failed_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12441"));
                if (mListener != null) {
                    mListener.onResultForHelp();
                }
            }
        });
        // The close icon notifies the listener without recording an analytics click.
        findViewById(R.id.iv_auth_failed_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onResultClose();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth_failed);
        // Back and outside touches are ignored, so the dialog closes only through retry or close.
        setCancelable(false);
        initView();
    }

    /**
     * Takes effect only if called before the dialog is first created.
     */
    public void setCredentialsNo(String credentialsNo) {
        this.credentialsNo = credentialsNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void show() {
        // The base show() runs first so onCreate has filled in the views before the window is made
        // full-screen, transparent and dimmed by half.
        super.show();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public interface OnResultListener {
        void onResultForRetry();

        void onResultForHelp();

        void onResultClose();
    }
}
