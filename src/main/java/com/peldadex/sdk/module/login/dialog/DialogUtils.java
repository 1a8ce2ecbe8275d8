/*
 * Static helpers that build one phone-login view, wrap it in a new cancelable PhoneDialog and show
 * it. Every method first checks the context with checkContext and does nothing, or returns null,
 * if it fails. Each view is given its dialog before show. The view becomes the content only after
 * show, because the AlertDialog returned below installs its own layout when first shown, which
 * would replace content set earlier. Return values differ: some return nothing, one returns the
 * view and one the dialog.
 */
package com.peldadex.sdk.module.login.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VcInputCodeView;
import com.peldadex.sdk.module.login.widget.bind.BindInputPNView;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;
import com.peldadex.sdk.module.login.widget.bind.BindVerifyPNView;

public class DialogUtils {
    /**
     * A dialog cannot be shown on a finishing or destroyed activity, so those return false. Null
     * also returns false. Contexts that are not activities always pass.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }

            // isDestroyed exists only from API 17, so older devices are checked for finishing
            // only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void showBindInputPhoneNumDialog(Context context, String phoneNum, OnBindInputPnListener listener) {
        if (!checkContext(context)) {
            return;
        }
        BindInputPNView view = new BindInputPNView(context);
        view.setPhoneNum(phoneNum);
        view.setOnBindInputPnListener(listener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        view.setDialog(dialog);
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * The view is returned so the caller can keep working with it; the result is null if the
     * context was rejected.
     */
    public static BindInputVCView showBindInputVerifyCodeDialog(Context context, String phoneNum,
                                                                IInputVerifyCodeListener listener) {
        if (!checkContext(context)) {
            return null;
        }
        BindInputVCView view = new BindInputVCView(context);
        view.setPhoneNum(phoneNum);
        view.setInputVerifyCodeListener(listener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        view.setDialog(dialog);
        dialog.show();
        dialog.setContentView(view);
        return view;
    }

    /**
     * Returns the dialog itself so the caller can dismiss it, or null if the context was rejected.
     */
    public static AlertDialog showBindVerifyPhoneNumDialog(Context context, String phoneNum,
                                                           IInputVerifyCodeListener listener) {
        if (!checkContext(context)) {
            return null;
        }
        BindVerifyPNView view = new BindVerifyPNView(context);
        view.setPhoneNum(phoneNum);
        view.setInputVerifyCodeListener(listener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        view.setDialog(dialog);
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }

    public static void showInputPhoneNumDialog(Context context, String phoneNum, OnBindInputPnListener listener) {
        if (!checkContext(context)) {
            return;
        }
        BindInputPNView view = new BindInputPNView(context);
        // Same as showBindInputPhoneNumDialog except that this one sets a title.
        view.setTitle("手机验证码登录");
        view.setPhoneNum(phoneNum);
        view.setOnBindInputPnListener(listener);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        view.setDialog(dialog);
        dialog.show();
        dialog.setContentView(view);
    }

    public static void showInputVerifyCodeDialog(Context context, String phoneNum,
                                                 BaseDialogView.OnDialogClickListener listener) {
        if (!checkContext(context)) {
            return;
        }
        VcInputCodeView view = new VcInputCodeView(context);
        view.bindPhoneNum(phoneNum);
        PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        view.setDialog(dialog);
        // The click listener goes on the view, not the dialog, unlike the bind variants, which
        // take their listener interfaces.
        view.setOnDialogClickListener(listener);
        dialog.show();
        dialog.setContentView(view);
    }
}
