/*
 * Applies collected settings to one Dialog and its Window. ApplyParams gathers content, texts,
 * clickable ids, listeners and size, and apply pushes them content first, since texts and clicks
 * look views up inside that content. Every clickable view reports its key to one
 * OnApplyClickListener.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * Puts the params that ApplyDialog.Builder collected onto one dialog: its content, texts, clicks,
 * listeners and size.
 */
public class ApplyController {

    private final Dialog mDialog;
    private final Window mWindow;

    public ApplyController(Dialog dialog, Window window) {
        this.mDialog = dialog;
        this.mWindow = window;
    }

    public static class ApplyParams {
        Context mContext;
        int mThemeRes;
        boolean mCancelable;
        // key: the order in which a view was made clickable (the "which" of the listener), value: its id
        SparseIntArray mClickArr = new SparseIntArray();
        /**
         * Key: a TextView id inside the content; value: the text to set on it.
         */
        SparseArray<CharSequence> mTextArr = new SparseArray<>();
        View mView;
        int mViewLayoutResId;
        OnApplyClickListener mOnApplyClickListener;
        DialogInterface.OnCancelListener mOnCancelListener;
        DialogInterface.OnDismissListener mOnDismissListener;
        DialogInterface.OnKeyListener mOnKeyListener;
        int mWidth;
        int mHeight;

        public ApplyParams(Context context, int themeRes) {
            this.mContext = context;
            this.mThemeRes = themeRes;
        }

        /**
         * An accept or decline click answers the dialog and closes it; the extra link
         * ("text_multiple_details") keeps it open, so the user comes back to it.
         */
        public void apply(ApplyController controller) {
            final Dialog dialog = controller.mDialog;
            // Content must be set before the loops below, because findViewById searches only the
            // current content.
            if (mView != null) {
                dialog.setContentView(mView);
            } else if (mViewLayoutResId != 0) {
                dialog.setContentView(mViewLayoutResId);
            }
            for (int i = 0; i < mTextArr.size(); i++) {
                // Every text id must exist in the content, or findViewById returns null and
                // setText throws.
                TextView textView = dialog.findViewById(mTextArr.keyAt(i));
                textView.setText(mTextArr.valueAt(i));
            }
            final int linkId = ResouceUtils.getViewId(mContext, "text_multiple_details");
            for (int i = 0; i < mClickArr.size(); i++) {
                // The listener gets the key, not the loop position; SparseIntArray keeps keys
                // sorted, so the two match only when keys run 0, 1, 2 and so on.
                final int which = mClickArr.keyAt(i);
                final int id = mClickArr.valueAt(i);
                dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss runs before the callback, so the listener runs with the dialog
                        // already closed.
                        if (id != linkId) {
                            dialog.dismiss();
                        }
                        if (mOnApplyClickListener != null) {
                            mOnApplyClickListener.onClick(v, which);
                        }
                    }
                });
            }
            // The listeners are set even when null, which clears any set on the dialog earlier.
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.setOnKeyListener(mOnKeyListener);
            // Both sizes must be non-zero to resize, e.g. width 600 with height 0 keeps the
            // window's default layout.
            if (mWidth != 0 && mHeight != 0) {
                controller.mWindow.setLayout(mWidth, mHeight);
            }
        }

        @Override
        public String toString() {
            return "ApplyParams{themeRes=" + mThemeRes + ", cancelable=" + mCancelable
                    + ", clicks=" + mClickArr + ", texts=" + mTextArr
                    + ", layout=" + mViewLayoutResId + "}";
        }
    }
}
