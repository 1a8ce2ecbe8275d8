/*
 * Shows a centered dialog body from the migame_visitor_tips_view layout with a text line and two
 * buttons. setTipsMinute fills the text, and setLinkTipsCallback chooses who hears a press. The
 * link button reports onAccept and the later button reports onCancel. Each button dismisses the
 * dialog first and calls the callback only when one is set, passing the view's context cast to
 * Activity.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.peldadex.sdk.module.login.widget.BaseDialogView;

/**
 * The visitor's link prompt at a tip minute: link the account now (onAccept) or later (onCancel).
 * Its context is the Activity handed to the callback.
 */
public class VisitorTipsView extends BaseDialogView {

    /**
     * Found once in initView and written by setTipsMinute; the constructors set it before any
     * caller can reach that method.
     */
    private TextView tipsView;
    private VisitorManager.OnLinkTipsCallback mCallback;

    public VisitorTipsView(Context context) {
        super(context);
        initView(context);
    }

    public VisitorTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.migame_visitor_tips_view"), this);
        tipsView = findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_visitor_tips"));
        findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_visitor_link")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mCallback != null) {
                    mCallback.onAccept((Activity) getContext());
                }
            }
        });
        findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_visitor_later")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mCallback != null) {
                    mCallback.onCancel((Activity) getContext());
                }
            }
        });
    }

    public void setLinkTipsCallback(VisitorManager.OnLinkTipsCallback callback) {
        mCallback = callback;
    }

    /**
     * Formats the migame_visitor_tips string with minute as its format argument, so 5 fills the
     * string's placeholder with 5; the resource is looked up by name through ResourceHelper on
     * every call.
     */
    public void setTipsMinute(int minute) {
        tipsView.setText(getContext().getString(ResourceHelper.getIdentifier(getContext(), "R.string.migame_visitor_tips"), minute));
    }
}
