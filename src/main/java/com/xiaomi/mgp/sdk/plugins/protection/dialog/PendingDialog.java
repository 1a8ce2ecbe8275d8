/*
 * Builds its content from the pending layout in onCreate and restyles its window in show to fill
 * the screen over a dimmed background.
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
import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * Full-screen notice that the real-name information is under review. Only its confirm button
 * closes it: the listener is told, then the dialog dismisses.
 */
public class PendingDialog extends Dialog {
    private final OnPendingListener mListener;

    public PendingDialog(Context context, OnPendingListener listener) {
        // The style is looked up by name at runtime through ResouceUtils.
        super(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth_pending);
        // Without this, back would dismiss the dialog without telling the listener.
        setCancelable(false);
        findViewById(R.id.tv_auth_pending_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses.
                if (mListener != null) {
                    mListener.onPendingConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window is adjusted after super.show(), which runs onCreate on the first show, so the
        // content exists and these settings are applied each time it is shown.
        super.show();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.5f);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both dimensions match the parent and the decor padding is zero, so the content spans the
        // whole screen while a dim of 0.5 half darkens what lies behind.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public interface OnPendingListener {
        void onPendingConfirm();
    }
}
