/*
 * Shows a centered two-button dialog body from the migame_visitor_timeout_view layout and turns
 * each button press into one call on the OnLinkTipsCallback. Both buttons first dismiss the
 * dialog. Then, only when a callback is set, they call it with the view's context cast to
 * Activity, so that context must be an Activity or the cast throws.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

/**
 * The visitor's prompt when the visitor time is used up: link the account (onAccept) or quit the
 * game (onReject). Its context is the Activity handed to the callback.
 */
public class VisitorTimeoutView extends BaseDialogView {

    /**
     * Read at click time, not when the listeners are attached, so setLinkTipsCallback may come
     * after construction; while it is null, a press only dismisses the dialog.
     */
    private VisitorManager.OnLinkTipsCallback mCallback;

    public VisitorTimeoutView(Context context) {
        super(context);
        initView(context);
    }

    public VisitorTimeoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors run this, so the layout and both listeners exist before any caller can set
     * the callback.
     */
    private void initView(Context context) {
        this.setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.migame_visitor_timeout_view"), this);
        findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_visitor_timeout_link")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mCallback != null) {
                    mCallback.onAccept((Activity) getContext());
                }
            }
        });
        findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_visitor_timeout_quit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mCallback != null) {
                    mCallback.onReject((Activity) getContext());
                }
            }
        });
    }

    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback callback) {
        mCallback = callback;
    }
}
