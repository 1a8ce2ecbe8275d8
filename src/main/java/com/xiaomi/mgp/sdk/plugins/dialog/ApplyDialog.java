/*
 * Builds a themed dialog through a fluent Builder that records layout, texts, clickable views,
 * size, cancelability and listeners into ApplyController.ApplyParams, turning view names into ids
 * as each setter runs. create() makes an ApplyDialog from the recorded context and theme, whose
 * constructor binds a new ApplyController to the dialog's window, and then hands that controller
 * to the params' apply method; show() does the same and also displays the dialog. Setters take
 * effect only if they run before create, since the params are read there.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class ApplyDialog extends Dialog {

    /**
     * Built in each constructor after super, so getWindow() already returns the dialog's window;
     * Builder.create fills it through ApplyParams.apply.
     */
    private final ApplyController mApplyC;

    public ApplyDialog(Context ctx) {
        super(ctx);
        this.mApplyC = new ApplyController(this, getWindow());
    }

    public ApplyDialog(Context ctx, int themeId) {
        super(ctx, themeId);
        this.mApplyC = new ApplyController(this, getWindow());
    }

    public static class Builder {
        private final Context mContext;
        private final ApplyController.ApplyParams mApplyParams;

        /**
         * Uses the named dialog style as the theme and preselects the named layout, so callers
         * only add texts, clicks and listeners.
         */
        public Builder(Context context) {
            this(
                    context,
                    ResouceUtils.getStyleId(context, "protection_dialog_style"));
            // Runs after the delegated constructor has assigned mContext, which the layout name
            // lookup needs.
            setContentView(ResouceUtils.getLayoutId(mContext, "layout_apply_dialog"));
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mApplyParams = new ApplyController.ApplyParams(context, themeResId);
        }

        public ApplyDialog create() {
            // Logs the collected params at error level on every create.
            Log.e("MiGameSDK", mApplyParams.toString());
            // 创建实例
            final ApplyDialog dialog = new ApplyDialog(mApplyParams.mContext, mApplyParams.mThemeRes);
            // 应用控制器的参数
            mApplyParams.apply(dialog.mApplyC);
            // 返回对象
            return dialog;
        }

        public Builder enableAcceptClick(boolean isClick) {
            if (isClick) {
                setClick("btn_apply_accepted");
            }
            return this;
        }

        public Builder enableDeclineClick(boolean isClick) {
            if (isClick) {
                setClick("btn_apply_decline");
            }
            return this;
        }

        public Builder enableExtraClick(boolean isClick) {
            if (isClick) {
                setClick("text_multiple_details");
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mApplyParams.mCancelable = cancelable;
            return this;
        }

        public Builder setClick(String resIdName) {
            int resId = ResouceUtils.getViewId(mContext, resIdName);
            // The key is the map's current size, so ids are stored in call order under keys 0, 1,
            // 2; enabling accept and then decline puts accept at key 0 and decline at key 1, and a
            // repeated call stores the same id again.
            mApplyParams.mClickArr.put(mApplyParams.mClickArr.size(), resId);
            return this;
        }

        public Builder setContentView(int layoutResId) {
            // Layout id and view exclude each other: each setContentView clears the other, so the
            // last call wins.
            mApplyParams.mView = null;
            mApplyParams.mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setContentView(View view) {
            mApplyParams.mView = view;
            mApplyParams.mViewLayoutResId = 0;
            return this;
        }

        public Builder setDirectorData(ApplyBean directorBean) {
            setText("text_multiple_title", directorBean.getTitle());
            setText("text_multiple_content", directorBean.getContent());
            // The extra text goes into the same view that enableExtraClick makes clickable.
            setText("text_multiple_details", directorBean.getExtra());
            setText("btn_apply_accepted", directorBean.getAcceptedBtn());
            setText("btn_apply_decline", directorBean.getDeniedBtn());
            return this;
        }

        public Builder setOnApplyClickListener(OnApplyClickListener l) {
            mApplyParams.mOnApplyClickListener = l;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mApplyParams.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mApplyParams.mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mApplyParams.mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setText(String resIdName, CharSequence text) {
            int resId = ResouceUtils.getViewId(mContext, resIdName);
            // Keyed by view id, so a later setText for the same name replaces the earlier text.
            mApplyParams.mTextArr.put(resId, text);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mApplyParams.mWidth = width;
            mApplyParams.mHeight = height;
            return this;
        }

        public ApplyDialog show() {
            final ApplyDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
