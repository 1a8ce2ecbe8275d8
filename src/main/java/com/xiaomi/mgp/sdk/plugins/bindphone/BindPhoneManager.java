/*
 * Drives the dialogs for binding a phone number to the current account, or for replacing a number
 * that is already bound. bindPhone chooses the path from CenterModel.isBind. An unbound account
 * goes straight to entering a number, then a code sent to that number, then a bind request. A
 * bound account first enters a code for its old number and stores the returned transId. It then
 * follows the same number and code dialogs, ending in a modify request that carries transId. The
 * listener fields route each dialog callback. Leaving the flow goes through finish, which sets the
 * result on the host activity.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.dialog.DialogUtils;
import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;

import org.json.JSONObject;

public class BindPhoneManager {

    private Context mContext;
    /**
     * Set once in bindPhone and read by input_vc_listener to choose between the bind request and
     * the modify request.
     */
    private boolean isBind = false; // 在Activity生命周期中不变

    private CenterModel mCenterModel;
    /**
     * Filled only on the bound path, after the old-number check succeeds, and sent only with the
     * modify request.
     */
    private String transId; // 手机号验证transID
    /**
     * The number last typed in the phone dialog. It prefills that dialog when it reopens and is
     * the target of the code request and of the bind or modify call.
     */
    private String tmpPhoneNum;

    /**
     * Cached so one code dialog is reused; set back to null on dismiss so the next show builds a
     * new one.
     */
    private BindInputVCView mInputVCView;
    private AlertDialog mVerifyPhoneNumDialog;

    public BindPhoneManager(Context context) {
        this.mContext = context;
    }

    /**
     * Nothing happens when DialogUtils.checkContext rejects the context. Exceptions are logged,
     * not thrown to the callback that called this.
     */
    private void dismissInputVcDialog() {
        try {
            if (!DialogUtils.checkContext(mContext)) return;
            if (mInputVCView != null) {
                mInputVCView.dismissDialog();
                mInputVCView = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The field is cleared only when the dialog was showing. A hidden but non-null dialog is kept,
     * so showVerifyPhoneNumDialog will not create another.
     */
    private void dismissVerifyPhoneNumDialog() {
        try {
            if (!DialogUtils.checkContext(mContext)) return;
            if (mVerifyPhoneNumDialog != null && mVerifyPhoneNumDialog.isShowing()) {
                mVerifyPhoneNumDialog.dismiss();
                mVerifyPhoneNumDialog = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Nothing happens when the context is not an Activity. Otherwise the result code reaches
     * whoever started the activity for a result.
     */
    private void finish(int resultConde) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).setResult(resultConde);
            ((Activity) mContext).finish();
        }
    }

    /**
     * The dialog is not cached: each call asks DialogUtils for a new phone dialog, prefilled with
     * tmpPhoneNum, which is null on first show.
     */
    private void showInputPhoneNumDialog() {
        DialogUtils.showBindInputPhoneNumDialog(mContext, tmpPhoneNum, input_pn_listener);
    }

    /**
     * An existing code dialog is reused, but every call sends a new code request to tmpPhoneNum.
     */
    private void showInputVerifyCodeDialog() {
        if (mInputVCView == null) {
            mInputVCView = DialogUtils.showBindInputVerifyCodeDialog(mContext, tmpPhoneNum, input_vc_listener);
        }
        BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
    }

    /**
     * Shows the number already bound in the model. The dialog is built only while the field is
     * null.
     */
    private void showVerifyPhoneNumDialog() {
        String phoneNum = mCenterModel.getPhoneNum();
        if (mVerifyPhoneNumDialog == null) {
            mVerifyPhoneNumDialog = DialogUtils.showBindVerifyPhoneNumDialog(mContext, phoneNum, verifycode_listener);
        }
    }

    /**
     * The model is stored before the null check, so a null argument replaces any earlier model and
     * shows nothing.
     */
    public void bindPhone(CenterModel centerModel) {
        mCenterModel = centerModel;
        if (centerModel == null) return;
        isBind = centerModel.isBind();
        if (isBind) {
            showVerifyPhoneNumDialog();
        } else {
            showInputPhoneNumDialog();
        }
    }

    /**
     * Callbacks of the old-number check dialog, used only on the bound path.
     */
    private IInputVerifyCodeListener verifycode_listener = new IInputVerifyCodeListener() {
        @Override
        public void clickBackButton() {
            Analytics.track(BeanFactory.createClick("165.68.1.1.10729"));
            dismissVerifyPhoneNumDialog();
            finish(Activity.RESULT_CANCELED);
        }

        @Override
        public void clickVerifyCode() {
            // Asks for a code for the account's bound number using its userId and server token,
            // not a typed number.
            BindRequestUtils.sendVerifyCodeV3Request(verify_code_listener);
            Analytics.track(BeanFactory.createClick("165.68.1.1.10730"));
        }

        @Override
        public void inputComplete(final String verifycode) {
            // The code entered for the old number must pass this check before a new number can be
            // typed.
            BindRequestUtils.sendVerifyBindInfoRequest(verifycode, new HttpListener() {

                @Override
                public void onFailed(int errcode, String message) {
                    BindRequestUtils.showBindRequesTip(mContext, errcode, message);
                }

                @Override
                public void onSuccess(int errcode, JSONObject data, String message) {
                    // optString gives an empty string when the key is absent, and the flow still
                    // advances to the number dialog.
                    transId = data.optString("transId");
                    dismissVerifyPhoneNumDialog();
                    showInputPhoneNumDialog();
                }
            });
        }
    };


    /**
     * Callbacks of the number dialog. Close ends the whole flow as cancelled, without dismissing
     * the dialog here.
     */
    private OnBindInputPnListener input_pn_listener = new OnBindInputPnListener() {
        @Override
        public void onCloseButtonClick() {
            Analytics.track(BeanFactory.createClick("165.68.2.1.10731"));
            finish(Activity.RESULT_CANCELED);
        }

        @Override
        public void onGetCodeButtonClick(String pn) {
            // The number is saved first because both the code dialog and the code request read
            // tmpPhoneNum.
            tmpPhoneNum = pn;
            showInputVerifyCodeDialog();
            Analytics.track(BeanFactory.createClick("165.68.2.1.10732"));
        }
    };

    private IInputVerifyCodeListener input_vc_listener = new IInputVerifyCodeListener() {
        @Override
        public void clickBackButton() {
            // Back discards the code dialog and reopens number entry prefilled with tmpPhoneNum,
            // so the user can correct it.
            dismissInputVcDialog();
            showInputPhoneNumDialog();
            Analytics.track(BeanFactory.createClick("165.68.3.1.10733"));
        }

        @Override
        public void clickVerifyCode() {
            BindRequestUtils.sendVerifyCodeRequest(tmpPhoneNum, verify_code_listener);
            Analytics.track(BeanFactory.createClick("165.68.3.1.10734"));
        }

        @Override
        public void inputComplete(final String verifycode) {
            // Empty codes are ignored. isBind then chooses the bind request for an unbound
            // account, or the modify request with transId for a bound one.
            if (TextUtils.isEmpty(verifycode)) return;
            if (!isBind) {
                BindRequestUtils.sendBindRequest(tmpPhoneNum, verifycode, new BindDataListener() {
                    @Override
                    public void onBindDataSuccess(int code, JSONObject data, String message) {
                        BindRequestUtils.showBindRequesTip(mContext, code, message);
                        dismissInputVcDialog();
                        finish(Activity.RESULT_OK);
                    }

                    @Override
                    public void onBindDataFailed(int code, String message) {
                        // On failure the dialog stays open. The tip text comes from the code
                        // alone, not the server message, and appears both inline and as a toast.
                        String tipText = BindRequestUtils.getBindRequestTipText(mContext, code);
                        if (mInputVCView != null) {
                            mInputVCView.setErrorTipText(tipText);
                        }
                        BindRequestUtils.showBindRequesTip(mContext, code, tipText);
                    }
                });
            } else {
                BindRequestUtils.sendModifyBindInfoRequest(tmpPhoneNum, verifycode, transId, new HttpListener() {

                    @Override
                    public void onFailed(int errcode, String message) {
                        String tipText = BindRequestUtils.getBindRequestTipText(mContext, errcode);
                        if (mInputVCView != null) {
                            mInputVCView.setErrorTipText(tipText);
                        }
                        BindRequestUtils.showBindRequesTip(mContext, errcode, tipText);
                    }

                    @Override
                    public void onSuccess(int errcode, JSONObject data, String message) {
                        // On success the server message is shown as a toast, or mapped text if it
                        // is empty, before the activity closes with RESULT_OK.
                        BindRequestUtils.showBindRequesTip(mContext, errcode, message);
                        dismissInputVcDialog();
                        finish(Activity.RESULT_OK);
                    }

                });
            }
        }
    };

    private HttpListener verify_code_listener = new HttpListener() {

        @Override
        public void onFailed(int errcode, String message) {

        }

        @Override
        public void onSuccess(int errcode, JSONObject data, String message) {

        }

    };

}
