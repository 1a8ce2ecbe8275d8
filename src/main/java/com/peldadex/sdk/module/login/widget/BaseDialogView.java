/*
 * Lets a content view take over its dialog's events. setDialog must run before the dialog is shown
 * for dialogShow() to fire. It replaces any show, key and dismiss listeners the dialog already
 * had, and dismissDialog() later acts on that same dialog. Subclasses react by overriding the two
 * hooks and report to the host through mListener.
 */
package com.peldadex.sdk.module.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * The content of a PhoneDialog. setDialog wires the dialog's show, back key and dismissal to
 * dialogShow(), backEvent() and the listener's onDismiss(), which subclasses override.
 */
public class BaseDialogView extends LinearLayout {

    protected OnDialogClickListener mListener;
    private AlertDialog mDialog;

    public BaseDialogView(Context context) {
        super(context);
    }

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
        // A null dialog is still stored, which makes dismissDialog() do nothing, and no listeners
        // are installed.
        if (dialog == null) {
            return;
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialogShow();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Other keys return false, so the dialog handles them as usual.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Both the down and the up of the back key are consumed, so the dialog never
                // cancels itself on back. backEvent() runs once per press, on the up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    backEvent();
                }
                return true;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Read when the event fires: the listener may be set after setDialog.
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * Called once the dialog is shown.
     */
    public void dialogShow() {
    }

    public void dismissDialog() {
        // Skips a dialog that is absent or already hidden, so a second call does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The back key. The base does nothing, not even dismiss.
     */
    public void backEvent() {
    }

    public interface OnDialogClickListener {
        void onOkPressed();

        void onCancelPressed();

        void onDismiss();
    }
}
