/*
 * Shows a full-screen, non-cancelable alert built from the minor-limits layout, with a cancel
 * button and a confirm button. Each button records a click event through Analytics, calls the
 * optional listener if one is set, and then dismisses the dialog. The window is restyled in show()
 * once the base class has shown it, so the content is already in place.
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

import com.xiaomi.mgp.sdk.R;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class LimitsDialog extends Dialog {
    /**
     * May be null, so both click handlers check it before calling it.
     */
    private final OnLimitsListener mListener;

    public LimitsDialog(Context context, OnLimitsListener listener) {
        // The dialog theme is looked up by name at runtime through ResouceUtils rather than
        // through a generated style constant.
        super(context, ResouceUtils.getStyleId(context,"protection_dialog_style"));
        this.mListener = listener;
    }
    private void initView() {
        findViewById(R.id.tv_minor_limits_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12443"));
                if (mListener != null) {
                    mListener.onLimitsCancel();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_minor_limits_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(BeanFactory.createClick("165.37.0.1.12442"));
                if (mListener != null) {
                    mListener.onLimitsConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_minor_limits_alert);
        // The back key and outside touches cannot close the dialog, so only the two buttons end
        // it.
        setCancelable(false);
        // Must follow setContentView, because findViewById only finds the buttons after the layout
        // has been inflated.
        initView();
    }

    @Override
    public void show() {
        // The base show() runs first so that onCreate has set the content before the window is
        // changed.
        super.show();
        Window window = getWindow();
        // Zero padding, a transparent decor background and MATCH_PARENT width and height let the
        // layout fill the screen edge to edge, while a dim of 0.5 darkens what is behind it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public interface OnLimitsListener {
        void onLimitsCancel();
        void onLimitsConfirm();
    }
}
